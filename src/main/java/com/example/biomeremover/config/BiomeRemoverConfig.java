/*
 * Holds the mod's biome settings (disabled biomes, fallback candidates and direct replacements) as
 * a NeoForge config spec, and keeps checked copies in volatile caches for reads. Load and reload
 * events for this spec record the config file path and rebuild the caches. The setters write the
 * spec, rebuild and save, and reloadFromDisk reads the file itself through night-config and does
 * the same. Every rebuild bumps a version counter so callers can tell the cached values changed.
 * Fallback entries come from the legacy single key when the file text names only that key.
 */
package com.example.biomeremover.config;

import com.electronwill.nightconfig.core.file.FileConfig;
import com.example.biomeremover.BiomeRemoverMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class BiomeRemoverConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * An empty list is accepted; each element must be a String that ResourceLocation.tryParse
     * accepts.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DISABLED_BIOMES = BUILDER
            .comment("Biome ids disabled for newly generated chunks. Example: [\"minecraft:desert\", \"biomesoplenty:lavender_field\"]")
            .defineListAllowEmpty(
                    "disabledBiomes",
                    List.of(),
                    BiomeRemoverConfig::isValidBiomeId);

    public static final ModConfigSpec.ConfigValue<String> FALLBACK_BIOME = BUILDER
            .comment("Legacy single fallback biome id used by older configs when fallbackBiomes is not present.")
            .define("fallbackBiome", "minecraft:plains", BiomeRemoverConfig::isValidBiomeId);

    /**
     * The validator accepts the sentinel string as well as any parseable id, and an empty list is
     * allowed.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FALLBACK_BIOMES = BUILDER
            .comment("Fallback biome candidates for disabled biomes. Use [\"default:all_enabled\"] to dynamically use every enabled biome in the active worldgen registry.")
            .defineListAllowEmpty(
                    "fallbackBiomes",
                    List.of(BiomeRemoverConfig.DEFAULT_ALL_ENABLED_FALLBACK),
                    BiomeRemoverConfig::isValidFallbackBiomeId);

    /**
     * Each entry is one string with an id on each side of the first '='.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> REPLACEMENT_BIOMES = BUILDER
            .comment("Direct biome replacements that win before fallback selection. Format: [\"minecraft:forest=minecraft:plains\"].")
            .defineListAllowEmpty(
                    "replacementBiomes",
                    List.of(),
                    BiomeRemoverConfig::isValidReplacementEntry);

    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * This is a compile-time constant, so the fallbackBiomes default and validator above can use it
     * even though it is declared after SPEC is built.
     */
    public static final String DEFAULT_ALL_ENABLED_FALLBACK = "default:all_enabled";

    /**
     * Each cache is replaced whole by refreshCache and never changed after, so readers on other
     * threads see either the old or the new values.
     */
    private static volatile Set<ResourceLocation> disabledCache = Set.of();
    private static volatile List<String> fallbackBiomesCache = List.of();
    private static volatile List<String> replacementBiomesCache = List.of();
    /**
     * Incremented once per refreshCache, after the caches are swapped, so a caller that saw an
     * older number can tell new values are in place.
     */
    private static final AtomicLong VERSION = new AtomicLong();
    /**
     * Stays null until a Loading or Reloading event for SPEC arrives; reloadFromDisk and the
     * legacy fallback check both depend on it.
     */
    private static volatile Path activeConfigPath;

    private BiomeRemoverConfig() {
    }

    public static void onConfigLoading(final ModConfigEvent.Loading event) {
        // The identity check ignores events for other mods' config specs.
        if (event.getConfig().getSpec() == SPEC) {
            // The path is stored before refreshCache because configuredFallbackBiomes reads it to
            // detect a legacy file.
            activeConfigPath = event.getConfig().getFullPath();
            refreshCache();
        }
    }

    public static void onConfigReloading(final ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == SPEC) {
            activeConfigPath = event.getConfig().getFullPath();
            refreshCache();
        }
    }

    public static Set<ResourceLocation> getDisabledBiomes() {
        // Copies the cache into a new LinkedHashSet, keeping its order, so callers cannot change
        // the shared set.
        return Collections.unmodifiableSet(new LinkedHashSet<>(disabledCache));
    }

    public static List<String> getFallbackBiomeEntries() {
        return List.copyOf(fallbackBiomesCache);
    }

    public static List<String> getReplacementBiomeEntries() {
        return List.copyOf(replacementBiomesCache);
    }

    /**
     * Reads the live cache with no copy, unlike getDisabledBiomes.
     */
    public static boolean isBiomeDisabled(final ResourceLocation biomeId) {
        return disabledCache.contains(biomeId);
    }

    public static long version() {
        return VERSION.get();
    }

    /**
     * Builds a new set from the current cache and passes it on; adding an id already present or
     * removing an absent one still rewrites, refreshes and saves.
     */
    public static void setBiomeDisabled(final ResourceLocation biomeId, final boolean disabled) {
        final Set<ResourceLocation> updated = new LinkedHashSet<>(disabledCache);
        if (disabled) {
            updated.add(biomeId);
        } else {
            updated.remove(biomeId);
        }

        setDisabledBiomes(updated);
    }

    public static void setDisabledBiomes(final Collection<ResourceLocation> biomeIds) {
        // Sorting makes the saved order fixed, e.g. {minecraft:forest, minecraft:desert} is
        // written as ["minecraft:desert", "minecraft:forest"].
        final List<String> serialized = biomeIds.stream()
                .map(ResourceLocation::toString)
                .sorted()
                .toList();

        // The spec value is set before refreshCache because the rebuild reads DISABLED_BIOMES,
        // then the file is saved.
        DISABLED_BIOMES.set(serialized);
        refreshCache();
        SPEC.save();
    }

    public static boolean reloadFromDisk() {
        final Path configPath = activeConfigPath;
        // False means no load event has given a path yet, or the file is gone.
        if (configPath == null || !Files.exists(configPath)) {
            return false;
        }

        try (FileConfig fileConfig = FileConfig.of(configPath)) {
            fileConfig.load();

            // Only keys present in the file with the expected type are copied; a missing or
            // mistyped key keeps its current value.
            applyLoadedList(fileConfig, "disabledBiomes", DISABLED_BIOMES);
            applyLoadedString(fileConfig, "fallbackBiome", FALLBACK_BIOME);
            applyLoadedList(fileConfig, "fallbackBiomes", FALLBACK_BIOMES);
            applyLoadedList(fileConfig, "replacementBiomes", REPLACEMENT_BIOMES);

            refreshCache();
            SPEC.save();
            return true;
        }
    }

    /**
     * New collections are filled locally and assigned only at the end, so readers never see a
     * half-built cache.
     */
    private static void refreshCache() {
        final Set<ResourceLocation> disabledBiomes = new LinkedHashSet<>();
        final List<String> fallbackBiomes = new ArrayList<>();
        final List<String> replacementBiomes = new ArrayList<>();

        // Unparseable ids are logged and skipped rather than failing the rebuild; duplicates fall
        // away in the set.
        for (final String rawId : DISABLED_BIOMES.get()) {
            final ResourceLocation biomeId = ResourceLocation.tryParse(rawId);
            if (biomeId != null) {
                disabledBiomes.add(biomeId);
            } else {
                BiomeRemoverMod.LOGGER.warn("Ignoring invalid biome id '{}' in config.", rawId);
            }
        }

        // Order and duplicates are kept here, and the sentinel passes through unchanged.
        for (final String rawId : configuredFallbackBiomes()) {
            if (!DEFAULT_ALL_ENABLED_FALLBACK.equals(rawId) && ResourceLocation.tryParse(rawId) == null) {
                BiomeRemoverMod.LOGGER.warn("Ignoring invalid fallback biome id '{}' in config.", rawId);
                continue;
            }

            fallbackBiomes.add(rawId);
        }

        // Valid entries are stored as written, untrimmed, so readers must trim around '='
        // themselves.
        for (final String rawReplacement : REPLACEMENT_BIOMES.get()) {
            if (isValidReplacementEntry(rawReplacement)) {
                replacementBiomes.add(rawReplacement);
            } else {
                BiomeRemoverMod.LOGGER.warn("Ignoring invalid replacement biome entry '{}' in config.", rawReplacement);
            }
        }

        disabledCache = disabledBiomes;
        fallbackBiomesCache = fallbackBiomes;
        replacementBiomesCache = replacementBiomes;

        BiomeRemoverMod.LOGGER.info("Configured fallback biome entries: {}", fallbackBiomes);
        VERSION.incrementAndGet();
    }

    private static List<String> configuredFallbackBiomes() {
        // Because "fallbackBiome" is a prefix of "fallbackBiomes", the first check is true
        // whenever the second is; the legacy branch runs only when the text has "fallbackBiome"
        // but not "fallbackBiomes".
        final Path configPath = activeConfigPath;
        // Older config files only have the single fallbackBiome key.
        if (configPath != null
                && configFileContains(configPath, "fallbackBiome")
                && !configFileContains(configPath, "fallbackBiomes")) {
            return List.of(FALLBACK_BIOME.get());
        }

        // With no path recorded, or with the newer key present, the list value is used.
        return FALLBACK_BIOMES.get().stream()
                .map(String::valueOf)
                .toList();
    }

    /**
     * Searches the raw file text, so a key appearing inside a comment or value also counts; a
     * missing or unreadable file counts as not containing it.
     */
    private static boolean configFileContains(final Path configPath, final String key) {
        try {
            if (!Files.exists(configPath)) {
                return false;
            }

            return Files.readString(configPath).contains(key);
        } catch (final IOException exception) {
            return false;
        }
    }

    private static void applyLoadedString(final FileConfig fileConfig, final String key, final ModConfigSpec.ConfigValue<String> value) {
        final Object loadedValue = fileConfig.get(key);
        if (loadedValue instanceof String stringValue) {
            value.set(stringValue);
        }
    }

    private static void applyLoadedList(
            final FileConfig fileConfig,
            final String key,
            final ModConfigSpec.ConfigValue<List<? extends String>> value) {
        final Object loadedValue = fileConfig.get(key);
        // Elements are turned into strings with String::valueOf, so a non-string element becomes
        // its text form.
        if (loadedValue instanceof List<?> loadedList) {
            value.set(loadedList.stream().map(String::valueOf).toList());
        }
    }

    private static boolean isValidBiomeId(final Object value) {
        return value instanceof String stringValue && ResourceLocation.tryParse(stringValue) != null;
    }

    private static boolean isValidFallbackBiomeId(final Object value) {
        return value instanceof String stringValue
                && (DEFAULT_ALL_ENABLED_FALLBACK.equals(stringValue) || ResourceLocation.tryParse(stringValue) != null);
    }

    private static boolean isValidReplacementEntry(final Object value) {
        if (value instanceof String stringValue) {
            // The limit of 2 splits only at the first '=', and trimming lets " minecraft:forest =
            // minecraft:plains " pass; a string with no '=' gives one part and fails.
            final String[] parts = stringValue.split("=", 2);
            return parts.length == 2
                    && ResourceLocation.tryParse(parts[0].trim()) != null
                    && ResourceLocation.tryParse(parts[1].trim()) != null;
        }

        return false;
    }

    /**
     * Returns a new mutable list on each call holding the same two ids as the disabledBiomes
     * comment.
     */
    public static List<String> exampleConfigValue() {
        final List<String> example = new ArrayList<>();
        example.add("minecraft:desert");
        example.add("biomesoplenty:lavender_field");
        return example;
    }
}
