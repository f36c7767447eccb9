// Stand-in for Minecraft's Tag: only the members GrimForge calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A value in an NBT tree. toString() is its SNBT form (parsed back by TagParser). */
public interface Tag {
    /** NBT type id: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int array. */
    byte getId();

    Tag copy();

    /** Writes the payload (without type id and name) in NBT's binary form; NbtIo reads it back. */
    void write(DataOutput out) throws IOException;
}
