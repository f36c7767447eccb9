// Stand-in for Minecraft's BlockEntity: only the members GrimForge calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data kept at one block position (e.g. a chest's items). */
public class BlockEntity {
    public final BlockPos pos;
    public BlockState state;
    public Level level;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    /** setChanged: nothing to save here. */
    public void m_6596_() {
    }
}
