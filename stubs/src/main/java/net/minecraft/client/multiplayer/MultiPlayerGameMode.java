// Stand-in for Minecraft's MultiPlayerGameMode: only the members GrimForge calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

/** The client's view of its player's game mode. */
public class MultiPlayerGameMode {
    /** The local player's game mode (plain; the host keeps it in step with the server). */
    public GameType gameType = GameType.SURVIVAL;

    /** getPlayerMode */
    public GameType m_105295_() { return gameType; }
}
