/*
 * Holds the deferred registration that BiomeRemoverMod attaches to the mod bus.
 */
package com.example.biomeremover.biome;

import com.example.biomeremover.BiomeRemoverMod;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers FilteringBiomeSource's codec as the biome source type biomeremover:filtering.
 */
public final class BiomeRemoverBiomeSources {
    /**
     * Entries are added only after this register is attached to the mod bus, when RegisterEvent
     * for the biome source registry is posted.
     */
    public static final DeferredRegister<MapCodec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.BIOME_SOURCE, BiomeRemoverMod.MOD_ID);

    /**
     * The supplier runs at registration, so FILTERING resolves only after that event.
     */
    public static final DeferredHolder<MapCodec<? extends BiomeSource>, MapCodec<FilteringBiomeSource>> FILTERING =
            BIOME_SOURCES.register("filtering", () -> FilteringBiomeSource.CODEC);

    private BiomeRemoverBiomeSources() {
    }
}
