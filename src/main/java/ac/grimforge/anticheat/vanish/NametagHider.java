/*
 * Once every 20 server ticks, each online player whose nametag should be hidden is moved into a
 * shared scoreboard team named grimforge_hidden whose nametag visibility is NEVER, and is moved
 * back out once that no longer applies. Whether to hide depends on the effect checked with
 * m_21023_ and on VanishManager's vanished set. hideNametag stores the player's prior team in
 * ORIGINAL_TEAMS before the swap, and showNametag reads that entry and then removes it, so the
 * original team only comes back if the two calls alternate for that player.
 */
package ac.grimforge.anticheat.vanish;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class NametagHider {
    /**
     * Keyed by player UUID. An entry is added only when the player had a team before being hidden,
     * and it is removed on restore, so a player who had no team is left with none after
     * showNametag.
     */
    private static final Map<UUID, PlayerTeam> ORIGINAL_TEAMS = new HashMap<>();
    /**
     * Static, so the 20-tick period is shared by every registered instance; it only counts END
     * phases.
     */
    private static int tickCounter = 0;

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new NametagHider());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires both a START and an END phase each tick; counting only END keeps the period
        // at 20 ticks instead of 10.
        if (event.phase != TickEvent.Phase.END) return;
        
        tickCounter++;
        if (tickCounter % 20 != 0) return; // Update nametags every 20 ticks (1 second)
        
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Check if player should hide nametag (Invisibility or Vanish)
            boolean shouldHideNametag = player.m_21023_(MobEffects.f_19609_) || VanishManager.isVanished(player.m_20148_());
            
            if (shouldHideNametag) {
                hideNametag(player);
            } else {
                showNametag(player);
            }
        }
    }

    private static void hideNametag(ServerPlayer player) {
        Scoreboard scoreboard = player.m_36329_();
        PlayerTeam currentTeam = scoreboard.m_83500_(player.m_6302_());
        
        // If already invisible nametag, skip
        if (currentTeam != null && currentTeam.m_7470_() == Team.Visibility.NEVER) {
            return;
        }
        
        // Remember the original team once
        if (currentTeam != null && !ORIGINAL_TEAMS.containsKey(player.m_20148_())) {
            ORIGINAL_TEAMS.put(player.m_20148_(), currentTeam);
        }
        
        // The hidden team is created on first use and then reused; its visibility is only set at
        // the moment it is created.
        PlayerTeam hiddenTeam = scoreboard.m_83489_("grimforge_hidden");
        if (hiddenTeam == null) {
            hiddenTeam = scoreboard.m_83492_("grimforge_hidden");
            hiddenTeam.m_83346_(Team.Visibility.NEVER);
        }
        
        scoreboard.m_6546_(player.m_6302_(), hiddenTeam);
    }

    private static void showNametag(ServerPlayer player) {
        Scoreboard scoreboard = player.m_36329_();
        PlayerTeam currentTeam = scoreboard.m_83500_(player.m_6302_());
        
        // If in hidden team, restore
        if (currentTeam != null && currentTeam.m_5758_().equals("grimforge_hidden")) {
            // The player leaves the hidden team first; if no original team was stored for the
            // UUID, the player then stays in no team at all.
            scoreboard.m_6519_(player.m_6302_(), currentTeam);
            PlayerTeam originalTeam = ORIGINAL_TEAMS.get(player.m_20148_());
            if (originalTeam != null) {
                scoreboard.m_6546_(player.m_6302_(), originalTeam);
                ORIGINAL_TEAMS.remove(player.m_20148_());
            }
        }
    }
}
