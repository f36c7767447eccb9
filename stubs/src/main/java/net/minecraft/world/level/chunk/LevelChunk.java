// Stand-in for Minecraft's LevelChunk: only the members GrimForge calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A 16-wide column of the level, cut into 16-high sections from the bottom of the world up. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** getSections: index 0 is the lowest. */
    public LevelChunkSection[] m_7103_() {
        int minY = m_141937_();
        // A fresh array each call; Minecraft returns the chunk's own sections.
        LevelChunkSection[] sections = new LevelChunkSection[(level.m_151558_() - minY) >> 4];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(level, new BlockPos(pos.m_45604_(), minY + i * 16, pos.m_45605_()));
        }
        return sections;
    }

    /** getLevel */
    public Level m_62953_() {
        return level;
    }

    /** getPos */
    public ChunkPos m_7697_() {
        return pos;
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        return level.m_141937_();
    }
}
