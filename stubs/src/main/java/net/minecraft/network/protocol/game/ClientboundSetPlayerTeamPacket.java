// Stand-in for Minecraft's ClientboundSetPlayerTeamPacket: only the members GrimForge calls.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.PlayerTeam;

/**
 * A team change: method "add" (a new team with its members), "modify" (its settings),
 * "join" or "leave" (the players listed).
 */
public record ClientboundSetPlayerTeamPacket(String name, String method, List<String> players) implements Packet<ClientGamePacketListener> {
    public enum Action { ADD, REMOVE }

    /** createAddOrModifyPacket(team, createNew) */
    public static ClientboundSetPlayerTeamPacket m_179332_(PlayerTeam team, boolean createNew) {
        // Unlike the game, neither add nor modify keeps the team's settings.
        return createNew ? new ClientboundSetPlayerTeamPacket(team.m_5758_(), "add", List.copyOf(team.m_6809_()))
                : new ClientboundSetPlayerTeamPacket(team.m_5758_(), "modify", List.of());
    }

    /** createPlayerPacket(team, player, action) */
    public static ClientboundSetPlayerTeamPacket m_179328_(PlayerTeam team, String player, Action action) {
        return new ClientboundSetPlayerTeamPacket(team.m_5758_(), action == Action.ADD ? "join" : "leave", List.of(player));
    }
}
