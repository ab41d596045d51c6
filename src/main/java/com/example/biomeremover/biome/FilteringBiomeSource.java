/*
 * A BiomeSource that wraps another one and passes every biome through a BiomeDisableController,
 * both when listing possible biomes and when sampling a biome at a position. The controller is
 * rebuilt lazily whenever BiomeRemoverConfig.version() differs from the version recorded at the
 * last build. Its codec stores only the delegate, so an instance decoded from the codec has no
 * registry backup biomes.
 */
package com.example.biomeremover.biome;

import com.example.biomeremover.config.BiomeRemoverConfig;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class FilteringBiomeSource extends BiomeSource {
    /**
     * Only the delegate is encoded, and decoding uses the one-argument constructor, which passes
     * an empty backup list.
     */
    public static final MapCodec<FilteringBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BiomeSource.CODEC.fieldOf("delegate").forGetter(FilteringBiomeSource::delegate)
    ).apply(instance, FilteringBiomeSource::new));

    private final BiomeSource delegate;
    private final List<Holder<Biome>> registryFallbackBiomes;
    /**
     * Stays Long.MIN_VALUE until the constructor records the version read after it builds the
     * first controller.
     */
    private volatile long cachedConfigVersion = Long.MIN_VALUE;
    private volatile BiomeDisableController controller;

    public FilteringBiomeSource(BiomeSource delegate) {
        this(delegate, List.of());
    }

    public FilteringBiomeSource(BiomeSource delegate, Collection<Holder<Biome>> registryFallbackBiomes) {
        // Unwraps a delegate that is already a filter, so wrapping twice still leaves a single
        // layer.
        this.delegate = delegate instanceof FilteringBiomeSource filteringBiomeSource
                ? filteringBiomeSource.delegate()
                : delegate;
        // Copied once, so every rebuilt controller receives the same backup list.
        this.registryFallbackBiomes = List.copyOf(registryFallbackBiomes);
        this.controller = this.createController();
        this.cachedConfigVersion = BiomeRemoverConfig.version();
    }

    public BiomeSource delegate() {
        return this.delegate;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return BiomeRemoverBiomeSources.FILTERING.get();
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        BiomeDisableController activeController = this.currentController();
        return this.delegate.possibleBiomes()
                .stream()
                .map(activeController::replacementFor)
                .filter(Objects::nonNull)
                .distinct();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        BiomeDisableController activeController = this.currentController();
        Holder<Biome> originalBiome = this.delegate.getNoiseBiome(quartX, quartY, quartZ, sampler);
        // This can return null when no fallback resolves.
        if (originalBiome == null) {
            return activeController.resolveFallbackBiomeSafely();
        }

        Holder<Biome> replacementBiome = activeController.replacementFor(originalBiome);
        return replacementBiome != null ? replacementBiome : originalBiome;
    }

    private BiomeDisableController currentController() {
        long configVersion = BiomeRemoverConfig.version();
        // The version is checked on every call; when it changes, the new controller is stored
        // before the new version is recorded.
        if (configVersion != this.cachedConfigVersion) {
            this.controller = this.createController();
            this.cachedConfigVersion = configVersion;
        }
        return this.controller;
    }

    private BiomeDisableController createController() {
        return new BiomeDisableController(List.copyOf(this.delegate.possibleBiomes()), this.registryFallbackBiomes);
    }
}
