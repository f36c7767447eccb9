// Stand-in for Minecraft's numeric tags (ByteTag, ShortTag, IntTag, LongTag, FloatTag, DoubleTag): only the members GrimForge calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * One class stands in for all six numeric tag types, told apart by id, where Minecraft has a
 * separate class per type.
 */
final class NumericTag implements Tag {
    final byte id;
    final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    @Override public byte getId() { return id; }

    @Override public Tag copy() { return this; } // immutable

    @Override public void write(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte(value.byteValue());
            case 2 -> out.writeShort(value.shortValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            case 5 -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override public String toString() {
        return switch (id) {
            case 1 -> value.byteValue() + "b";
            case 2 -> value.shortValue() + "s";
            case 3 -> Integer.toString(value.intValue());
            case 4 -> value.longValue() + "L";
            case 5 -> value.floatValue() + "f";
            default -> value.doubleValue() + "d";
        };
    }

    @Override public boolean equals(Object o) {
        return o instanceof NumericTag t && t.id == id && t.value.equals(value);
    }

    @Override public int hashCode() { return value.hashCode() * 31 + id; }
}
