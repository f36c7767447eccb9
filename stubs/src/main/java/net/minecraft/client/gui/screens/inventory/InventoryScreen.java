// Stand-in for Minecraft's InventoryScreen: only the members GrimForge calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;

/** The player's inventory screen, placed with its 176x166 panel centred in the window. */
public class InventoryScreen extends Screen {
    private final int leftPos;
    private final int topPos;

    /** The host opens it for the player in a window of the given GUI-scaled size. */
    public InventoryScreen(Player player, int width, int height) {
        this.leftPos = (width - 176) / 2;
        this.topPos = (height - 166) / 2;
    }

    public int getGuiLeft() { return leftPos; }

    public int getGuiTop() { return topPos; }
}
