// Stand-in for Forge's PlayerInteractEvent: only the members GrimForge calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class PlayerInteractEvent extends PlayerEvent {
    public PlayerInteractEvent(Player player) { super(player); }

    /** The player right-clicks a block; cancelled means the click does nothing else. */
    public static class RightClickBlock extends PlayerInteractEvent {
        private final BlockPos pos;

        public RightClickBlock(Player player, BlockPos pos) {
            super(player);
            this.pos = pos;
        }

        public BlockPos getPos() { return pos; }

        /** What the click returns when cancelled; the host only asks whether it was cancelled. */
        public void setCancellationResult(InteractionResult result) { }
    }

    /** The player right-clicks with the item in hand; cancelled means the item is not used. */
    public static class RightClickItem extends PlayerInteractEvent {
        private final ItemStack itemStack;

        public RightClickItem(Player player, ItemStack itemStack) {
            super(player);
            this.itemStack = itemStack;
        }

        public ItemStack getItemStack() { return itemStack; }
    }

    /** The player left-clicks at nothing (air). */
    public static class LeftClickEmpty extends PlayerInteractEvent {
        public LeftClickEmpty(Player player) { super(player); }
    }
}
