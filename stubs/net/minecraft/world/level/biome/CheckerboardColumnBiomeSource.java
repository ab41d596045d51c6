// Stand-in for a biome source of the game's worlds: the biomes of a list repeat along x + z.
package net.minecraft.world.level.biome;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;

public final class CheckerboardColumnBiomeSource extends BiomeSource {
    public static final MapCodec<CheckerboardColumnBiomeSource> CODEC = new MapCodec<>();

    private final List<Holder<Biome>> biomes;

    public CheckerboardColumnBiomeSource(List<Holder<Biome>> biomes) {
        this.biomes = List.copyOf(biomes);
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return this.biomes.stream();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        // Neighbouring quarts alternate here; Minecraft first shifts x and z right by size plus
        // two.
        return this.biomes.get(Math.floorMod(quartX + quartZ, this.biomes.size()));
    }
}
