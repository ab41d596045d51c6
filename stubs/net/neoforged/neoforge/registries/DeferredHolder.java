// Stand-in for NeoForge's DeferredHolder: a registry entry that is there once it is registered.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> {
    final ResourceLocation id;
    private volatile Holder.Reference<R> reference;

    DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    void bind(Holder.Reference<R> reference) {
        this.reference = reference;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        if (this.reference == null) {
            throw new IllegalStateException("Registry entry not present: " + this.id);
        }
        return (T) this.reference.value();
    }
}
