// Stand-in for Minecraft's Block: only the members GrimForge calls.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block, known by its id, with its default state. */
public class Block {
    /** Every block that has an id, by id. */
    public static final Map<ResourceLocation, Block> BY_ID = new HashMap<>();

    public final boolean solid;
    public final boolean occludes;
    public final boolean liquid;
    private final BlockState defaultState = new BlockState(this, Map.of());
    private ResourceLocation id;

    /** A plain full block (mod blocks); its id is set when it is registered. */
    public Block() {
        this(true, true, false);
    }

    public Block(boolean solid, boolean occludes, boolean liquid) {
        this.solid = solid;
        this.occludes = occludes;
        this.liquid = liquid;
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** The block entity a block of this kind keeps (none unless overridden, e.g. the chest). */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    public ResourceLocation getId() {
        return id;
    }

    public void setId(ResourceLocation id) {
        if (this.id != null) BY_ID.remove(this.id, this);
        this.id = id;
        BY_ID.put(id, this);
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
