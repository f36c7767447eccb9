package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.config.GrimConfig;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * /endzone on|off: im Endzone-Modus gelten keine Safezones und kein Clan-Schutz (Permission-Level 4).
 */
public class EndzoneCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("endzone")
            .requires(source -> source.m_6761_(4))
            .then(Commands.m_82127_("on")
                .executes(ctx -> setEndzone(ctx, true)))
            .then(Commands.m_82127_("off")
                .executes(ctx -> setEndzone(ctx, false))));
    }

    public static int setEndzone(CommandContext<CommandSourceStack> ctx, boolean active) {
        GrimConfig.get().setEndzoneActive(active);
        ctx.getSource().m_288197_(() -> Component.m_237113_(active
                ? "§4§l[Hero Attack] §fEndzone-Modus wurde §4§lAKTIVIERT§f und gespeichert!"
                : "§a§l[Hero Attack] §fEndzone-Modus wurde §a§lDEAKTIVIERT§f und gespeichert!"), true);
        if (ctx.getSource().m_81377_() != null) {
            ctx.getSource().m_81377_().m_6846_().m_240416_(Component.m_237113_(active
                    ? "§4§l[Hero Attack] ENDZONE AKTIV! §cKeine Safezones, kein Clan-Schutz (FFA)!"
                    : "§6§l[Hero Attack] §aEndzone beendet. §fSafezones und Clan-Schutz gelten wieder."), false);
        }
        return 1;
    }
}
