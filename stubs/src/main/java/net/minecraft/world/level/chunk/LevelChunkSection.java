// Stand-in for Minecraft's LevelChunkSection: only the members GrimForge calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16x16 cube of a chunk, a view onto the level's blocks starting at origin. */
public class LevelChunkSection {
    private final Level level;
    private final BlockPos origin;

    public LevelChunkSection(Level level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    /** hasOnlyAir */
    public boolean m_188008_() {
        int x = origin.m_123341_(), y = origin.m_123342_(), z = origin.m_123343_();
        if (y < Level.GROUND_Y) return false;
        for (BlockPos p : level.blocks.keySet()) {
            if (p.m_123341_() >= x && p.m_123341_() < x + 16 && p.m_123342_() >= y && p.m_123342_() < y + 16
                    && p.m_123343_() >= z && p.m_123343_() < z + 16) return false;
        }
        return true;
    }

    /** getStates: writes go straight into the level's blocks (no block entities, no events). */
    public PalettedContainer<BlockState> m_63019_() {
        return new PalettedContainer<>(origin, level::m_8055_, level::store);
    }
}
