/*
 * Builds honeypot block stashes, remembers every placed position in one shared set, and reacts
 * when a player breaks one of them. createFakeStash places and records blocks. clearAllFakeStashes
 * removes those still present and empties the set. The break listener, active after register,
 * cancels the break, clears the block, logs the player and coordinates, and posts an alert through
 * the configured webhook.
 */
package ac.grimforge.anticheat.stash;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class FakeStashManager {
    /**
     * The set stores positions without their level, so each stored position is tested against
     * whichever level is passed in. Value equality of positions lets a break event's position
     * match a stored entry.
     */
    private static final Set<BlockPos> FAKE_STASH_BLOCKS = Collections.synchronizedSet(new HashSet<>());

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new FakeStashManager());
    }

    public static int createFakeStash(ServerLevel level, BlockPos origin) {
        int count = 0;
        BlockState diaBlock = Blocks.f_50089_.m_49966_();
        
        // The stash is 4 by 4 columns and 2 high, offset from origin toward positive x, y and z,
        // so the returned count is always 32. Overlapping stashes share set entries, which makes
        // getActiveBlockCount smaller than the summed returns.
        for (int x = 0; x < 4; x++) {
            for (int z = 0; z < 4; z++) {
                for (int y = 0; y < 2; y++) {
                    BlockPos pos = origin.m_7918_(x, y, z);
                    level.m_7731_(pos, diaBlock, 3);
                    FAKE_STASH_BLOCKS.add(pos.m_7949_());
                    count++;
                }
            }
        }
        
        AntiCheatMod.LOGGER.info("[GrimForge] 4x4 Fake-Stash erstellt bei: {} ({} Blöcke)", origin, count);
        return count;
    }

    public static int clearAllFakeStashes(ServerLevel level) {
        int count = 0;
        // Iterating a synchronized set needs a manual lock on it. Only positions still holding the
        // stash block are replaced and counted. The set is emptied afterwards even for positions
        // whose block had already changed.
        synchronized (FAKE_STASH_BLOCKS) {
            for (BlockPos pos : FAKE_STASH_BLOCKS) {
                if (level.m_8055_(pos).m_60713_(Blocks.f_50089_)) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    count++;
                }
            }
            FAKE_STASH_BLOCKS.clear();
        }
        return count;
    }

    /**
     * The count shrinks as broken blocks are removed and drops to zero after clearAllFakeStashes.
     */
    public static int getActiveBlockCount() {
        return FAKE_STASH_BLOCKS.size();
    }

    @SubscribeEvent
    public void onBlockBreak(final BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            BlockPos pos = event.getPos();
            // Removing the entry first means each position raises at most one alert. The cancelled
            // break leaves the block standing, so it is swapped for the f_50016_ state here
            // instead.
            if (FAKE_STASH_BLOCKS.contains(pos)) {
                event.setCanceled(true);
                FAKE_STASH_BLOCKS.remove(pos);
                
                if (event.getLevel() instanceof ServerLevel serverLevel) {
                    serverLevel.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
                
                String playerName = player.m_36316_().getName();
                String locationStr = "X: " + pos.m_123341_() + " Y: " + pos.m_123342_() + " Z: " + pos.m_123343_();
                
                AntiCheatMod.LOGGER.warn("[GrimForge] *** FAKE-STASH HONEYPOT TRIGGERED ***");
                AntiCheatMod.LOGGER.warn("[GrimForge]   Spieler: {} | Pos: {}", playerName, locationStr);
                
                DiscordWebhook.sendFakeStashAlert(GrimConfig.get().getWebhookUrl(), playerName, locationStr);
            }
        }
    }
}
