// Stand-in for Minecraft's Inventory: only the members GrimForge calls.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.Objects;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    public final NonNullList<ItemStack> items = NonNullList.m_122780_(36, ItemStack.f_41583_);
    /** armor, boots first */
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> offhand = NonNullList.m_122780_(1, ItemStack.f_41583_);
    /** selected hotbar slot */
    public int f_35977_;
    private final List<NonNullList<ItemStack>> compartments = List.of(items, f_35975_, offhand);

    public Inventory(Player player) {
        this.player = player;
    }

    /** getFreeSlot: first empty main slot, or -1. */
    public int m_36062_() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).m_41619_()) return i;
        return -1;
    }

    /** add: merges into matching stacks, then fills empty slots; the stack keeps what did not fit. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        int max = stack.m_41741_();
        for (ItemStack s : items) {
            if (stack.m_41619_()) break;
            if (!s.m_41619_() && s.m_41720_() == stack.m_41720_() && Objects.equals(s.m_41783_(), stack.m_41783_())) {
                int n = Math.min(stack.m_41613_(), max - s.m_41613_());
                if (n > 0) {
                    s.m_41764_(s.m_41613_() + n);
                    stack.m_41774_(n);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
            if (items.get(i).m_41619_()) items.set(i, stack.m_41620_(Math.min(stack.m_41613_(), max)));
        }
        return stack.m_41613_() < before;
    }

    // Container: slots 0-35 main, 36-39 armor, 40 offhand
    public int m_6643_() { return items.size() + f_35975_.size() + offhand.size(); }

    public boolean m_7983_() {
        for (List<ItemStack> list : compartments) for (ItemStack s : list) if (!s.m_41619_()) return false;
        return true;
    }

    public ItemStack m_8020_(int slot) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    public void m_6836_(int slot, ItemStack stack) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) { list.set(slot, stack); return; }
            slot -= list.size();
        }
    }

    public ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41620_(amount);
        if (stack.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
        return taken;
    }

    public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    /** setChanged: nothing to sync in the stand-in. */
    public void m_6596_() {}

    /**
     * Only removal is checked here; Minecraft also wants the asking player within 8 blocks of the
     * owner.
     */
    public boolean m_6542_(Player player) { return !this.player.removed; }

    public void m_6211_() {
        for (List<ItemStack> list : compartments) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.f_41583_);
    }
}
