// Stand-in for Minecraft's WorldData: only the members GrimForge calls.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;

/** The world's saved settings; here only the difficulty. */
public class WorldData {
    public Difficulty difficulty = Difficulty.NORMAL;

    /** getDifficulty */
    public Difficulty m_5472_() {
        return difficulty;
    }
}
