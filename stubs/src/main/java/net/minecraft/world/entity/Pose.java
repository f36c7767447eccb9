// Stand-in for Minecraft's Pose: only the members GrimForge calls.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, FALL_FLYING
}
