// Stand-in for Minecraft's Items: only the members GrimForge calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

/**
 * The vanilla items the mod names, registered under their vanilla ids (f_41852_ is air, the
 * empty item).
 */
public class Items {
    /**
     * Each constant is made by reg as the class loads: a plain Item with default properties,
     * entered in Item.BY_ID under its minecraft id, including blocks such as gold_block, which
     * Minecraft makes BlockItems.
     */
    public static final Item f_41852_ = reg("air");
    public static final Item f_41960_ = reg("gold_block");
    public static final Item f_41962_ = reg("iron_block");
    public static final Item f_41996_ = reg("tnt");
    public static final Item f_41999_ = reg("obsidian");
    public static final Item f_42065_ = reg("crafting_table");
    public static final Item f_42100_ = reg("enchanting_table");
    public static final Item f_42108_ = reg("ender_chest");
    public static final Item f_42127_ = reg("barrier");
    public static final Item f_42146_ = reg("anvil");
    public static final Item f_42153_ = reg("redstone_block");
    public static final Item f_42155_ = reg("cobweb");
    public static final Item f_42183_ = reg("black_stained_glass_pane");
    public static final Item f_42265_ = reg("shulker_box");
    public static final Item f_42340_ = reg("arrow");
    public static final Item f_42383_ = reg("iron_sword");
    public static final Item f_42388_ = reg("diamond_sword");
    public static final Item f_42407_ = reg("leather_helmet");
    public static final Item f_42409_ = reg("flint_and_steel");
    public static final Item f_42415_ = reg("diamond");
    public static final Item f_42416_ = reg("iron_ingot");
    public static final Item f_42417_ = reg("gold_ingot");
    public static final Item f_42419_ = reg("netherite_scrap");
    public static final Item f_42436_ = reg("golden_apple");
    public static final Item f_42437_ = reg("enchanted_golden_apple");
    public static final Item f_42447_ = reg("water_bucket");
    public static final Item f_42448_ = reg("lava_bucket");
    public static final Item f_42468_ = reg("iron_helmet");
    public static final Item f_42469_ = reg("iron_chestplate");
    public static final Item f_42470_ = reg("iron_leggings");
    public static final Item f_42471_ = reg("iron_boots");
    public static final Item f_42472_ = reg("diamond_helmet");
    public static final Item f_42473_ = reg("diamond_chestplate");
    public static final Item f_42474_ = reg("diamond_leggings");
    public static final Item f_42475_ = reg("diamond_boots");
    public static final Item f_42476_ = reg("golden_helmet");
    public static final Item f_42480_ = reg("netherite_helmet");
    public static final Item f_42517_ = reg("book");
    public static final Item f_42522_ = reg("compass");
    public static final Item f_42580_ = reg("cooked_beef");
    public static final Item f_42584_ = reg("ender_pearl");
    public static final Item f_42612_ = reg("experience_bottle");
    public static final Item f_42614_ = reg("writable_book");
    public static final Item f_42678_ = reg("skeleton_skull");
    public static final Item f_42679_ = reg("wither_skeleton_skull");
    public static final Item f_42680_ = reg("player_head");
    public static final Item f_42681_ = reg("zombie_head");
    public static final Item f_42682_ = reg("creeper_head");
    public static final Item f_42683_ = reg("dragon_head");
    public static final Item f_260451_ = reg("piglin_head");
    public static final Item f_42686_ = reg("nether_star");
    public static final Item f_42747_ = reg("totem_of_undying");
    public static final Item f_42767_ = reg("shield");
    public static final Item f_42770_ = reg("crossbow");
    public static final Item f_42773_ = reg("bow");
    public static final Item f_42775_ = reg("fishing_rod");
    public static final Item f_42790_ = reg("spyglass");

    private static Item reg(String path) {
        // Default properties give every item a stack size of 64 and COMMON rarity, unlike
        // Minecraft, where swords, armor, buckets and totems stack to 1, ender pearls to 16, and
        // the enchanted golden apple is EPIC.
        Item item = new Item(new Item.Properties());
        item.setId(new ResourceLocation("minecraft", path));
        return item;
    }
}
