/*
 * Tests the mod end to end: TestMod starts it, and startServer builds a two-level server with
 * HostExample.level and posts ServerStartedEvent. The cases cover wrapping each level's biome
 * source once, reading a given config file and writing a missing one with defaults, and the single
 * older fallbackBiome key. They also cover reloads that change what an already wrapped source
 * returns, readers on another thread during reloads, saving disabled biomes, and reloadFromDisk.
 * The getters are static, so each test loads its own file before it checks anything.
 */
package com.example.biomeremover.biome;

import static com.example.biomeremover.biome.TestMod.id;
import static com.example.biomeremover.biome.TestMod.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.biomeremover.config.BiomeRemoverConfig;

import example.HostExample;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.CheckerboardColumnBiomeSource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModJobsTest {
    private static final ResourceLocation DESERT = ResourceLocation.fromNamespaceAndPath("minecraft", "desert");
    private static final ResourceLocation FOREST = ResourceLocation.fromNamespaceAndPath("minecraft", "forest");
    private static final String DISABLE_DESERT = "disabledBiomes = [\"minecraft:desert\"]";
    private static final String DESERT_TO_SAVANNA = "replacementBiomes = [\"minecraft:desert=minecraft:savanna\"]";

    @TempDir
    Path gameDirectory;

    /**
     * A TestMod must be built first, because its construction registers BiomeGenerationHandler on
     * the game bus this method posts to.
     */
    private static MinecraftServer startServer() {
        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        MinecraftServer server = new MinecraftServer(
                HostExample.level(Level.OVERWORLD, biomes, "plains", "desert", "savanna"),
                HostExample.level(Level.NETHER, biomes, "nether_wastes", "crimson_forest"));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    private static BiomeSource source(ServerLevel level) {
        return level.getChunkSource().getGenerator().getBiomeSource();
    }

    @Test
    void serverStartWrapsEveryLevelOnceAndReplacesDisabledBiomes() throws Exception {
        TestMod mod = new TestMod(this.gameDirectory, DISABLE_DESERT, DESERT_TO_SAVANNA);
        MinecraftServer server = startServer();
        FilteringBiomeSource overworld = (FilteringBiomeSource) source(server.overworld());
        // A second post must not wrap the wrapper: the same source object stays, still delegating
        // to the original checkerboard source.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));

        for (ServerLevel level : server.getAllLevels()) {
            assertInstanceOf(FilteringBiomeSource.class, source(level));
        }
        assertSame(overworld, source(server.overworld()));
        assertInstanceOf(CheckerboardColumnBiomeSource.class, overworld.delegate());
        // x = 1 lands on desert among plains, desert and savanna, and the replacement turns it
        // into savanna.
        assertEquals("minecraft:savanna", id(overworld.getNoiseBiome(1, 0, 0, null)));
        // desert drops out of the set, and savanna, already in it, is not listed twice.
        assertEquals(List.of("minecraft:plains", "minecraft:savanna"), ids(overworld.possibleBiomes()));
        // codec() must be the very object registered as biomeremover:filtering during
        // RegisterEvent.
        assertSame(mod.biomeSources.holders()
                .filter(holder -> holder.unwrapKey().orElseThrow().location().toString().equals("biomeremover:filtering"))
                .findFirst().orElseThrow().value(), overworld.codec());
    }

    @Test
    void configFileIsReadAndAMissingOneIsWrittenWithDefaults() throws Exception {
        new TestMod(this.gameDirectory.resolve("given"), DISABLE_DESERT, DESERT_TO_SAVANNA,
                "fallbackBiomes = [\"minecraft:forest\", \"minecraft:plains\"]");
        assertEquals(Set.of(DESERT), BiomeRemoverConfig.getDisabledBiomes());
        assertEquals(List.of("minecraft:forest", "minecraft:plains"), BiomeRemoverConfig.getFallbackBiomeEntries());
        assertEquals(List.of("minecraft:desert=minecraft:savanna"), BiomeRemoverConfig.getReplacementBiomeEntries());

        // With no lines TestMod writes no file, so loading creates one with defaults, including
        // the older fallbackBiome key and a comment on direct replacements.
        String written = Files.readString(new TestMod(this.gameDirectory.resolve("new")).configFile);
        for (String line : List.of("disabledBiomes = []", "fallbackBiome = \"minecraft:plains\"",
                "fallbackBiomes = [\"default:all_enabled\"]", "replacementBiomes = []", "#Direct biome replacements")) {
            assertTrue(written.contains(line), line);
        }
        assertEquals(Set.of(), BiomeRemoverConfig.getDisabledBiomes());
        assertEquals(List.of("default:all_enabled"), BiomeRemoverConfig.getFallbackBiomeEntries());
    }

    @Test
    void olderFileWithOnlyFallbackBiomeGivesThatSingleFallback() throws Exception {
        // A file with only the older single-value key yields that value as the only fallback
        // entry.
        new TestMod(this.gameDirectory, "fallbackBiome = \"minecraft:forest\"");
        assertEquals(List.of("minecraft:forest"), BiomeRemoverConfig.getFallbackBiomeEntries());
    }

    @Test
    void reloadingTheEditedFileChangesWhatTheWrappedLevelGives() throws Exception {
        TestMod mod = new TestMod(this.gameDirectory, DISABLE_DESERT, DESERT_TO_SAVANNA);
        // The source is fetched once and later calls use the same object, so a changed result must
        // come from reading the config at call time.
        BiomeSource overworld = source(startServer().overworld());
        assertEquals("minecraft:savanna", id(overworld.getNoiseBiome(1, 0, 0, null)));
        long version = BiomeRemoverConfig.version();

        mod.writeConfig(DISABLE_DESERT, "replacementBiomes = [\"minecraft:desert=minecraft:plains\"]");
        // Reloads through the container, as the game does when it sees the file change.
        mod.container.reloadConfigs();

        assertNotEquals(version, BiomeRemoverConfig.version());
        assertEquals("minecraft:plains", id(overworld.getNoiseBiome(1, 0, 0, null)));

        // Chunk generation reads the config on other threads while a reload runs.
        AtomicBoolean sawEmpty = new AtomicBoolean();
        // Every reloaded file keeps desert disabled and yields fallback entries, so an empty
        // result here would mean a read in the middle of a reload.
        Thread reader = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                if (BiomeRemoverConfig.getDisabledBiomes().isEmpty()
                        || BiomeRemoverConfig.getFallbackBiomeEntries().isEmpty()) {
                    sawEmpty.set(true);
                }
            }
        });
        reader.start();
        for (int i = 0; i < 100; i++) {
            mod.container.reloadConfigs();
        }
        // join lets the loop finish before the flag is read, and AtomicBoolean makes the reader
        // thread's write visible here.
        reader.interrupt();
        reader.join();
        assertFalse(sawEmpty.get());
    }

    @Test
    void settingDisabledBiomesSavesThemSorted() throws Exception {
        TestMod mod = new TestMod(this.gameDirectory);
        // The calls leave badlands and desert, and the file lists them sorted, though desert was
        // given after forest.
        BiomeRemoverConfig.setDisabledBiomes(List.of(FOREST, DESERT));
        BiomeRemoverConfig.setBiomeDisabled(ResourceLocation.fromNamespaceAndPath("minecraft", "badlands"), true);
        BiomeRemoverConfig.setBiomeDisabled(FOREST, false);

        assertTrue(Files.readString(mod.configFile)
                .contains("disabledBiomes = [\"minecraft:badlands\", \"minecraft:desert\"]"));
        assertTrue(BiomeRemoverConfig.isBiomeDisabled(DESERT));
        assertFalse(BiomeRemoverConfig.isBiomeDisabled(FOREST));
    }

    @Test
    void reloadFromDiskPicksUpAHandEditUntilTheFileIsGone() throws Exception {
        TestMod mod = new TestMod(this.gameDirectory);
        mod.writeConfig(DISABLE_DESERT);

        // reloadFromDisk returns true and applies the edit while the file exists, and returns
        // false once it is deleted.
        assertTrue(BiomeRemoverConfig.reloadFromDisk());
        assertEquals(Set.of(DESERT), BiomeRemoverConfig.getDisabledBiomes());
        Files.delete(mod.configFile);
        assertFalse(BiomeRemoverConfig.reloadFromDisk());
    }
}
