package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.helden.event.DungeonWaveEventManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /setevent [Name] startet das Wellen-Event an der eigenen Position, /setevent stop beendet es
 * (Permission-Level 4).
 */
public class EventCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("setevent")
            .requires(source -> source.m_6761_(4))
            .executes(ctx -> startEvent(ctx, null))
            .then(Commands.m_82127_("stop")
                .executes(EventCommand::stopEvent))
            .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                .executes(ctx -> startEvent(ctx, StringArgumentType.getString(ctx, "name")))));
    }

    private static int startEvent(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        if (DungeonWaveEventManager.isEventRunning()) {
            ctx.getSource().m_81352_(Component.m_237113_("§cEs läuft bereits ein Event! Beende es mit §e/setevent stop"));
            return 0;
        }
        DungeonWaveEventManager.startEvent(player.m_284548_(), player.m_20183_(), name);
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Hero Attack] §fEvent an deiner Position gestartet!"), true);
        return 1;
    }

    private static int stopEvent(CommandContext<CommandSourceStack> ctx) {
        if (!DungeonWaveEventManager.stopEvent(true)) {
            ctx.getSource().m_81352_(Component.m_237113_("§cEs läuft kein Event."));
            return 0;
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Hero Attack] §fEvent beendet."), true);
        return 1;
    }
}
