// Stand-in for Minecraft's KeyMapping: only the members GrimForge calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** A named key binding that counts presses until they are consumed. */
public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
    }

    /** consumeClick: true once for each press not yet consumed. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** The host presses the key (plain). */
    public void press() { clickCount++; }

    /** The full name, e.g. "key.grimforge.clan_menu" (plain, for the host). */
    public String getName() { return name; }

    @Override
    public String toString() { return name + " (" + type + " " + key + ", " + category + ")"; }
}
