// Stand-in for Minecraft's Component: only the members GrimForge calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public interface Component {
    /** The plain text: this component's text followed by its siblings' text (§ codes kept). */
    String getString();

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    /** empty */
    static MutableComponent m_237119_() { return new MutableComponent(""); }

    class Serializer {
        /** toJson: {"text":"...","extra":[...siblings]} */
        public static String m_130703_(Component component) { return json(component).toString(); }

        private static JsonObject json(Component component) {
            JsonObject o = new JsonObject();
            if (!(component instanceof MutableComponent m)) {
                o.addProperty("text", component.getString());
                return o;
            }
            // Style is dropped; the game writes click and hover events too.
            o.addProperty("text", m.text);
            if (!m.siblings.isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : m.siblings) extra.add(json(sibling));
                o.add("extra", extra);
            }
            return o;
        }
    }
}
