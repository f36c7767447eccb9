// Stand-in for Minecraft's ChestBlockEntity: only the members GrimForge calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A chest: 27 slots. */
public class ChestBlockEntity extends BlockEntity implements Container {
    private final SimpleContainer items = new SimpleContainer(27);

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override public int m_6643_() { return items.m_6643_(); }
    @Override public boolean m_7983_() { return items.m_7983_(); }
    @Override public ItemStack m_8020_(int slot) { return items.m_8020_(slot); }
    @Override public ItemStack m_7407_(int slot, int amount) { return items.m_7407_(slot, amount); }
    @Override public ItemStack m_8016_(int slot) { return items.m_8016_(slot); }
    @Override public void m_6836_(int slot, ItemStack stack) { items.m_6836_(slot, stack); }
    /**
     * Always true in this stub, unlike vanilla, which refuses a player too far from the chest or a
     * chest no longer in the level.
     */
    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { items.m_6211_(); }
}
