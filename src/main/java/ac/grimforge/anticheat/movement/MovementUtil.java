package ac.grimforge.anticheat.movement;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Stateless helpers shared by the on-foot and boat detectors.
 */
public class MovementUtil {

    /**
     * Prüft, ob der Spieler durch einen legitimen Spielmechanismus fliegen darf.
     */
    public static boolean hasLegitFlight(ServerPlayer player) {
        // Creative oder Spectator
        if (player.m_7500_() || player.m_5833_()) return true;
        // OP Fly Flag
        if (player.m_150110_().f_35936_ || player.m_150110_().f_35935_) return true;

        // Elytra Flügel
        if (player.m_21255_()) return true;

        // Levitation Effekt
        if (player.m_21023_(MobEffects.f_19620_)) return true;

        // Slow Falling
        if (player.m_21023_(MobEffects.f_19591_)) return true;

        // Sprungkraft
        if (player.m_21023_(MobEffects.f_19603_)) return true;

        // Im Wasser, in Lava oder an einem kletterbaren Block
        if (player.m_20069_() || player.m_20077_() || player.m_6147_()) return true;

        // Reached only when no exemption applies.
        return false;
    }

    /**
     * Prüft, ob in oder um die Bounding Box ein fester oder besonderer Block ist.
     */
    public static boolean isNearSolidOrSpecialBlock(Level level, AABB box) {
        // Grows 0.35 sideways and 0.5 vertically, so standing at a ledge edge or half a block
        // above a surface still counts as supported.
        AABB expanded = box.m_82377_(0.35, 0.5, 0.35); // Box leicht vergrößern
        // Floor, not truncation, so negative coordinates map to the right block; -0.3 gives -1.
        int minX = (int) Math.floor(expanded.f_82288_);
        int maxX = (int) Math.floor(expanded.f_82291_);
        int minY = (int) Math.floor(expanded.f_82289_);
        int maxY = (int) Math.floor(expanded.f_82292_);
        int minZ = (int) Math.floor(expanded.f_82290_);
        int maxZ = (int) Math.floor(expanded.f_82293_);

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Bounds are inclusive, since the max corner can fall inside the last block.
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    pos.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    // Air is skipped first, so only non-air states reach the more costly checks.
                    if (!state.m_60795_()) {
                        // Fester Block, Flüssigkeit oder einer der Sonderblöcke erkannt
                        if (state.m_280296_()
                                || !state.m_60819_().m_76178_()
                                || state.m_60713_(Blocks.f_50033_)
                                || state.m_60713_(Blocks.f_50374_)
                                || state.m_60713_(Blocks.f_50719_)
                                || state.m_60713_(Blocks.f_50155_)
                                || state.m_60713_(Blocks.f_50191_)
                                || state.m_60713_(Blocks.f_50616_)
                                || state.m_60713_(Blocks.f_50628_)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
