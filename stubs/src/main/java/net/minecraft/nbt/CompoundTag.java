// Stand-in for Minecraft's CompoundTag: only the members GrimForge calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/** Named tags; getters return 0 / "" / an empty tag when the key is missing or has another type. */
public class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Keeps keys in insertion order, unlike the game's CompoundTag, whose hash map keeps no order.
     */
    final Map<String, Tag> tags = new LinkedHashMap<>();

    /** put */
    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new NullPointerException("null value for key " + key);
        return tags.put(key, value);
    }

    /** putByte */
    public void m_128344_(String key, byte value) { tags.put(key, new NumericTag((byte) 1, value)); }

    /** putInt */
    public void m_128405_(String key, int value) { tags.put(key, new NumericTag((byte) 3, value)); }

    /** putDouble */
    public void m_128347_(String key, double value) { tags.put(key, new NumericTag((byte) 6, value)); }

    /** putBoolean (stored as a byte) */
    public void m_128379_(String key, boolean value) { m_128344_(key, (byte) (value ? 1 : 0)); }

    /** putString */
    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }

    /** putUUID (an int array of four) */
    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }

    /** getByte */
    public byte m_128445_(String key) { return number(key).byteValue(); }

    /** getInt */
    public int m_128451_(String key) { return number(key).intValue(); }

    /** getDouble */
    public double m_128459_(String key) { return number(key).doubleValue(); }

    /** getBoolean */
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }

    /** getString */
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value : ""; }

    /** getCompound: the stored compound itself, or a new empty one (not stored). */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** getList: the stored list if its elements have the given type (or it is empty), else a new empty one. */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type) ? l : new ListTag();
    }

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** get(key): the tag itself, or null (the host reads saved player data back with it). */
    public Tag m_128423_(String key) { return tags.get(key); }

    /** contains with a type id; 99 means any number. */
    public boolean m_128425_(String key, int type) {
        int id = m_128435_(key);
        return id == type || (type == 99 && id >= 1 && id <= 6);
    }

    /** getTagType (0 when missing) */
    public byte m_128435_(String key) {
        Tag t = tags.get(key);
        return t == null ? 0 : t.getId();
    }

    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }

    /** remove */
    public void m_128473_(String key) { tags.remove(key); }

    private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.value : 0; }

    @Override public byte getId() { return 10; }

    @Override public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    /** SNBT, e.g. {id:"minecraft:diamond",Count:1b}; TagParser.m_129359_ reads it back. */
    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(PLAIN_KEY.matcher(k).matches() ? k : StringTag.quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override public int hashCode() { return tags.hashCode(); }
}
