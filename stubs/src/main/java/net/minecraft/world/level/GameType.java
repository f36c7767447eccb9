// Stand-in for Minecraft's GameType: only the members GrimForge calls.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
