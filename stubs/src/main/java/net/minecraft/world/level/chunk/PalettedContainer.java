// Stand-in for Minecraft's PalettedContainer: only the members GrimForge calls.
package net.minecraft.world.level.chunk;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;

/** The 16x16x16 values of a chunk section, read and written through to where they live. */
public class PalettedContainer<T> {
    private final BlockPos origin;
    private final Function<BlockPos, T> reader;
    private final BiConsumer<BlockPos, T> writer;

    public PalettedContainer(BlockPos origin, Function<BlockPos, T> reader, BiConsumer<BlockPos, T> writer) {
        this.origin = origin;
        this.reader = reader;
        this.writer = writer;
    }

    /** get(x, y, z) with section-local coordinates 0..15 */
    public T m_63087_(int x, int y, int z) {
        return reader.apply(origin.m_7918_(x, y, z));
    }

    /** getAndSetUnchecked: stores the value, returns the old one. */
    public T m_156470_(int x, int y, int z, T value) {
        BlockPos pos = origin.m_7918_(x, y, z);
        T old = reader.apply(pos);
        writer.accept(pos, value);
        return old;
    }
}
