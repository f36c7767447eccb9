// Stand-in for Minecraft's ClientGamePacketListener: only the members GrimForge calls.
package net.minecraft.network.protocol.game;

/** The client side of the game protocol (the type the clientbound packets are for). */
public interface ClientGamePacketListener {
}
