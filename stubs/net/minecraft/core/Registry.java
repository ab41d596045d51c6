// Stand-in for Minecraft's Registry: values by id, in the order the host registers them.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return this.key;
    }

    /** The host's part: binds a value to its id and hands out its reference. */
    public Holder.Reference<T> register(ResourceLocation id, T value) {
        Holder.Reference<T> reference = new Holder.Reference<>(ResourceKey.create(this.key, id), value);
        this.entries.put(id, reference);
        return reference;
    }

    public Stream<Holder.Reference<T>> holders() {
        return this.entries.values().stream();
    }

    public boolean containsKey(ResourceLocation id) {
        return this.entries.containsKey(id);
    }

    public Set<ResourceLocation> keySet() {
        return this.entries.keySet();
    }
}
