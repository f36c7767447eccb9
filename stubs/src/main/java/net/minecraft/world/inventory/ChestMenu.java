// Stand-in for Minecraft's ChestMenu: only the members GrimForge calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A chest-like menu: rows x 9 slots of a container, then the player's 36 inventory slots. */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;

    public ChestMenu(MenuType<?> menuType, int containerId, Inventory playerInventory, Container container, int rows) {
        super(menuType, containerId);
        this.container = container;
        addSlots(container, 0, rows * 9);
        Object inventory = playerInventory;
        if (inventory instanceof Container playerSlots) {
            addSlots(playerSlots, 9, 27); // main inventory
            addSlots(playerSlots, 0, 9);  // hotbar
        }
    }

    /** threeRows */
    public static ChestMenu m_39237_(int containerId, Inventory playerInventory, Container container) {
        return new ChestMenu(MenuType.f_39959_, containerId, playerInventory, container, 3);
    }

    /** sixRows */
    public static ChestMenu m_39246_(int containerId, Inventory playerInventory, Container container) {
        return new ChestMenu(MenuType.f_39962_, containerId, playerInventory, container, 6);
    }

    @Override
    public boolean m_6875_(Player player) {
        return container.m_6542_(player);
    }

    /** Moves nothing. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Minecraft's moves the stack between the chest and the player's inventory; here nothing
        // moves.
        return ItemStack.f_41583_;
    }
}
