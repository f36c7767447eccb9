// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: only the members GrimForge calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;

/** A chunk sent to the client; only its position is kept (its blocks are read from the level). */
public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final int x;
    private final int z;

    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk) {
        this.x = chunk.m_7697_().f_45578_;
        this.z = chunk.m_7697_().f_45579_;
    }

    /** getX(): the chunk x. */
    public int m_195717_() { return x; }

    /** getZ(): the chunk z. */
    public int m_195718_() { return z; }
}
