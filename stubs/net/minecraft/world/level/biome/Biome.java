// Stand-in for Minecraft's Biome: the mod only passes biomes around by their holders.
package net.minecraft.world.level.biome;

public final class Biome {
}
