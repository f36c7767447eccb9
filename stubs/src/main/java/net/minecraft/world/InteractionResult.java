// Stand-in for Minecraft's InteractionResult: only the members GrimForge calls.
package net.minecraft.world;

/** PASS is what an item's use does when nothing overrides it. */
public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
