// Stand-in for Minecraft's LevelLightEngine: only the members GrimForge calls.
package net.minecraft.world.level.lighting;

/** A level's light; lighting does nothing here. */
public class LevelLightEngine {
}
