// Stand-in for Minecraft's BuiltInRegistries: only the members GrimForge calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Views over the id maps that Item and Block fill as their values are made. */
public class BuiltInRegistries {
    /** ITEM; unknown ids give air (Items.f_41852_). */
    public static final Registry<Item> f_257033_ = new Registry<>(Item.BY_ID, Item::getId, () -> Items.f_41852_);
    /** BLOCK; unknown ids give air (Blocks.f_50016_). */
    public static final Registry<Block> f_256975_ = new Registry<>(Block.BY_ID, Block::getId, () -> Blocks.f_50016_);
    /** ENTITY_TYPE: key look-ups only, by EntityType's id field (EntityType keeps no id map). */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(null, type -> type.id, null);
}
