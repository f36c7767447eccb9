// Stand-in for Minecraft's ClientboundRotateHeadPacket: only the members GrimForge calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** An entity's head yaw, in 256 steps per turn. */
public record ClientboundRotateHeadPacket(int entityId, byte yHeadRot) implements Packet<ClientGamePacketListener> {
    public ClientboundRotateHeadPacket(Entity entity, byte yHeadRot) {
        this(entity.m_19879_(), yHeadRot);
    }
}
