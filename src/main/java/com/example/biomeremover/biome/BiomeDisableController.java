/*
 * Decides which biome should stand in for a disabled biome produced by one biome source. The
 * constructor snapshots the disabled set, the direct "source=replacement" pairs and the fallback
 * list from BiomeRemoverConfig, and indexes the source's holders and the registry backup holders
 * by id. Later calls read only these snapshots, so a config change takes effect only when a new
 * controller is built. replacementFor keeps enabled biomes and tries a direct replacement for
 * disabled ones before falling back to resolveFallbackBiomeSafely. That method tries configured or
 * all-enabled fallbacks, then auto fallbacks from the source, then registry backups, and returns
 * null if every stage fails. Warnings are throttled through static flags and sets that every
 * instance shares, so each is logged at most once, or once per id.
 */
package com.example.biomeremover.biome;

import com.example.biomeremover.BiomeRemoverMod;
import com.example.biomeremover.config.BiomeRemoverConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeDisableController {
    /**
     * Vanilla biome ids used as preferred fallbacks; determineFallbackCandidates puts them in a
     * different order depending on which dimension the source's biomes look like.
     */
    private static final ResourceLocation PLAINS_BIOME_ID = ResourceLocation.fromNamespaceAndPath("minecraft", "plains");
    private static final ResourceLocation NETHER_WASTES_BIOME_ID = ResourceLocation.fromNamespaceAndPath("minecraft", "nether_wastes");
    private static final ResourceLocation THE_END_BIOME_ID = ResourceLocation.fromNamespaceAndPath("minecraft", "the_end");

    /**
     * These flags are static, so they are shared by every controller, including ones rebuilt after
     * a config change; compareAndSet lets exactly one caller log each warning once.
     */
    private static final AtomicBoolean NULL_BIOME_HOLDER_WARNING_LOGGED = new AtomicBoolean();
    private static final AtomicBoolean UNRESOLVED_BIOME_HOLDER_WARNING_LOGGED = new AtomicBoolean();
    private static final AtomicBoolean MISSING_FALLBACK_WARNING_LOGGED = new AtomicBoolean();
    private static final AtomicBoolean REGISTRY_FALLBACK_WARNING_LOGGED = new AtomicBoolean();
    private static final AtomicBoolean AUTO_FALLBACK_WARNING_LOGGED = new AtomicBoolean();
    /**
     * Per-id warning sets: add returns true only the first time an id is reported, so each bad id
     * is logged once, even across threads.
     */
    private static final Set<ResourceLocation> INVALID_FALLBACK_WARNINGS = ConcurrentHashMap.newKeySet();
    private static final Set<ResourceLocation> INVALID_DIRECT_REPLACEMENT_WARNINGS = ConcurrentHashMap.newKeySet();
    private static final Set<ResourceLocation> MISSING_REPLACEMENT_WARNINGS = ConcurrentHashMap.newKeySet();

    /**
     * Snapshot taken at construction; later config edits are not seen by this instance.
     */
    private final Set<ResourceLocation> disabledBiomes;
    /**
     * Source holders keyed by id in first-seen order; holders without a registry key are left out,
     * and when an id repeats, the first holder wins.
     */
    private final Map<ResourceLocation, Holder<Biome>> availableBiomeHolders;
    /**
     * Registry holders whose ids the source does not already supply; building this map depends on
     * availableBiomeHolders being filled first.
     */
    private final Map<ResourceLocation, Holder<Biome>> registryFallbackBiomeHolders;
    /**
     * Disabled id mapped to its configured replacement id, parsed from "a=b" entries; a later
     * entry for the same source id overrides an earlier one.
     */
    private final Map<ResourceLocation, ResourceLocation> directReplacements;
    /**
     * Parsed configured fallback ids in config order; empty whenever useAllEnabledFallbacks is
     * true.
     */
    private final List<ResourceLocation> configuredFallbackCandidates;
    /**
     * Preferred vanilla ids that the source supplies, followed by every other source id; none of
     * them are filtered for disabled status until lookup time.
     */
    private final List<ResourceLocation> autoFallbackCandidates;
    private final boolean useAllEnabledFallbacks;
    /**
     * Computed once here; only ids resolved from holders count, so unkeyed holders never make this
     * true.
     */
    private final boolean sourceContainsDisabledBiomes;

    /**
     * Without registry backups, the last stage of resolveFallbackBiomeSafely can never find a
     * biome.
     */
    public BiomeDisableController(Collection<Holder<Biome>> availableBiomes) {
        this(availableBiomes, List.of());
    }

    /**
     * The order of these assignments matters: the registry map and the auto candidates both read
     * availableBiomeHolders, so it must be filled first.
     */
    public BiomeDisableController(Collection<Holder<Biome>> availableBiomes, Collection<Holder<Biome>> registryFallbackBiomes) {
        this.disabledBiomes = BiomeRemoverConfig.getDisabledBiomes();
        this.availableBiomeHolders = this.resolveAvailableBiomeHolders(availableBiomes);
        this.registryFallbackBiomeHolders = this.resolveRegistryFallbackBiomeHolders(registryFallbackBiomes);
        this.directReplacements = this.parseDirectReplacements(BiomeRemoverConfig.getReplacementBiomeEntries());
        List<String> fallbackEntries = BiomeRemoverConfig.getFallbackBiomeEntries();
        // An empty fallback list or the all-enabled sentinel switches the first fallback stage to
        // "any enabled source biome".
        this.useAllEnabledFallbacks = shouldUseAllEnabledFallbacks(fallbackEntries);
        this.configuredFallbackCandidates = this.determineConfiguredFallbackCandidates(fallbackEntries);
        this.autoFallbackCandidates = this.determineAutoFallbackCandidates(this.availableBiomeHolders.keySet());
        this.sourceContainsDisabledBiomes = this.containsDisabledBiomes(availableBiomes);
        if (this.useAllEnabledFallbacks) {
            BiomeRemoverMod.LOGGER.info("Using all enabled biomes as fallback candidates: {} source candidates resolved, {} registry backup candidates available.",
                    this.countEnabledAvailableBiomes(),
                    this.countEnabledRegistryFallbackBiomes());
        } else {
            BiomeRemoverMod.LOGGER.info("Resolved {} configured fallback biome candidates from active biome source context.", this.countValidConfiguredFallbacks());
        }
    }

    public boolean hasDisabledBiomes() {
        return !this.disabledBiomes.isEmpty();
    }

    /**
     * True only if at least one holder passed to the constructor resolved to a disabled id.
     */
    public boolean needsReplacement() {
        return this.sourceContainsDisabledBiomes;
    }

    @Nullable
    public Holder<Biome> resolveFallbackBiomeSafely() {
        Optional<Holder<Biome>> configuredFallback = this.useAllEnabledFallbacks
                ? this.firstEnabledAvailableBiome()
                : this.resolveFirstConfiguredFallback();
        if (configuredFallback.isPresent()) {
            return configuredFallback.get();
        }

        Optional<Holder<Biome>> autoFallback = this.resolveAutoFallback();
        if (autoFallback.isPresent()) {
            return autoFallback.get();
        }

        Optional<Holder<Biome>> registryFallback = this.firstEnabledRegistryFallbackBiome();
        if (registryFallback.isPresent()) {
            // Logged once, on the first time any controller has to use a registry backup.
            if (REGISTRY_FALLBACK_WARNING_LOGGED.compareAndSet(false, true)) {
                BiomeRemoverMod.LOGGER.warn("Using a registry fallback biome because the active biome source has no enabled fallback candidates.");
            }
            return registryFallback.get();
        }

        if (MISSING_FALLBACK_WARNING_LOGGED.compareAndSet(false, true)) {
            BiomeRemoverMod.LOGGER.warn("Could not resolve any fallback biome holder from the active biome source context. BiomeRemover will keep original biome results when possible.");
        }
        // Callers must handle null; replacementFor and getNoiseBiome then keep the original biome
        // where they can.
        return null;
    }

    @Nullable
    public Holder<Biome> replacementFor(@Nullable Holder<Biome> originalBiome) {
        if (originalBiome == null) {
            warnNullBiomeHolder();
            // With no original holder to keep, the result can be null here.
            return this.resolveFallbackBiomeSafely();
        }

        ResourceLocation biomeId = this.resolveBiomeId(originalBiome);
        if (biomeId == null) {
            Holder<Biome> fallbackBiome = this.resolveFallbackBiomeSafely();
            // An unkeyed holder cannot be checked against the disabled set, so it is replaced by a
            // fallback whenever one exists.
            return fallbackBiome != null ? fallbackBiome : originalBiome;
        }

        if (!this.disabledBiomes.contains(biomeId)) {
            return originalBiome;
        }

        Optional<Holder<Biome>> directReplacement = this.resolveDirectReplacement(biomeId);
        if (directReplacement.isPresent()) {
            return directReplacement.get();
        }

        Holder<Biome> fallbackBiome = this.resolveFallbackBiomeSafely();
        if (fallbackBiome != null) {
            return fallbackBiome;
        }

        this.warnMissingReplacement(biomeId);
        return originalBiome;
    }

    /**
     * putIfAbsent keeps the first holder for an id, so the source's own order decides which holder
     * represents it.
     */
    private Map<ResourceLocation, Holder<Biome>> resolveAvailableBiomeHolders(Collection<Holder<Biome>> availableBiomes) {
        Map<ResourceLocation, Holder<Biome>> holders = new LinkedHashMap<>();
        for (Holder<Biome> holder : availableBiomes) {
            ResourceLocation biomeId = this.resolveBiomeId(holder);
            if (biomeId != null) {
                holders.putIfAbsent(biomeId, holder);
            }
        }
        return holders;
    }

    private Map<ResourceLocation, Holder<Biome>> resolveRegistryFallbackBiomeHolders(Collection<Holder<Biome>> registryFallbackBiomes) {
        Map<ResourceLocation, Holder<Biome>> holders = new LinkedHashMap<>();
        for (Holder<Biome> holder : registryFallbackBiomes) {
            ResourceLocation biomeId = this.resolveBiomeId(holder);
            // Skipping ids the source already has means this map holds only biomes the source
            // cannot supply itself.
            if (biomeId == null || this.availableBiomeHolders.containsKey(biomeId)) {
                continue;
            }
            holders.putIfAbsent(biomeId, holder);
        }
        return holders;
    }

    /**
     * Looks only in the source map, never in registry backups, so direct replacements and
     * configured fallbacks must come from the active source.
     */
    private Optional<Holder<Biome>> resolveBiomeHolder(ResourceLocation biomeId) {
        return Optional.ofNullable(this.availableBiomeHolders.get(biomeId));
    }

    private Optional<Holder<Biome>> resolveDirectReplacement(ResourceLocation disabledBiomeId) {
        ResourceLocation replacementId = this.directReplacements.get(disabledBiomeId);
        if (replacementId == null) {
            return Optional.empty();
        }
        // A replacement that is itself disabled is rejected, so this path never returns a disabled
        // biome.
        if (this.disabledBiomes.contains(replacementId)) {
            this.warnInvalidDirectReplacement(replacementId);
            return Optional.empty();
        }
        Optional<Holder<Biome>> holder = this.resolveBiomeHolder(replacementId);
        if (holder.isEmpty()) {
            this.warnInvalidDirectReplacement(replacementId);
        }
        return holder;
    }

    /**
     * Returns the first candidate, in config order, that is enabled and present in the source;
     * each rejected id is warned about once.
     */
    private Optional<Holder<Biome>> resolveFirstConfiguredFallback() {
        for (ResourceLocation fallbackId : this.configuredFallbackCandidates) {
            Optional<Holder<Biome>> holder = this.resolveFallbackCandidate(fallbackId);
            if (holder.isPresent()) {
                return holder;
            }
        }
        return Optional.empty();
    }

    private Optional<Holder<Biome>> resolveFallbackCandidate(ResourceLocation fallbackId) {
        if (this.disabledBiomes.contains(fallbackId)) {
            this.warnInvalidFallback(fallbackId);
            return Optional.empty();
        }
        Optional<Holder<Biome>> holder = this.resolveBiomeHolder(fallbackId);
        if (holder.isEmpty()) {
            this.warnInvalidFallback(fallbackId);
        }
        return holder;
    }

    /**
     * Iteration follows insertion order, which is the order of the source's biome list, so "first"
     * means first in that list.
     */
    private Optional<Holder<Biome>> firstEnabledAvailableBiome() {
        for (Map.Entry<ResourceLocation, Holder<Biome>> entry : this.availableBiomeHolders.entrySet()) {
            if (!this.disabledBiomes.contains(entry.getKey())) {
                return Optional.of(entry.getValue());
            }
        }
        return Optional.empty();
    }

    /**
     * Preferred vanilla ids are tried first, then any enabled registry biome in the registry's
     * iteration order.
     */
    private Optional<Holder<Biome>> firstEnabledRegistryFallbackBiome() {
        // The preferred order is chosen from the active source, so it follows this level's
        // dimension.
        for (ResourceLocation preferred : this.determineFallbackCandidates(this.availableBiomeHolders.values())) {
            Optional<Holder<Biome>> holder = this.resolveRegistryFallbackCandidate(preferred);
            if (holder.isPresent()) {
                return holder;
            }
        }

        for (Map.Entry<ResourceLocation, Holder<Biome>> entry : this.registryFallbackBiomeHolders.entrySet()) {
            if (!this.disabledBiomes.contains(entry.getKey())) {
                return Optional.of(entry.getValue());
            }
        }
        return Optional.empty();
    }

    /**
     * Unlike configured fallbacks, a disabled or missing id is skipped here without a warning.
     */
    private Optional<Holder<Biome>> resolveRegistryFallbackCandidate(ResourceLocation fallbackId) {
        if (this.disabledBiomes.contains(fallbackId)) {
            return Optional.empty();
        }
        return Optional.ofNullable(this.registryFallbackBiomeHolders.get(fallbackId));
    }

    /**
     * Disabled ids are skipped silently. The single warning names only the first id ever chosen,
     * by any controller.
     */
    private Optional<Holder<Biome>> resolveAutoFallback() {
        for (ResourceLocation fallbackId : this.autoFallbackCandidates) {
            if (this.disabledBiomes.contains(fallbackId)) {
                continue;
            }
            Optional<Holder<Biome>> holder = this.resolveBiomeHolder(fallbackId);
            if (holder.isPresent()) {
                if (AUTO_FALLBACK_WARNING_LOGGED.compareAndSet(false, true)) {
                    BiomeRemoverMod.LOGGER.warn("Using auto fallback biome {} from the active biome source context.", fallbackId);
                }
                return holder;
            }
        }
        return Optional.empty();
    }

    /**
     * Stops at the first disabled id found; holders that do not resolve are ignored.
     */
    private boolean containsDisabledBiomes(Iterable<Holder<Biome>> availableBiomes) {
        for (Holder<Biome> holder : availableBiomes) {
            ResourceLocation biomeId = this.resolveBiomeId(holder);
            if (biomeId != null && this.disabledBiomes.contains(biomeId)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private ResourceLocation resolveBiomeId(@Nullable Holder<Biome> holder) {
        if (holder == null) {
            warnNullBiomeHolder();
            return null;
        }

        // unwrapKey is empty for holders not bound to a registry key; those yield null here after
        // a one-time warning.
        return holder.unwrapKey()
                .map(ResourceKey::location)
                .orElseGet(() -> {
                    if (UNRESOLVED_BIOME_HOLDER_WARNING_LOGGED.compareAndSet(false, true)) {
                        BiomeRemoverMod.LOGGER.warn(
                                "Biome holder could not be resolved to a ResourceLocation. Using original or fallback biome.");
                    }
                    return null;
                });
    }

    /**
     * Defaults to the overworld order: plains, nether_wastes, the_end. The first source id that
     * matches an End or Nether name decides the order, and the End test is applied first to each
     * id. For example, a source listing minecraft:crimson_forest gives nether_wastes, plains,
     * the_end. A new list is built on every call.
     */
    private List<ResourceLocation> determineFallbackCandidates(Iterable<Holder<Biome>> availableBiomes) {
        List<ResourceLocation> preferredCandidates = new ArrayList<>(Arrays.asList(
                PLAINS_BIOME_ID,
                NETHER_WASTES_BIOME_ID,
                THE_END_BIOME_ID));

        for (Holder<Biome> holder : availableBiomes) {
            ResourceLocation biomeId = this.resolveBiomeId(holder);
            if (biomeId == null) {
                continue;
            }
            if (isEndBiome(biomeId)) {
                preferredCandidates = new ArrayList<>(Arrays.asList(THE_END_BIOME_ID, PLAINS_BIOME_ID, NETHER_WASTES_BIOME_ID));
                break;
            }
            if (isNetherBiome(biomeId)) {
                preferredCandidates = new ArrayList<>(Arrays.asList(NETHER_WASTES_BIOME_ID, PLAINS_BIOME_ID, THE_END_BIOME_ID));
                break;
            }
        }
        return preferredCandidates;
    }

    /**
     * Entries that ResourceLocation.tryParse rejects are dropped without a warning.
     */
    private List<ResourceLocation> determineConfiguredFallbackCandidates(List<String> fallbackEntries) {
        if (shouldUseAllEnabledFallbacks(fallbackEntries)) {
            return List.of();
        }

        List<ResourceLocation> candidates = new ArrayList<>();
        for (String fallbackEntry : fallbackEntries) {
            ResourceLocation fallbackId = ResourceLocation.tryParse(fallbackEntry);
            if (fallbackId != null) {
                candidates.add(fallbackId);
            }
        }
        return candidates;
    }

    /**
     * Each entry is split at its first "=" and both sides are trimmed. For example, "
     * minecraft:desert = minecraft:plains " maps desert to plains. Entries with no "=" or with an
     * id that does not parse are skipped.
     */
    private Map<ResourceLocation, ResourceLocation> parseDirectReplacements(List<String> replacementEntries) {
        Map<ResourceLocation, ResourceLocation> replacements = new LinkedHashMap<>();
        for (String replacementEntry : replacementEntries) {
            String[] parts = replacementEntry.split("=", 2);
            if (parts.length != 2) {
                continue;
            }

            ResourceLocation sourceId = ResourceLocation.tryParse(parts[0].trim());
            ResourceLocation replacementId = ResourceLocation.tryParse(parts[1].trim());
            if (sourceId == null || replacementId == null) {
                continue;
            }

            replacements.put(sourceId, replacementId);
        }
        return replacements;
    }

    /**
     * For example, an overworld source listing [forest, plains, desert] gives [plains, forest,
     * desert]: the preferred ids the source has come first, then the rest in source order without
     * duplicates.
     */
    private List<ResourceLocation> determineAutoFallbackCandidates(Set<ResourceLocation> availableBiomeIds) {
        List<ResourceLocation> candidates = new ArrayList<>();
        for (ResourceLocation preferred : this.determineFallbackCandidates(this.availableBiomeHolders.values())) {
            if (availableBiomeIds.contains(preferred)) {
                candidates.add(preferred);
            }
        }

        for (ResourceLocation biomeId : availableBiomeIds) {
            if (!candidates.contains(biomeId)) {
                candidates.add(biomeId);
            }
        }
        return candidates;
    }

    /**
     * An empty list and a list containing BiomeRemoverConfig.DEFAULT_ALL_ENABLED_FALLBACK both
     * select all-enabled mode.
     */
    private static boolean shouldUseAllEnabledFallbacks(List<String> fallbackEntries) {
        return fallbackEntries.isEmpty() || fallbackEntries.contains(BiomeRemoverConfig.DEFAULT_ALL_ENABLED_FALLBACK);
    }

    /**
     * Used only for the startup log message.
     */
    private long countEnabledAvailableBiomes() {
        return this.availableBiomeHolders.keySet().stream()
                .filter(biomeId -> !this.disabledBiomes.contains(biomeId))
                .count();
    }

    private long countEnabledRegistryFallbackBiomes() {
        return this.registryFallbackBiomeHolders.keySet().stream()
                .filter(biomeId -> !this.disabledBiomes.contains(biomeId))
                .count();
    }

    /**
     * Counts the configured ids that resolveFirstConfiguredFallback could actually return: those
     * that are enabled and present in the source.
     */
    private long countValidConfiguredFallbacks() {
        return this.configuredFallbackCandidates.stream()
                .filter(biomeId -> !this.disabledBiomes.contains(biomeId))
                .filter(this.availableBiomeHolders::containsKey)
                .count();
    }

    private void warnInvalidFallback(ResourceLocation fallbackId) {
        if (INVALID_FALLBACK_WARNINGS.add(fallbackId)) {
            BiomeRemoverMod.LOGGER.warn("Configured fallback biome {} is invalid/missing/disabled and will be skipped.", fallbackId);
        }
    }

    private void warnInvalidDirectReplacement(ResourceLocation replacementId) {
        if (INVALID_DIRECT_REPLACEMENT_WARNINGS.add(replacementId)) {
            BiomeRemoverMod.LOGGER.warn("Configured replacement biome {} is invalid/missing/disabled and will be skipped.", replacementId);
        }
    }

    private void warnNullBiomeHolder() {
        if (NULL_BIOME_HOLDER_WARNING_LOGGED.compareAndSet(false, true)) {
            BiomeRemoverMod.LOGGER.warn(
                    "Received null biome holder while resolving biome replacement. Using a fallback biome when possible.");
        }
    }

    /**
     * Only ids in the minecraft namespace qualify, matched by these path substrings.
     */
    private static boolean isNetherBiome(ResourceLocation biomeId) {
        return biomeId.getNamespace().equals("minecraft")
                && (biomeId.equals(NETHER_WASTES_BIOME_ID)
                || biomeId.getPath().contains("nether")
                || biomeId.getPath().contains("soul_sand")
                || biomeId.getPath().contains("basalt")
                || biomeId.getPath().contains("crimson")
                || biomeId.getPath().contains("warped"));
    }

    /**
     * Any minecraft id whose path contains "end" counts as an End biome.
     */
    private static boolean isEndBiome(ResourceLocation biomeId) {
        return biomeId.getNamespace().equals("minecraft")
                && (biomeId.equals(THE_END_BIOME_ID) || biomeId.getPath().contains("end"));
    }

    /**
     * Logged once per disabled id, when the original biome has to be kept.
     */
    private void warnMissingReplacement(ResourceLocation biomeId) {
        if (MISSING_REPLACEMENT_WARNINGS.add(biomeId)) {
            BiomeRemoverMod.LOGGER.warn(
                    "Disabled biome {} has no valid replacement or fallback available. Keeping the original biome.",
                    biomeId);
        }
    }
}
