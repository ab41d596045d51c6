// Stand-in for FML's ModContainer: a mod's bus and the configs it registers. The loading and
// reloading of those configs is the host's part.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        this.configs.add(new ModConfig(type, spec, this.modId));
    }

    /** The host's part: loads each config from <game directory>/config and posts Loading. */
    public void loadConfigs(Path gameDirectory) {
        for (ModConfig config : this.configs) {
            config.getSpec().load(gameDirectory.resolve("config").resolve(config.getFileName()));
            this.eventBus.post(new ModConfigEvent.Loading(config));
        }
    }

    /** The host's part when a config file has changed: reads it again and posts Reloading. */
    public void reloadConfigs() {
        for (ModConfig config : this.configs) {
            config.getSpec().load(config.getFullPath());
            this.eventBus.post(new ModConfigEvent.Reloading(config));
        }
    }
}
