// Stand-in for Minecraft's IntArrayTag: only the members GrimForge calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Package-private here and not a List, unlike Minecraft's public IntArrayTag, which is a
 * collection of IntTag elements.
 */
final class IntArrayTag implements Tag {
    final int[] values;

    IntArrayTag(int[] values) { this.values = values; }

    @Override public byte getId() { return 11; }

    @Override public Tag copy() { return new IntArrayTag(values.clone()); }

    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (int v : values) out.writeInt(v);
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < values.length; i++) sb.append(i == 0 ? "" : ",").append(values[i]);
        return sb.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.values, values); }

    @Override public int hashCode() { return Arrays.hashCode(values); }
}
