// Stand-in for Minecraft's Packet: only the members GrimForge calls.
package net.minecraft.network.protocol;

/** A network packet; T is the listener side that handles it. Packets here are plain values. */
public interface Packet<T> {
}
