// Stand-in for Minecraft's GuiGraphics: only the members GrimForge calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Draws nothing; keeps what was drawn (tooltip texts, textures and items with their place) so a host or test can read it. */
public class GuiGraphics {
    /** Drawn so far (plain, for the host): tooltip texts, "blit <texture> at x,y", "item <id> at x,y". */
    public final List<String> drawn = new ArrayList<>();

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) { drawn.add("item " + stack.m_41720_().getId() + " at " + x + "," + y); }

    /** renderItemDecorations */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {}

    /** blit */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) { drawn.add("blit " + texture + " at " + x + "," + y); }

    /** renderTooltip for an item */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {}

    /** renderComponentTooltip: one line per component */
    public void m_280666_(Font font, List<Component> lines, int x, int y) { lines.forEach(line -> drawn.add(line.getString())); }
}
