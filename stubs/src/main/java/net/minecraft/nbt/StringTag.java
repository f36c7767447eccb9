// Stand-in for Minecraft's StringTag: only the members GrimForge calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    final String value;

    private StringTag(String value) { this.value = value; }

    /** valueOf */
    public static StringTag m_129297_(String value) { return new StringTag(value); }

    @Override public byte getId() { return 8; }

    @Override public Tag copy() { return this; } // immutable

    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }

    @Override public String toString() { return quote(value); }

    /**
     * Always uses double quotes, escaping inner ones; Minecraft switches to single quotes when the
     * text holds a double quote.
     */
    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.value.equals(value); }

    @Override public int hashCode() { return value.hashCode(); }
}
