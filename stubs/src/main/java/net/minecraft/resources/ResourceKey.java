// Stand-in for Minecraft's ResourceKey: only the members GrimForge calls.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** The id of a value in a registry: the registry's name plus the value's location. */
public class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    /** Plain constructor for the stand-ins (e.g. the registry keys in Registries, registry = "minecraft:root"). */
    public ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /** create */
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation location) {
        // Not interned as in the game; equals compares values instead.
        return new ResourceKey<>(registryKey.location, location);
    }

    /** location */
    public ResourceLocation m_135782_() { return location; }

    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }

    @Override public int hashCode() { return registry.hashCode() * 31 + location.hashCode(); }
}
