// Stand-in for Minecraft's InventoryMenu: only the members GrimForge calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The menu a player has open when no other is: their own inventory. */
public class InventoryMenu extends AbstractContainerMenu {
    public final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        Object slots = inventory;
        // Only 36 slots, hotbar first; Minecraft's has 46, with crafting and armor first.
        if (slots instanceof Container container) addSlots(container, 0, 36);
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    /** Moves nothing. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
