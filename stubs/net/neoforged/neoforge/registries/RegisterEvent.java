// Stand-in for NeoForge's RegisterEvent: the host posts it on the mod bus, once per registry, for
// the mod's DeferredRegisters to fill that registry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    /** The registry being filled when it is the one of this key, else null. */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return this.registry.key() == key ? (Registry<T>) this.registry : null;
    }
}
