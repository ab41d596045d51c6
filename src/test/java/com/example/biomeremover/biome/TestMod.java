/*
 * Starts the mod for a test the same way HostExample does. It keeps the container for later
 * reloads, the config path for edits, and the registry that RegisterEvent filled. writeConfig must
 * run before loadConfigs for the given lines to be read.
 */
package com.example.biomeremover.biome;

import com.example.biomeremover.BiomeRemoverMod;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Starts the mod as the host does: a real mod bus, RegisterEvent for the biome source registry,
 * then the config loaded from a game directory, written first from the given lines if any.
 */
final class TestMod {
    final ModContainer container;
    final Path configFile;
    final Registry<MapCodec<? extends BiomeSource>> biomeSources = new Registry<>(Registries.BIOME_SOURCE);

    TestMod(Path gameDirectory, String... configLines) throws IOException {
        // This is the file loadConfigs reads from, or writes to when it is missing.
        this.configFile = gameDirectory.resolve("config/biomeremover-common.toml");
        // With no lines no file is written, so loading writes one with defaults.
        if (configLines.length > 0) {
            this.writeConfig(configLines);
        }
        IEventBus modBus = BusBuilder.builder().build();
        this.container = new ModContainer(BiomeRemoverMod.MOD_ID, modBus);
        new BiomeRemoverMod(modBus, this.container);
        modBus.post(new RegisterEvent(this.biomeSources));
        this.container.loadConfigs(gameDirectory);
    }

    void writeConfig(String... lines) throws IOException {
        Files.createDirectories(this.configFile.getParent());
        // Replaces the whole file, joining the lines with newlines and adding none after the last.
        Files.writeString(this.configFile, String.join("\n", lines));
    }

    static String id(Holder<Biome> biome) {
        // Throws NoSuchElementException for a holder that has no key.
        return biome.unwrapKey().orElseThrow().location().toString();
    }

    static List<String> ids(Collection<Holder<Biome>> biomes) {
        return biomes.stream().map(TestMod::id).toList();
    }
}
