// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket: only the members GrimForge calls.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/** Adds or updates tab-list entries. */
public class ClientboundPlayerInfoUpdatePacket implements Packet<ClientGamePacketListener> {
    public enum Action { ADD_PLAYER, UPDATE_LISTED, UPDATE_DISPLAY_NAME }

    /** One player's tab-list data as it was when the packet was made; displayName null = plain name. */
    public record Entry(UUID profileId, String name, boolean listed, GameType gameMode, Component displayName) {
    }

    public final EnumSet<Action> actions;
    public final List<Entry> entries;

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this.actions = actions;
        // Unlike the game's Entry, no profile, latency or chat session is kept.
        this.entries = players.stream().map(p -> new Entry(p.m_20148_(), p.m_36316_().getName(), true,
                p.f_8941_.m_9290_(), p.tabListDisplayName)).toList();
    }

    public ClientboundPlayerInfoUpdatePacket(Action action, ServerPlayer player) {
        this(EnumSet.of(action), List.of(player));
    }
}
