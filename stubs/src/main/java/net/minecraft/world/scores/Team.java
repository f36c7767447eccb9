// Stand-in for Minecraft's Team: only the members GrimForge calls.
package net.minecraft.world.scores;

/**
 * Visibility here lacks Minecraft's HIDE_FOR_OTHER_TEAMS and HIDE_FOR_OWN_TEAM.
 */
public abstract class Team {
    /** Who sees the name tags of a team's members (ALWAYS is the default). */
    public enum Visibility { ALWAYS, NEVER }
}
