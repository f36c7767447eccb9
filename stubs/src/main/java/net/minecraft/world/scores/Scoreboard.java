// Stand-in for Minecraft's Scoreboard: only the members GrimForge calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The teams by name, and which team each player (by scoreboard name) is in. */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamByPlayer = new HashMap<>();

    /** getPlayerTeam(name): the team with that name, or null. */
    public PlayerTeam m_83489_(String name) { return teams.get(name); }

    /** addPlayerTeam(name) */
    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    /** getPlayerTeams() */
    public Collection<PlayerTeam> m_83491_() { return teams.values(); }

    /** getPlayersTeam(player): the player's team, or null. */
    public PlayerTeam m_83500_(String player) { return teamByPlayer.get(player); }

    /** addPlayerToTeam(player, team): leaves any other team first. */
    public boolean m_6546_(String player, PlayerTeam team) {
        PlayerTeam old = teamByPlayer.get(player);
        if (old != null) m_6519_(player, old);
        teamByPlayer.put(player, team);
        return team.players.add(player);
    }

    /** removePlayerFromTeam(player, team) */
    public void m_6519_(String player, PlayerTeam team) {
        if (teamByPlayer.get(player) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.m_5758_() + "'.");
        }
        teamByPlayer.remove(player);
        team.players.remove(player);
    }
}
