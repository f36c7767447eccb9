// Stand-in for Forge's IForgeRegistry: only the members GrimForge calls.
package net.minecraftforge.registries;

/** A handle naming one of Forge's registries (items, blocks, sounds) for DeferredRegister.create. */
public interface IForgeRegistry<T> {
}
