// Stand-in for Minecraft's LootItem: only the members GrimForge calls.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.level.ItemLike;

/** A loot entry that yields one item. */
public class LootItem {
    public final ItemLike item;

    private LootItem(ItemLike item) { this.item = item; }

    /** lootTableItem */
    public static LootItem m_79579_(ItemLike item) { return new LootItem(item); }
}
