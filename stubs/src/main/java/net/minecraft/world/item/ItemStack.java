// Stand-in for Minecraft's ItemStack: only the members GrimForge calls.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

/**
 * An item, a count and an optional tag. The custom name lives in the tag as vanilla keeps it:
 * display.Name, a JSON text; enchantments in the "Enchantments" list of {id, lvl}.
 */
public class ItemStack {
    /** EMPTY: the shared empty stack; changing it has no effect. */
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? Items.f_41852_ : item.m_5456_();
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == Items.f_41852_ || count <= 0;
    }

    /** getItem: air when empty */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** is(Item) */
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    /** getCount */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** getMaxStackSize */
    public int m_41741_() {
        return m_41720_().properties.maxStackSize;
    }

    /** setCount */
    public void m_41764_(int count) {
        if (this != f_41583_) this.count = count;
    }

    /** shrink */
    public void m_41774_(int amount) {
        m_41764_(count - amount);
    }

    /** split: takes up to amount off this stack into a new one. */
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack part = m_41777_();
        part.m_41764_(taken);
        m_41774_(taken);
        return part;
    }

    /** copy (the tag is copied too) */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.copy();
        return copy;
    }

    /** hasTag */
    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128431_().isEmpty();
    }

    /** getTag: may be null */
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (this == f_41583_) return new CompoundTag();
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** getOrCreateTagElement: the compound under key, made and stored if missing. */
    public CompoundTag m_41698_(String key) {
        CompoundTag root = m_41784_();
        if (root.m_128425_(key, 10)) return root.m_128469_(key);
        CompoundTag element = new CompoundTag();
        root.m_128365_(key, element);
        return element;
    }

    /** setHoverName: null removes the custom name. */
    public ItemStack m_41714_(Component name) {
        if (name == null) {
            if (tag != null && tag.m_128425_("display", 10)) tag.m_128469_("display").m_128473_("Name");
        } else {
            m_41698_("display").m_128359_("Name", Component.Serializer.m_130703_(name));
        }
        return this;
    }

    /** getHoverName: the custom name, else the item's name. */
    public Component m_41786_() {
        if (tag != null && tag.m_128425_("display", 10)) {
            CompoundTag display = tag.m_128469_("display");
            if (display.m_128425_("Name", 8)) return Component.m_237113_(jsonText(display.m_128461_("Name")));
        }
        return m_41720_().m_7626_(this);
    }

    /** The plain text of a JSON text component ("text" then "extra" in order); other strings as they are. */
    private static String jsonText(String json) {
        try {
            return plain(JsonParser.parseString(json));
        } catch (RuntimeException notJson) {
            // Minecraft drops a Name that is not valid JSON and shows the item's name; here the
            // raw string is shown and the tag is kept.
            return json;
        }
    }

    private static String plain(JsonElement e) {
        if (e.isJsonPrimitive()) return e.getAsString();
        StringBuilder text = new StringBuilder();
        if (e.isJsonArray()) {
            for (JsonElement part : e.getAsJsonArray()) text.append(plain(part));
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            // Only text and extra are read, so a translate or other keyed component gives an empty
            // string, and styling is lost.
            if (o.has("text")) text.append(o.get("text").getAsString());
            if (o.has("extra")) text.append(plain(o.get("extra")));
        }
        return text.toString();
    }

    /** enchant: adds {id, lvl} to the "Enchantments" list. */
    public void m_41663_(Enchantment enchantment, int level) {
        CompoundTag root = m_41784_();
        ListTag list = root.m_128437_("Enchantments", 10);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", enchantment.id);
        // Minecraft stores lvl as a short; here it is an int.
        entry.m_128405_("lvl", level);
        list.add(entry);
        root.m_128365_("Enchantments", list);
    }

    /** save: writes id, Count and tag into the given compound and returns it. */
    public CompoundTag m_41739_(CompoundTag out) {
        out.m_128359_("id", String.valueOf(m_41720_().getId()));
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.copy());
        return out;
    }

    /** of: reads a saved stack; unknown items give EMPTY. */
    public static ItemStack m_41712_(CompoundTag in) {
        Item item = Item.BY_ID.get(new ResourceLocation(in.m_128461_("id")));
        if (item == null || item == Items.f_41852_) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128445_("Count"));
        if (in.m_128425_("tag", 10)) stack.tag = in.m_128469_("tag").copy();
        return stack;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
