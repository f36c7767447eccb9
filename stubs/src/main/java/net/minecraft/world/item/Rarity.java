// Stand-in for Minecraft's Rarity: only the members GrimForge calls.
package net.minecraft.world.item;

/** COMMON is the default of Item.Properties. */
public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
