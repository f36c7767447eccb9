// Stand-in for Minecraft's ClientboundAnimatePacket: only the members GrimForge calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** An entity animation (0 = swing main hand). */
public record ClientboundAnimatePacket(int id, int action) implements Packet<ClientGamePacketListener> {
    public ClientboundAnimatePacket(Entity entity, int action) {
        this(entity.m_19879_(), action);
    }
}
