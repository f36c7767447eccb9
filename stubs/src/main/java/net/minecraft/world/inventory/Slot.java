// Stand-in for Minecraft's Slot: only the members GrimForge calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu: a window onto one index of a container. */
public class Slot {
    public final Container container;
    /** The index inside the container. */
    public final int slot;
    /** The index inside the menu (set when the menu adds the slot). */
    public int index;

    public Slot(Container container, int slot) {
        this.container = container;
        this.slot = slot;
    }

    public ItemStack getItem() {
        return container.m_8020_(slot);
    }

    public void set(ItemStack stack) {
        container.m_6836_(slot, stack);
        container.m_6596_();
    }
}
