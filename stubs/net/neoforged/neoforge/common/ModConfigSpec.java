// Stand-in for NeoForge's ModConfigSpec, doing the work on night-config: commented TOML keys with
// defaults and validators. A missing file is written with every default; a file that is there is
// read as it stands, an invalid value reading as its default and an invalid list element left out.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private volatile Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public Path getFile() {
        return this.file;
    }

    /** The host's part: reads the file, or writes it with the defaults when it is missing. */
    public void load(Path file) {
        this.file = file;
        boolean missing = Files.notExists(file);
        CommentedConfig config = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.READ_NOTHING);
        this.values.forEach(value -> value.load(config));
        // Only a missing file is written here; NeoForge also rewrites a present file that lacks
        // keys or holds invalid values, correcting them.
        if (missing) {
            this.save();
        }
    }

    public void save() {
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : this.values) {
            config.set(value.path, value.get());
            config.setComment(value.path, value.comment);
        }
        try {
            Files.createDirectories(this.file.getParent());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        TomlFormat.instance().createWriter().write(config, this.file, WritingMode.REPLACE);
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return this.add(path, defaultValue, raw -> validator.test(raw) ? raw : null);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(
                String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return this.add(path, defaultValue, raw -> raw instanceof List<?> list
                    ? list.stream().filter(element -> isValidElement(path, element, elementValidator)).toList()
                    : null);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(this.values);
        }

        private <T> ConfigValue<T> add(String path, T defaultValue, UnaryOperator<Object> corrector) {
            ConfigValue<T> value = new ConfigValue<>(path, this.comment, defaultValue, corrector);
            this.values.add(value);
            this.comment = "";
            return value;
        }

        private static boolean isValidElement(String path, Object element, Predicate<Object> validator) {
            if (!validator.test(element)) {
                LOGGER.warn("Leaving out invalid element {} of config list {}.", element, path);
                return false;
            }
            return true;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final String comment;
        private final T defaultValue;
        private final UnaryOperator<Object> corrector;
        private volatile T value;

        ConfigValue(String path, String comment, T defaultValue, UnaryOperator<Object> corrector) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.corrector = corrector;
            this.value = defaultValue;
        }

        /**
         * Gives the default before any load, unlike NeoForge, which throws when the config is not
         * loaded.
         */
        public T get() {
            return this.value;
        }

        public void set(T value) {
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        void load(UnmodifiableConfig config) {
            Object raw = config.get(this.path);
            Object corrected = raw == null ? null : this.corrector.apply(raw);
            if (raw != null && corrected == null) {
                LOGGER.warn("Config value {} = {} is invalid; using the default {}.", this.path, raw, this.defaultValue);
            }
            // An invalid value stays in the file here; NeoForge would write the corrected value
            // back.
            this.value = corrected == null ? this.defaultValue : (T) corrected;
        }
    }
}
