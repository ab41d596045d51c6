// Stand-in for Minecraft's Climate: the sampler is only handed through to a biome source.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    public static final class Sampler {
    }
}
