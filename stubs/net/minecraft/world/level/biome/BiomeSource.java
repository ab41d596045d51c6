// Stand-in for Minecraft's BiomeSource: which biome stands at a position, and which biomes can.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    public static final Codec<BiomeSource> CODEC = new Codec<>() {
    };

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    /**
     * Recollected into a mutable set each call; Minecraft memoizes one immutable set.
     */
    public Set<Holder<Biome>> possibleBiomes() {
        return this.collectPossibleBiomes().collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);
}
