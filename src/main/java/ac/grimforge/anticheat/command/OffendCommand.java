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
 * /offend <Spieler> <Grund>: verwarnt einen Spieler für ein Vergehen (Permission-Level 2).
 */
public class OffendCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("offend")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .then(Commands.m_82129_("grund", StringArgumentType.greedyString())
                    .executes(OffendCommand::offend))));
    }

    private static int offend(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
        String reason = StringArgumentType.getString(ctx, "grund");
        String targetName = target.m_36316_().getName();
        String staffName = ctx.getSource().m_81368_();

        target.m_213846_(Component.m_237113_("§c§l[Verwarnung] §fDu wurdest für ein Vergehen verwarnt!\n§7Grund: §e" + reason));

        for (ServerPlayer staff : ctx.getSource().m_81377_().m_6846_().m_11314_()) {
            if (staff.m_20310_(2)) {
                staff.m_213846_(Component.m_237113_("§6[Offend] §e" + targetName + " §fwurde von §e" + staffName + " §fverwarnt: §7" + reason));
            }
        }

        DiscordWebhook.send(GrimConfig.get().getWebhookUrl(), targetName, "Verwarnung von " + staffName + ": " + reason);
        return 1;
    }
}
