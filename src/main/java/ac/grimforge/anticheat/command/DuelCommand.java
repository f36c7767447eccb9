package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.duel.DuelManager;
import ac.grimforge.anticheat.tpa.TpaManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /duel <Spieler>, /tpa <Spieler>, /accept (nimmt die offene Duell- oder TPA-Anfrage an) und
 * /deny (lehnt die TPA-Anfrage ab).
 */
public class DuelCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("duel")
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(ctx -> DuelManager.sendRequest(ctx.getSource().m_81375_(), EntityArgument.m_91474_(ctx, "player")) ? 1 : 0)));

        dispatcher.register(Commands.m_82127_("tpa")
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(ctx -> {
                    TpaManager.sendRequest(ctx.getSource().m_81375_(), EntityArgument.m_91474_(ctx, "player"));
                    return 1;
                })));

        dispatcher.register(Commands.m_82127_("accept")
            .executes(DuelCommand::accept));

        dispatcher.register(Commands.m_82127_("deny")
            .executes(ctx -> TpaManager.denyRequest(ctx.getSource().m_81375_()) ? 1 : 0));
    }

    /**
     * Only the kind of request that is pending is accepted, so the other kind's "no request"
     * message is never shown.
     */
    private static int accept(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        boolean duel = DuelManager.hasPendingRequest(player.m_20148_());
        boolean tpa = TpaManager.hasPendingRequest(player.m_20148_());
        if (!duel && !tpa) {
            ctx.getSource().m_81352_(Component.m_237113_("§cDu hast keine offenen Anfragen."));
            return 0;
        }
        int accepted = 0;
        if (duel && DuelManager.acceptDuel(player)) accepted++;
        if (tpa && TpaManager.acceptRequest(player)) accepted++;
        return accepted;
    }
}
