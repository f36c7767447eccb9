// Stand-in for Minecraft's ItemLike: only the members GrimForge calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything an item stack can be made of. */
public interface ItemLike {
    /** asItem */
    Item m_5456_();
}
