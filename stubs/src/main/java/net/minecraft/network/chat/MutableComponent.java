// Stand-in for Minecraft's MutableComponent: only the members GrimForge calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

/** A text with a style and appended siblings. */
public class MutableComponent implements Component {
    public final String text;
    public final List<Component> siblings = new ArrayList<>();
    public Style style = Style.f_131099_;

    MutableComponent(String text) { this.text = text; }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** setStyle */
    public MutableComponent m_6270_(Style style) {
        this.style = style;
        return this;
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    /**
     * Plain text; the game's toString prints a debug form.
     */
    @Override public String toString() { return getString(); }
}
