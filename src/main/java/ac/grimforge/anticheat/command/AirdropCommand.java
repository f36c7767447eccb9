/*
 * Registers an airdrop command that only sources passing the level-4 check can run. The handler
 * rejects non-player sources and every dimension except the overworld. It keeps the player's X and
 * Z but takes Y from the WORLD_SURFACE heightmap, then passes that position to
 * AirdropManager.spawnAirdrop and reports the coordinates back.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.airdrop.AirdropManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class AirdropCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("airdrop")
            .requires(src -> src.m_6761_(4))
            .executes(AirdropCommand::executeSpawnAtSelf));
    }

    private static int executeSpawnAtSelf(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();

        if (source.m_81373_() instanceof ServerPlayer player) {
            ServerLevel level = player.m_284548_();
            
            // Returning 0 marks the command as failed, and nothing is spawned.
            if (level.m_46472_() != Level.f_46428_) {
                source.m_81352_(Component.m_237113_("§c[AIRDROP] Airdrops können nur in der Overworld gespawnt werden!"));
                return 0;
            }

            BlockPos spawnPos = player.m_20183_();
            // Only Y is replaced. A player standing at Y=12 in a cave under a hill whose top is
            // near Y=80 gets the drop up near the hilltop, not at their feet.
            int groundY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, spawnPos.m_123341_(), spawnPos.m_123343_());
            BlockPos finalSpawnPos = new BlockPos(spawnPos.m_123341_(), groundY, spawnPos.m_123343_());

            AirdropManager.spawnAirdrop(level, finalSpawnPos);
            
            source.m_288197_(() -> Component.m_237113_("§a[AIRDROP] Airdrop wurde an deiner Position gespawnt!"), true);
            source.m_288197_(() -> Component.m_237113_("§7Position: §e" + finalSpawnPos.m_123341_() + ", " + finalSpawnPos.m_123342_() + ", " + finalSpawnPos.m_123343_()), false);
            return 1;
        }

        source.m_81352_(Component.m_237113_("§c[AIRDROP] Nur Spieler können diesen Befehl nutzen!"));
        return 0;
    }
}
