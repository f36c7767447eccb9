// Stand-in for Minecraft's BlockState: only the members GrimForge calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/** A block with its property values; immutable, equal when block and values are equal. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** is(Block) */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** isAir */
    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    /** isSolid */
    public boolean m_280296_() {
        return block.solid;
    }

    /** canOcclude: a full opaque block that hides its neighbours' faces. */
    public boolean m_60815_() {
        return block.occludes;
    }

    /** getFluidState */
    public FluidState m_60819_() {
        return block.liquid ? FluidState.FLUID : FluidState.EMPTY;
    }

    /** setValue: the same block with one property changed. */
    public <T extends Comparable<T>> BlockState m_61124_(Property<T> property, T value) {
        // Any property is accepted and a new state made, unlike Minecraft, which throws for a
        // property the block lacks.
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        return values.isEmpty() ? String.valueOf(block) : block + "" + values;
    }
}
