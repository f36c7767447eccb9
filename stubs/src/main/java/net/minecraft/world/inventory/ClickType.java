// Stand-in for Minecraft's ClickType: only the members GrimForge calls.
package net.minecraft.world.inventory;

/** How a slot was clicked: PICKUP is a left (button 0) or right (button 1) click, QUICK_MOVE a shift click. */
public enum ClickType {
    /**
     * Minecraft also has SWAP, CLONE, THROW and QUICK_CRAFT.
     */
    PICKUP, QUICK_MOVE, PICKUP_ALL
}
