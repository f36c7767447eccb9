// Stand-in for Minecraft's PlayerList: only the members GrimForge calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    /** The online players; the host adds and removes them. */
    public final List<ServerPlayer> players = new ArrayList<>();
    public final UserBanList bans = new UserBanList();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayers() */
    public List<ServerPlayer> m_11314_() { return players; }

    /** getPlayer(uuid) */
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) return player;
        }
        return null;
    }

    /** getPlayerByName(name), ignoring case. */
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** broadcastSystemMessage(message, actionBar): every player is shown it. */
    public void m_240416_(Component message, boolean actionBar) {
        // The server log gets no copy, unlike the game.
        for (ServerPlayer player : players) player.m_5661_(message, actionBar);
    }

    /** broadcastAll(packet) */
    public void m_11268_(Packet<?> packet) {
        for (ServerPlayer player : players) player.f_8906_.m_9829_(packet);
    }

    /** getBans() */
    public UserBanList m_11295_() { return bans; }
}
