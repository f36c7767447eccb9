// Stand-in for Minecraft's CreativeModeTabs: only the members GrimForge calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The keys of the vanilla creative tabs the mod adds to. */
public class CreativeModeTabs {
    /** SPAWN_EGGS */
    public static final ResourceKey<CreativeModeTab> f_256731_ = key("spawn_eggs");
    /** COMBAT */
    public static final ResourceKey<CreativeModeTab> f_256797_ = key("combat");
    /** TOOLS_AND_UTILITIES */
    public static final ResourceKey<CreativeModeTab> f_256869_ = key("tools_and_utilities");
    /** SEARCH */
    public static final ResourceKey<CreativeModeTab> f_256837_ = key("search");

    private static ResourceKey<CreativeModeTab> key(String path) {
        return ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("minecraft", path));
    }
}
