// Stand-in for Forge's RegistryObject: only the members GrimForge calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

/** Holds an entry of a DeferredRegister; filled when the registration runs. */
public class RegistryObject<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    ResourceLocation id() { return id; }

    void set(T value) { this.value = value; }

    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }
}
