/*
 * Tests how BiomeDisableController picks a replacement for a biome, each case writing a config
 * through TestMod and registering biomes in a per-test registry. The order checked is: a direct
 * replacement whose target is enabled and present, then the configured fallbacks in list order,
 * then an automatic pick among enabled biomes, and last the original holder when nothing else is
 * left. It also checks that invalid entries are dropped, both on first load and on reload.
 */
package com.example.biomeremover.biome;

import static com.example.biomeremover.biome.TestMod.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.example.biomeremover.config.BiomeRemoverConfig;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BiomeRulesTest {
    /**
     * JUnit creates a new instance for each test, so each test starts with an empty registry.
     */
    private final Registry<Biome> registry = new Registry<>(Registries.BIOME);

    @TempDir
    Path gameDirectory;

    private Holder<Biome> biome(String path) {
        return this.registry.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), new Biome());
    }

    /**
     * Builds a controller from the given source biomes alone and returns the id of the biome it
     * picks.
     */
    @SafeVarargs
    private String replace(Holder<Biome> biome, Holder<Biome>... source) {
        return id(new BiomeDisableController(List.of(source)).replacementFor(biome));
    }

    @Test
    void directReplacementWinsUnlessItIsDisabledOrMissing() throws Exception {
        new TestMod(this.gameDirectory,
                "disabledBiomes = [\"minecraft:desert\", \"minecraft:forest\", \"minecraft:badlands\"]",
                "replacementBiomes = [\"minecraft:desert=minecraft:savanna\", \"minecraft:forest=minecraft:badlands\","
                        + " \"minecraft:badlands=minecraft:jungle\"]",
                "fallbackBiomes = [\"minecraft:plains\"]");
        Holder<Biome> desert = biome("desert");
        Holder<Biome> forest = biome("forest");
        Holder<Biome> badlands = biome("badlands");
        Holder<Biome>[] source = new Holder[] {desert, forest, badlands, biome("savanna"), biome("plains")};

        // desert's target, savanna, is enabled and present, so it wins. forest's target, badlands,
        // is disabled, and jungle was never registered, so forest and badlands both fall to
        // plains.
        assertEquals("minecraft:savanna", this.replace(desert, source));
        assertEquals("minecraft:plains", this.replace(forest, source));
        assertEquals("minecraft:plains", this.replace(badlands, source));
    }

    @Test
    void configuredFallbacksGoInOrderAndAllEnabledTakesTheFirstEnabledBiome() throws Exception {
        String disable = "disabledBiomes = [\"minecraft:desert\"]";
        Holder<Biome> desert = biome("desert");
        Holder<Biome> forest = biome("forest");
        Holder<Biome> plains = biome("plains");

        new TestMod(this.gameDirectory.resolve("ordered"), disable,
                "fallbackBiomes = [\"minecraft:jungle\", \"minecraft:desert\", \"minecraft:plains\", \"minecraft:forest\"]");
        // jungle is absent and desert is disabled, so plains, the first usable fallback, wins over
        // forest.
        assertEquals("minecraft:plains", this.replace(desert, desert, forest, plains));

        for (String fallbacks : List.of("[]", "[\"default:all_enabled\"]")) {
            // A new directory for each case ("2" and "23", from the string lengths) keeps the
            // previous case's file from being read.
            new TestMod(this.gameDirectory.resolve(fallbacks.length() + ""), disable, "fallbackBiomes = " + fallbacks);
            // desert falls to forest, the first enabled biome in source order.
            assertEquals("minecraft:forest", this.replace(desert, desert, forest, plains), fallbacks);
        }
    }

    @Test
    void autoAndRegistryFallbacksPutTheSourceDimensionsBaseBiomeFirst() throws Exception {
        new TestMod(this.gameDirectory.resolve("registry"),
                "disabledBiomes = [\"minecraft:desert\", \"minecraft:forest\"]", "fallbackBiomes = [\"default:all_enabled\"]");
        List<Holder<Biome>> registryBiomes = Stream.of("plains", "desert", "forest", "nether_wastes", "crimson_forest", "the_end")
                .map(this::biome).toList();
        // Both source biomes are disabled, so the pick has to come from the registry list passed
        // second.
        BiomeDisableController controller = new BiomeDisableController(registryBiomes.subList(1, 3), registryBiomes);
        assertEquals("minecraft:plains", id(controller.replacementFor(registryBiomes.get(1))));

        new TestMod(this.gameDirectory.resolve("auto"),
                "disabledBiomes = [\"minecraft:crimson_forest\"]", "fallbackBiomes = [\"minecraft:jungle\"]");
        Holder<Biome> crimsonForest = biome("crimson_forest");
        // jungle is missing, and nether_wastes is chosen over warped_forest, which comes earlier
        // among the enabled source biomes.
        assertEquals("minecraft:nether_wastes",
                this.replace(crimsonForest, crimsonForest, biome("warped_forest"), biome("nether_wastes")));
    }

    @Test
    void keylessHolderTakesAFallbackAndWithoutAnyTheOriginalStays() throws Exception {
        new TestMod(this.gameDirectory, "disabledBiomes = [\"minecraft:desert\"]");
        Holder<Biome> desert = biome("desert");
        // Holder has one abstract method, so this method reference makes a holder with no key.
        Holder<Biome> keyless = Optional::empty;

        // A keyless holder matches no disabled id, yet it still gets plains.
        assertEquals("minecraft:plains", id(new BiomeDisableController(List.of(desert, biome("plains"))).replacementFor(keyless)));
        // desert is the only source biome and there is nothing else to pick, so the same holder
        // comes back.
        assertSame(desert, new BiomeDisableController(List.of(desert)).replacementFor(desert));
    }

    @Test
    void invalidEntriesAreDroppedAndReplacementsAreTrimmed() throws Exception {
        new TestMod(this.gameDirectory,
                "disabledBiomes = [\"minecraft:desert\", \"Not Valid\"]",
                "fallbackBiomes = [\"minecraft:plains\", \"bad id!\"]",
                "replacementBiomes = [\" minecraft:desert = minecraft:savanna \", \"minecraft:forest\", \"minecraft:forest=Bad\"]");

        for (int pass = 0; pass < 2; pass++) {
            // "Not Valid" and "bad id!" do not parse and are dropped, as are the replacement with
            // no = and the one with an uppercase target.
            assertEquals(Set.of(ResourceLocation.fromNamespaceAndPath("minecraft", "desert")), BiomeRemoverConfig.getDisabledBiomes());
            assertEquals(List.of("minecraft:plains"), BiomeRemoverConfig.getFallbackBiomeEntries());
            assertEquals(List.of(" minecraft:desert = minecraft:savanna "), BiomeRemoverConfig.getReplacementBiomeEntries());
            Holder<Biome> desert = biome("desert");
            // The surviving entry keeps its spaces in the list, but it still maps desert to
            // savanna when used.
            assertEquals("minecraft:savanna", this.replace(desert, desert, biome("savanna"), biome("plains")));
            // The second pass goes through reloadFromDisk, which sets the raw lists before refreshing.
            BiomeRemoverConfig.reloadFromDisk();
        }
    }
}
