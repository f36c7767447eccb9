// Stand-in for Minecraft's ClientboundSetCarriedItemPacket: only the members GrimForge calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Selects a hotbar slot on the client. */
public record ClientboundSetCarriedItemPacket(int slot) implements Packet<ClientGamePacketListener> {
}
