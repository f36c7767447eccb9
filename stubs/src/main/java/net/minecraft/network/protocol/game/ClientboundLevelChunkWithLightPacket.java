// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: only the members GrimForge calls.
package net.minecraft.network.protocol.game;

import java.util.BitSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** A chunk sent to the client: as in the game, its blocks are copied from the chunk when the packet is made. */
public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final int x;
    private final int z;
    /** The chunk's blocks as the client receives them, apart from the level. */
    private final Level data;

    /**
     * The light engine and both BitSets are ignored, though the game's packet also carries light
     * data.
     */
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine lightEngine, BitSet skyLight, BitSet blockLight) {
        this.x = chunk.m_7697_().f_45578_;
        this.z = chunk.m_7697_().f_45579_;
        Level level = chunk.m_62953_();
        this.data = new Level(level.m_46472_(), true);
        level.blocks.forEach((pos, state) -> {
            if (pos.m_123341_() >> 4 == x && pos.m_123343_() >> 4 == z) data.blocks.put(pos, state);
        });
    }

    /** getX(): the chunk x. */
    public int m_195717_() { return x; }

    /** getZ(): the chunk z. */
    public int m_195718_() { return z; }

    /** The block at pos as the client reads it from this packet. */
    public BlockState blockState(BlockPos pos) { return data.m_8055_(pos); }
}
