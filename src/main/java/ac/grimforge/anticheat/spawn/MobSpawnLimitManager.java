/*
 * Applies configured chance multipliers to Animal and Monster spawns and caps how many Mob
 * entities a chunk column may hold. It does this by handling the finalize-spawn event on the Forge
 * bus once register has been called. A spawn is cancelled when a multiplier roll fails or when the
 * column already holds the configured maximum. A multiplier above 100 instead lets a winning roll
 * skip the cap check.
 */
package ac.grimforge.anticheat.spawn;

import ac.grimforge.anticheat.config.GrimConfig;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class MobSpawnLimitManager {
    /**
     * One shared generator serves every multiplier roll.
     */
    private static final Random RANDOM = new Random();

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new MobSpawnLimitManager());
    }

    @SubscribeEvent
    public void onFinalizeSpawn(final MobSpawnEvent.FinalizeSpawn event) {
        // This is read before the level check. A value of zero or less turns the cap off further
        // down, but the multiplier rolls still run first.
        int max = GrimConfig.get().getMaxMobsPerChunk();
        
        if (event.getLevel() instanceof ServerLevel level) {
            double x = event.getX();
            double y = event.getY();
            double z = event.getZ();

            if (event.getEntity() instanceof Animal) {
                int friendlyPct = GrimConfig.get().getFriendlySpawnMultiplier();
                // Below 100 the value is the percent of spawns kept. With 60, nextInt(100) yields
                // 60..99 in 40 of 100 cases, so 40% of animal spawns are cancelled. A value of 0
                // or less cancels all of them, and exactly 100 falls through to the cap.
                if (friendlyPct < 100) {
                    if (RANDOM.nextInt(100) >= friendlyPct) {
                        event.setSpawnCancelled(true);
                        event.setCanceled(true);
                        return;
                    }
                } else if (friendlyPct > 100) {
                    // Above 100 nothing extra spawns. The surplus is the chance to return before
                    // the cap check, so 150 lets 50% of animal spawns through even in a full
                    // column.
                    int extraChance = friendlyPct - 100;
                    if (RANDOM.nextInt(100) < extraChance) {
                        return;
                    }
                }
            } else if (event.getEntity() instanceof Monster) {
                // Monsters follow the same rules as animals. Any other Mob type skips the roll and
                // goes straight to the cap.
                int creaturePct = GrimConfig.get().getCreatureSpawnMultiplier();
                if (creaturePct < 100) {
                    if (RANDOM.nextInt(100) >= creaturePct) {
                        event.setSpawnCancelled(true);
                        event.setCanceled(true);
                        return;
                    }
                } else if (creaturePct > 100) {
                    int extraChance = creaturePct - 100;
                    if (RANDOM.nextInt(100) < extraChance) {
                        return;
                    }
                }
            }

            if (max <= 0) {
                return;
            }

            // The box covers the chunk column around the spawn point, between the level's lower
            // and upper vertical bounds. The +1 on the upper x and z values lets the far edge take
            // in the last block.
            ChunkPos chunkPos = new ChunkPos(BlockPos.m_274561_(x, y, z));
            AABB chunkBox = new AABB(
                chunkPos.m_45604_(), level.m_141937_(), chunkPos.m_45605_(),
                chunkPos.m_45608_() + 1, level.m_151558_(), chunkPos.m_45609_() + 1
            );

            List<Mob> mobsInChunk = level.m_45976_(Mob.class, chunkBox);
            // The cap counts mobs already there: with max 20, the spawn is cancelled once 20 Mob
            // entities are in the column.
            if (mobsInChunk.size() >= max) {
                event.setSpawnCancelled(true);
                event.setCanceled(true);
            }
        }
    }
}
