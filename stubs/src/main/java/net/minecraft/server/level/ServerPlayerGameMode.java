// Stand-in for Minecraft's ServerPlayerGameMode: only the members GrimForge calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** The player's game mode; it lives in Player.gameMode, which isCreative()/isSpectator() read. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** getGameModeForPlayer() */
    public GameType m_9290_() { return player.gameMode; }

    /** Sets the mode and whether it lets the player fly (Abilities mayfly); false when nothing changed. */
    boolean changeGameModeForPlayer(GameType mode) {
        if (mode == player.gameMode) return false;
        player.gameMode = mode;
        // Sets no instabuild or invulnerable, unlike the game.
        boolean mayFly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        player.abilities.f_35936_ = mayFly;
        if (!mayFly) player.abilities.f_35935_ = false;
        return true;
    }
}
