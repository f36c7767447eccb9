// Stand-in for Minecraft's EntityDataSerializer: only the members GrimForge calls.
package net.minecraft.network.syncher;

/** The kind of an entity data value; zero is what an entry never set reads as. */
public record EntityDataSerializer<T>(T zero) {
}
