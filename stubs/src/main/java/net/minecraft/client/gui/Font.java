// Stand-in for Minecraft's Font: only the members GrimForge calls.
package net.minecraft.client.gui;

/** The game's font; nothing is drawn here, so it holds nothing. */
public class Font {
}
