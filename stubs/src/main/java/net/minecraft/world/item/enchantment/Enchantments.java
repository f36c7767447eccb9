// Stand-in for Minecraft's Enchantments: only the members GrimForge calls.
package net.minecraft.world.item.enchantment;

public class Enchantments {
    /** SHARPNESS */
    public static final Enchantment f_44977_ = new Enchantment("minecraft:sharpness");
}
