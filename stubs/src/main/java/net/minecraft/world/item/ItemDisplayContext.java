// Stand-in for Minecraft's ItemDisplayContext: only the members GrimForge calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    /**
     * Minecraft's also has NONE, GUI, GROUND, HEAD and the hand contexts.
     */
    FIXED
}
