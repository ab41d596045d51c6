/*
 * Once the server has started, wraps each level's chunk generator biome source in a
 * FilteringBiomeSource by writing the generator's biome source field through reflection, and
 * passes the full biome registry as backup candidates. After every level is handled, it checks
 * each configured disabled id against the overworld's biome registry and warns about ids the
 * registry lacks. The reflective field is looked up once, when the class is initialised.
 */
package com.example.biomeremover.biome;

import com.example.biomeremover.BiomeRemoverMod;
import com.example.biomeremover.config.BiomeRemoverConfig;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

public final class BiomeGenerationHandler {
    /**
     * Resolved during class initialisation, so if the lookup fails, the class cannot be
     * initialised and none of its methods can run.
     */
    private static final Field BIOME_SOURCE_FIELD = resolveBiomeSourceField();

    private BiomeGenerationHandler() {
    }

    /**
     * All levels are wrapped first; the unknown-id check runs afterwards and only if an overworld
     * exists.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            injectFilteringBiomeSource(level);
        }

        ServerLevel referenceLevel = event.getServer().overworld();
        if (referenceLevel != null) {
            for (ResourceLocation biomeId : BiomeRemoverConfig.getDisabledBiomes()) {
                logUnknownConfiguredBiome(referenceLevel, biomeId);
            }
        }
    }

    public static void injectFilteringBiomeSource(ServerLevel level) {
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        // Makes the call idempotent, so a level that is already filtered is not wrapped a second
        // time.
        if (generator.getBiomeSource() instanceof FilteringBiomeSource) {
            return;
        }

        try {
            // The identity map widens the registry's reference holders to Holder<Biome>, the
            // element type the FilteringBiomeSource constructor expects.
            List<Holder<Biome>> registryFallbackBiomes = level.registryAccess()
                    .registryOrThrow(Registries.BIOME)
                    .holders()
                    .<Holder<Biome>>map(holder -> holder)
                    .toList();
            // The current biome source is read before the field is overwritten, so the new filter
            // wraps it.
            BIOME_SOURCE_FIELD.set(generator, new FilteringBiomeSource(generator.getBiomeSource(), registryFallbackBiomes));
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Failed to install filtering biome source.", exception);
        }

        BiomeRemoverMod.LOGGER.info("Installed filtering biome source for level {}.", level.dimension().location());
    }

    public static void logUnknownConfiguredBiome(ServerLevel level, ResourceLocation biomeId) {
        if (!level.registryAccess().registryOrThrow(Registries.BIOME).containsKey(biomeId)) {
            BiomeRemoverMod.LOGGER.warn("Configured disabled biome {} is not present in the active registry.", biomeId);
        }
    }

    private static Field resolveBiomeSourceField() {
        try {
            // Tries the field name first, then falls back to the first declared field of type
            // BiomeSource.
            Field field = ChunkGenerator.class.getDeclaredField("biomeSource");
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException primaryException) {
            // The field name may differ at runtime; fall back to matching by type.
            for (Field field : ChunkGenerator.class.getDeclaredFields()) {
                if (field.getType().getName().equals("net.minecraft.world.level.biome.BiomeSource")) {
                    field.setAccessible(true);
                    return field;
                }
            }
            throw new IllegalStateException("Could not resolve ChunkGenerator biome source field.", primaryException);
        }
    }
}
