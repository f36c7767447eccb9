// Stand-in for Minecraft's Abilities: only the members GrimForge calls.
package net.minecraft.world.entity.player;

public class Abilities {
    /** flying, mayfly */
    public boolean f_35935_, f_35936_;
}
