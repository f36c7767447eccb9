package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /report <Spieler> <Grund>: meldet einen Spieler an das Team und an den Report-Webhook.
 */
public class ReportCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("report")
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .then(Commands.m_82129_("grund", StringArgumentType.greedyString())
                    .executes(ReportCommand::report))));
    }

    private static int report(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer reporter = ctx.getSource().m_81375_();
        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
        String reason = StringArgumentType.getString(ctx, "grund");
        String reporterName = reporter.m_36316_().getName();
        String targetName = target.m_36316_().getName();

        if (reporter.m_20148_().equals(target.m_20148_())) {
            ctx.getSource().m_81352_(Component.m_237113_("§cDu kannst dich nicht selbst melden!"));
            return 0;
        }

        String location = target.m_9236_().m_46472_().m_135782_().m_135815_()
                + " (" + (int) target.m_20185_() + ", " + (int) target.m_20186_() + ", " + (int) target.m_20189_() + ")";

        for (ServerPlayer staff : ctx.getSource().m_81377_().m_6846_().m_11314_()) {
            if (staff.m_20310_(2)) {
                staff.m_213846_(Component.m_237113_("§c§l[Report] §e" + reporterName + " §fhat §e" + targetName + " §fgemeldet: §7" + reason));
            }
        }

        DiscordWebhook.sendPlayerReport(
            GrimConfig.get().getReportWebhookUrl(),
            targetName,
            "SPIELER REPORT (/report)",
            target.m_20148_().toString(),
            location,
            "Gemeldet von: " + reporterName + " | Grund: " + reason
        );

        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Report] §fDein Report gegen §e" + targetName + " §fwurde an das Team gesendet."), false);
        return 1;
    }
}
