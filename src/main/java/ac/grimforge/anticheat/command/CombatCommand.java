/*
 * Registers /combat for level-2 sources. Run bare, it shows whether combat is enabled. on/an and
 * off/aus switch the GrimConfig combat flag and announce the change to the whole server. test tags
 * the caller, and a player argument tags that player through CombatManager.tagCombatCustom. That
 * call takes milliseconds, so each handler converts its seconds. The return values tell a caller
 * whether combat is enabled (status) or whether the command succeeded.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.combat.CombatManager;
import ac.grimforge.anticheat.config.GrimConfig;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Combat-System-Befehle (Permission-Level 2).
 *
 * /combat                       → Status anzeigen
 * /combat on / an               → Combat-System aktivieren
 * /combat off / aus             → Combat-System deaktivieren
 * /combat test                  → 120 s Combat-Tag auf sich selbst setzen
 * /combat <Spieler> [Sekunden]  → Spieler taggen (Standard: 120 s)
 */
public class CombatCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier prefers a matching literal over the player argument. So a player literally
        // named test, on, an, off or aus gets that subcommand rather than being tagged.
        dispatcher.register(
            Commands.m_82127_("combat")
                .requires(source -> source.m_6761_(2))
                .executes(CombatCommand::showCombatStatus)

                .then(Commands.m_82127_("on")
                    .executes(ctx -> setCombatEnabled(ctx, true)))
                .then(Commands.m_82127_("an")
                    .executes(ctx -> setCombatEnabled(ctx, true)))

                .then(Commands.m_82127_("off")
                    .executes(ctx -> setCombatEnabled(ctx, false)))
                .then(Commands.m_82127_("aus")
                    .executes(ctx -> setCombatEnabled(ctx, false)))

                // Tests und Spieler-Tags
                .then(Commands.m_82127_("test")
                    .executes(CombatCommand::executeCombatTest))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .executes(ctx -> executeCombatCustom(ctx, 120))
                    .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 3600))
                        .executes(ctx -> executeCombatCustom(ctx, IntegerArgumentType.getInteger(ctx, "seconds")))))
        );
    }

    // ─── /combat ─────────────────────────────────────────────────────────────

    private static int showCombatStatus(CommandContext<CommandSourceStack> ctx) {
        boolean enabled = GrimConfig.get().isCombatEnabled();
        ctx.getSource().m_288197_(() -> 
            Component.m_237113_("§6§l[Hero Attack] §fCombat-System ist aktuell: " + 
                (enabled ? "§a§lAKTIVIERT (ON)" : "§c§lDEAKTIVIERT (OFF)")), false);
        ctx.getSource().m_288197_(() -> 
            Component.m_237113_("§7Befehle: §e/combat on §7| §e/combat off §7| §e/combat test"), false);
        // Returns 1 when combat is enabled and 0 when it is not, so the result shows the state as
        // well as printing it.
        return enabled ? 1 : 0;
    }

    // ─── /combat on|off ──────────────────────────────────────────────────────

    public static int setCombatEnabled(CommandContext<CommandSourceStack> ctx, boolean enabled) {
        // The flag is changed before any message is sent, so the announcements describe the state
        // that is already in effect.
        GrimConfig.get().setCombatEnabled(enabled);
        if (enabled) {
            ctx.getSource().m_288197_(() -> 
                Component.m_237113_("§a§l[Hero Attack] §fCombat-System wurde §a§lAKTIVIERT (ON)§f!\n" +
                    "§7▶ Spieler werden beim Schlagen in den Combat-Modus versetzt und können Herzen verlieren."), true);
            // The server-wide broadcast only happens when the source has a server. The
            // confirmation to the sender is sent either way.
            if (ctx.getSource().m_81377_() != null) {
                ctx.getSource().m_81377_().m_6846_().m_240416_(
                    Component.m_237113_("§6§l[Hero Attack] §a§lCombat-Modus ist jetzt AKTIV! §c(Kämpfe sind scharfgeschaltet!)"),
                    false
                );
            }
        } else {
            ctx.getSource().m_288197_(() -> 
                Component.m_237113_("§c§l[Hero Attack] §fCombat-System wurde §c§lDEAKTIVIERT (OFF)§f!\n" +
                    "§7▶ Beim Angreifen kommt niemand in den Combat-Modus und es gehen keine Herzen verloren."), true);
            if (ctx.getSource().m_81377_() != null) {
                ctx.getSource().m_81377_().m_6846_().m_240416_(
                    Component.m_237113_("§6§l[Hero Attack] §e§lCombat-Modus ist jetzt DEAKTIVIERT! §a(Kein Combat-Tag & kein Herzverlust!)"),
                    false
                );
            }
        }
        return 1;
    }

    // ─── /combat test ────────────────────────────────────────────────────────

    private static int executeCombatTest(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // This form needs a player source, because the caller is the one who gets tagged.
        ServerPlayer player = ctx.getSource().m_81375_();
        // 120_000 ms is 120 s, the same as the default duration for tagging another player.
        CombatManager.tagCombatCustom(player, 120_000L);
        ctx.getSource().m_288197_(() ->
            Component.m_237113_("§a[Combat] §fDu wurdest für §e120 Sekunden §fim Combat-Modus markiert!"), true);
        return 1;
    }

    // ─── /combat <Spieler> <Sekunden> ────────────────────────────────────────

    private static int executeCombatCustom(CommandContext<CommandSourceStack> ctx, int seconds)
            throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
        // The 1_000L literal makes the multiplication run in long. For example, 45 s becomes
        // 45,000 ms.
        CombatManager.tagCombatCustom(target, seconds * 1_000L);
        ctx.getSource().m_288197_(() ->
            Component.m_237113_("§a[Combat] §fSpieler §e" + target.m_36316_().getName()
                + " §ffür §e" + seconds + " Sekunden §fim Combat markiert!"), true);
        return 1;
    }
}
