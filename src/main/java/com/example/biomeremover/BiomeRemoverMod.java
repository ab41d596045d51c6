/*
 * Entry point that hooks the mod into both event buses when NeoForge constructs it. The common
 * config spec goes on the container. The config load and reload handlers and the biome source
 * DeferredRegister go on the mod bus. BiomeGenerationHandler goes on the game bus.
 */
package com.example.biomeremover;

import com.example.biomeremover.biome.BiomeGenerationHandler;
import com.example.biomeremover.biome.BiomeRemoverBiomeSources;
import com.example.biomeremover.config.BiomeRemoverConfig;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry class, constructed by NeoForge with the mod's bus and container.
 */
@Mod(BiomeRemoverMod.MOD_ID)
public final class BiomeRemoverMod {
    public static final String MOD_ID = "biomeremover";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public BiomeRemoverMod(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, BiomeRemoverConfig.SPEC);
        modEventBus.addListener(BiomeRemoverConfig::onConfigLoading);
        modEventBus.addListener(BiomeRemoverConfig::onConfigReloading);
        BiomeRemoverBiomeSources.BIOME_SOURCES.register(modEventBus);
        // Passing the class rather than an instance subscribes only its static handlers.
        NeoForge.EVENT_BUS.register(BiomeGenerationHandler.class);
    }
}
