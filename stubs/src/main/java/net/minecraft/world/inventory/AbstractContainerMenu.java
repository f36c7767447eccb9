// Stand-in for Minecraft's AbstractContainerMenu: only the members GrimForge calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** An open menu: its slots and the stack the player carries on the cursor. */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
    }

    /** Adds count slots of the container, starting at its slot from (helper for the subclasses). */
    protected void addSlots(Container container, int from, int count) {
        for (int i = from; i < from + count; i++) {
            Slot slot = new Slot(container, i);
            slot.index = slots.size();
            slots.add(slot);
        }
    }

    /** getCarried */
    public ItemStack m_142621_() {
        return carried;
    }

    /** setCarried */
    public void m_142503_(ItemStack stack) {
        carried = stack == null ? ItemStack.f_41583_ : stack;
    }

    /** stillValid: whether the player may keep the menu open. */
    public abstract boolean m_6875_(Player player);

    /** quickMoveStack: a shift click on the slot; returns what was moved. */
    public abstract ItemStack m_7648_(Player player, int index);

    /**
     * clicked: a plain PICKUP swaps the carried stack with the slot's stack, QUICK_MOVE asks
     * m_7648_; other clicks do nothing here (the mod's menus override this).
     */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        if (clickType == ClickType.QUICK_MOVE) m_7648_(player, slotId);
        if (clickType != ClickType.PICKUP) return;
        // Minecraft merges matching stacks and moves half on a right click (button 1); here button
        // is ignored and the stacks always swap.
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        slot.set(carried);
        carried = inSlot;
    }

    /** broadcastChanges: nothing to send here. */
    public void m_38946_() {
    }

    /** removed: called when the player closes the menu. */
    public void m_6877_(Player player) {
    }
}
