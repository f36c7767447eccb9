// Stand-in for Minecraft's ListTag: only the members GrimForge calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type (List's add/get/size/remove work as usual). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    /** getCompound(index): the compound at that index, or a new empty one. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** Type id of the elements (0 while empty). */
    byte elementType() { return items.isEmpty() ? 0 : items.get(0).getId(); }

    @Override public Tag get(int index) { return items.get(index); }

    @Override public int size() { return items.size(); }

    @Override public Tag set(int index, Tag tag) { check(tag); return items.set(index, tag); }

    @Override public void add(int index, Tag tag) { check(tag); items.add(index, tag); }

    @Override public Tag remove(int index) { return items.remove(index); }

    private void check(Tag tag) {
        if (tag == null || (!items.isEmpty() && tag.getId() != elementType()))
            throw new UnsupportedOperationException("ListTag holds type " + elementType() + ", not " + (tag == null ? "null" : tag.getId()));
    }

    @Override public byte getId() { return 9; }

    @Override public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : items) copy.items.add(t.copy());
        return copy;
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(items.size());
        for (Tag t : items) t.write(out);
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) sb.append(i == 0 ? "" : ",").append(items.get(i));
        return sb.append(']').toString();
    }
}
