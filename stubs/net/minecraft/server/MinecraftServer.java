// Stand-in for Minecraft's MinecraftServer: only its levels.
package net.minecraft.server;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Keeps only the levels passed to its constructor, nothing else.
 */
public class MinecraftServer {
    private final List<ServerLevel> levels;

    public MinecraftServer(ServerLevel... levels) {
        this.levels = List.of(levels);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return this.levels;
    }

    public ServerLevel overworld() {
        return this.levels.stream().filter(level -> level.dimension() == Level.OVERWORLD).findFirst().orElse(null);
    }
}
