// Stand-in for Minecraft's SoundSource: only the members GrimForge calls.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, PLAYERS
}
