// Stand-in for Minecraft's RegistryAccess: the registries a level can look up by key.
package net.minecraft.core;

import java.util.List;

import net.minecraft.resources.ResourceKey;

public final class RegistryAccess {
    private final List<Registry<?>> registries;

    public RegistryAccess(Registry<?>... registries) {
        this.registries = List.of(registries);
    }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        for (Registry<?> registry : this.registries) {
            // Keys are matched by identity, and unlike the game's interned keys, keys made twice
            // here differ.
            if (registry.key() == key) {
                return (Registry<E>) registry;
            }
        }
        throw new IllegalStateException("Missing registry: " + key.location());
    }
}
