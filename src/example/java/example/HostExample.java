/*
 * Runs the mod the way NeoForge and the game would, then prints what it does to biome generation.
 * main constructs the mod on a fresh mod bus, posts RegisterEvent, loads the config, builds a
 * server of three levels with checkerboard biome sources and posts ServerStartedEvent. print then
 * shows each level's source class, its possible biomes and one row of sampled biomes. The levels
 * are built once, so prints after a reload show the same sources reading the new config.
 */
package example;

import com.example.biomeremover.BiomeRemoverMod;
import com.mojang.serialization.MapCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.CheckerboardColumnBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Does the part of NeoForge and the game: constructs the mod, posts the events that they post and
 * prints what the mod did. The first argument is the game directory, run/ when there is none. Each
 * line of standard input stands for the game noticing that the config file has changed.
 */
public final class HostExample {
    /**
     * Number of points print samples per level, at x = 0 to ROW - 1 with y and z at 0, so 5 prints
     * as "0..4".
     */
    private static final int ROW = 5;

    private HostExample() {
    }

    public static void main(String[] args) throws IOException {
        Path gameDirectory = Path.of(args.length > 0 ? args[0] : "run");
        IEventBus modBus = BusBuilder.builder().build();
        // The container has to exist before the mod is constructed, because the constructor
        // registers the common config on it and its listeners on modBus.
        ModContainer container = new ModContainer(BiomeRemoverMod.MOD_ID, modBus);
        new BiomeRemoverMod(modBus, container);

        Registry<MapCodec<? extends BiomeSource>> biomeSources = new Registry<>(Registries.BIOME_SOURCE);
        biomeSources.register(ResourceLocation.fromNamespaceAndPath("minecraft", "checkerboard"), CheckerboardColumnBiomeSource.CODEC);
        // This is posted after the mod's constructor, so the DeferredRegister attached to modBus
        // sees it and adds biomeremover:filtering; the registry keeps insertion order, so
        // checkerboard is listed first.
        modBus.post(new RegisterEvent(biomeSources));
        System.out.println("Biome source types: " + biomeSources.keySet());

        // If config/biomeremover-common.toml is missing, this writes it with defaults, as
        // ModJobsTest checks.
        container.loadConfigs(gameDirectory);

        // All three levels share this one registry, so it ends up holding all thirteen biomes.
        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        MinecraftServer server = new MinecraftServer(
                level(Level.OVERWORLD, biomes, "plains", "desert", "forest", "savanna", "badlands"),
                level(Level.NETHER, biomes, "nether_wastes", "crimson_forest", "warped_forest", "soul_sand_valley", "basalt_deltas"),
                level(Level.END, biomes, "the_end", "end_highlands", "small_end_islands"));
        // BiomeGenerationHandler listens on this game bus, and ModJobsTest shows that this post
        // wraps every level's source in a FilteringBiomeSource.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        print(server);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        // Every line, even an empty one, causes one reload, and null at end of input ends the
        // loop.
        while (input.readLine() != null) {
            container.reloadConfigs();
            print(server);
        }
    }

    /** A level whose generator's source repeats these minecraft biomes, each put in the registry. */
    public static ServerLevel level(ResourceKey<Level> dimension, Registry<Biome> biomes, String... biomePaths) {
        List<Holder<Biome>> holders = new ArrayList<>();
        for (String path : biomePaths) {
            holders.add(biomes.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), new Biome()));
        }
        return new ServerLevel(dimension, new RegistryAccess(biomes), new ChunkGenerator(new CheckerboardColumnBiomeSource(holders)));
    }

    private static void print(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            BiomeSource source = level.getChunkSource().getGenerator().getBiomeSource();
            List<Holder<Biome>> row = IntStream.range(0, ROW).mapToObj(x -> source.getNoiseBiome(x, 0, 0, null)).toList();
            System.out.printf("%s: %s%n  possible biomes: %s%n  biomes at x = 0..%d: %s%n",
                    level.dimension().location(), source.getClass().getSimpleName(), source.possibleBiomes(), ROW - 1, row);
        }
    }
}
