// Stand-in for Minecraft's PlayerTeam: only the members GrimForge calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final String name;
    /** The members' scoreboard names. */
    final Set<String> players = new LinkedHashSet<>();
    public Visibility nameTagVisibility = Visibility.ALWAYS;
    /**
     * Null here until set; Minecraft keeps an empty component instead of null.
     */
    public Component playerPrefix;
    public Component playerSuffix;
    /** The name colour; null for none. */
    public ChatFormatting color;

    public PlayerTeam(String name) {
        this.name = name;
    }

    /** getName() */
    public String m_5758_() { return name; }

    /** getPlayers() */
    public Collection<String> m_6809_() { return players; }

    /** getNameTagVisibility() */
    public Visibility m_7470_() { return nameTagVisibility; }

    /** setNameTagVisibility(visibility) */
    public void m_83346_(Visibility visibility) { nameTagVisibility = visibility; }

    /** setPlayerPrefix(prefix) */
    public void m_83360_(Component prefix) { playerPrefix = prefix; }

    /** setPlayerSuffix(suffix) */
    public void m_83365_(Component suffix) { playerSuffix = suffix; }

    /** setColor(color) */
    public void m_83351_(ChatFormatting color) { this.color = color; }
}
