// Stand-in for Minecraft's ServerLevel: a level's registries and its chunk source.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Holds only a dimension, registries and a generator, unlike the game's full level.
 */
public class ServerLevel extends Level {
    private final RegistryAccess registryAccess;
    private final ServerChunkCache chunkSource;

    public ServerLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, ChunkGenerator generator) {
        super(dimension);
        this.registryAccess = registryAccess;
        this.chunkSource = new ServerChunkCache(generator);
    }

    public ServerChunkCache getChunkSource() {
        return this.chunkSource;
    }

    public RegistryAccess registryAccess() {
        return this.registryAccess;
    }
}
