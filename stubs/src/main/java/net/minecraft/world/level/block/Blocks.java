// Stand-in for Minecraft's Blocks: only the members GrimForge calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The vanilla blocks the mod names, registered under their vanilla ids. FULL blocks are solid and
 * hide their neighbours' faces; SOLID ones are solid but see-through; PASSABLE ones neither;
 * LIQUID ones hold a fluid.
 */
public class Blocks {
    private static final int AIR = 0, FULL = 1, SOLID = 2, PASSABLE = 3, LIQUID = 4;

    public static final Block f_50016_ = reg("air", AIR);
    public static final Block f_49991_ = reg("lava", LIQUID);
    public static final Block f_50069_ = reg("stone", FULL);
    public static final Block f_152550_ = reg("deepslate", FULL);
    public static final Block f_50134_ = reg("netherrack", FULL);
    public static final Block f_152496_ = reg("tuff", FULL);
    public static final Block f_50334_ = reg("andesite", FULL);
    public static final Block f_50089_ = reg("diamond_ore", FULL);
    public static final Block f_50264_ = reg("emerald_ore", FULL);
    public static final Block f_152474_ = reg("deepslate_diamond_ore", FULL);
    public static final Block f_152479_ = reg("deepslate_emerald_ore", FULL);
    public static final Block f_50722_ = reg("ancient_debris", FULL);
    public static final Block f_50087_ = reg("chest", new Block(true, false, false) {
        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new ChestBlockEntity(pos, state);
        }
    });
    public static final Block f_50033_ = reg("cobweb", PASSABLE);
    public static final Block f_50374_ = reg("slime_block", SOLID);
    public static final Block f_50719_ = reg("honey_block", SOLID);
    public static final Block f_50155_ = reg("ladder", PASSABLE);
    public static final Block f_50191_ = reg("vine", PASSABLE);
    public static final Block f_50616_ = reg("scaffolding", PASSABLE);
    public static final Block f_50628_ = reg("bubble_column", LIQUID);
    public static final Block f_50470_ = reg("smooth_stone", FULL);
    public static final Block f_50141_ = reg("glowstone", FULL);
    public static final Block f_50375_ = reg("barrier", SOLID);
    public static final Block f_152555_ = reg("polished_deepslate", FULL);

    private static Block reg(String path, int kind) {
        // Each default state here starts with no property values, unlike vanilla, where blocks
        // such as the chest, ladder and lava carry properties like facing or level in their
        // default states.
        return reg(path, new Block(kind == FULL || kind == SOLID, kind == FULL, kind == LIQUID));
    }

    private static Block reg(String path, Block block) {
        block.setId(new ResourceLocation("minecraft", path));
        return block;
    }
}
