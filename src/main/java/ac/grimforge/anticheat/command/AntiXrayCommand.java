/*
 * Registers /antixray for level-2 sources as a set of subcommands that all work on the shared
 * AntiXrayConfig object returned by get(). status only reads it. enable/disable, mode, debug and
 * radius each write one field and then call save(), so the change goes to disk at once. reload
 * calls load() and then shows two key values again. The mode and radius handlers trust that
 * Brigadier's integer bounds have already limited their input.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.xray.AntiXrayConfig;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Anti-XRay Einstellungen.
 *
 * /antixray status
 * /antixray enable | disable
 * /antixray mode <1-2>
 * /antixray debug <true|false>
 * /antixray radius <blocks>
 * /antixray reload
 */
public class AntiXrayCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every subcommand hangs under this one root node, so the level-2 requires check on the
        // root covers all of them.
        dispatcher.register(Commands.m_82127_("antixray")
            .requires(src -> src.m_6761_(2))

            // /antixray status
            .then(Commands.m_82127_("status")
                .executes(AntiXrayCommand::executeStatus))

            // /antixray enable
            .then(Commands.m_82127_("enable")
                .executes(ctx -> executeToggle(ctx, true)))

            // /antixray disable
            .then(Commands.m_82127_("disable")
                .executes(ctx -> executeToggle(ctx, false)))

            // /antixray mode <1|2>
            .then(Commands.m_82127_("mode")
                .then(Commands.m_82129_("mode", IntegerArgumentType.integer(1, 2))
                    .executes(AntiXrayCommand::executeMode)))

            // /antixray debug <true|false>
            .then(Commands.m_82127_("debug")
                .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                    .executes(AntiXrayCommand::executeDebug)))

            // /antixray radius <blocks>
            .then(Commands.m_82127_("radius")
                .then(Commands.m_82129_("blocks", IntegerArgumentType.integer(1, 5))
                    .executes(AntiXrayCommand::executeRadius)))

            // /antixray reload
            .then(Commands.m_82127_("reload")
                .executes(AntiXrayCommand::executeReload))
        );
    }

    // ─── /antixray status ─────────────────────────────────────────────────────

    private static int executeStatus(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // cfg is read once, and each status line captures it in its supplier, so all lines
        // describe the same config object.
        AntiXrayConfig cfg = AntiXrayConfig.get();

        source.m_288197_(() -> Component.m_237113_("§6§l=== GrimForge Anti-XRay Status ==="), false);
        source.m_288197_(() -> Component.m_237113_("§7Aktiv: " + (cfg.enabled ? "§a✓ Ja" : "§c✗ Nein")), false);
        source.m_288197_(() -> Component.m_237113_("§7Modus: §e" + cfg.engineMode + " §7(" + (cfg.engineMode == 1 ? "Obfuscation" : "Honeypot") + ")"), false);
        source.m_288197_(() -> Component.m_237113_("§7Update-Radius: §e" + cfg.updateRadius + " Blöcke"), false);
        source.m_288197_(() -> Component.m_237113_("§7Max Höhe: §e" + cfg.maxBlockHeight), false);
        source.m_288197_(() -> Component.m_237113_("§7Lava verdeckt: " + (cfg.lavaObscures ? "§aJa" : "§cNein")), false);
        source.m_288197_(() -> Component.m_237113_("§7Debug-Logging: " + (cfg.debugLogging ? "§aAktiv" : "§7Aus")), false);
        // Shows how many entries hiddenBlocks holds, not which blocks they are.
        source.m_288197_(() -> Component.m_237113_("§7Versteckte Blöcke: §e" + cfg.hiddenBlocks.size()), false);

        return 1;
    }

    // ─── /antixray enable|disable ─────────────────────────────────────────────

    private static int executeToggle(CommandContext<CommandSourceStack> ctx, boolean enable) {
        AntiXrayConfig cfg = AntiXrayConfig.get();
        // The flag is set in memory before save(), so the file holds the new state. Per the
        // message below, players who are already online only get the effect after they rejoin.
        cfg.enabled = enable;
        AntiXrayConfig.save();

        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "§a[GrimForge] Anti-XRay " + (enable ? "§aaktiviert" : "§cdeaktiviert") + "§a!"
        ), true);

        // The rejoin hint appears only on enable. Disabling prints just the confirmation.
        if (enable) {
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§7Spieler müssen §erejoinen§7, damit Anti-XRay für sie aktiv wird!"
            ), false);
        }

        return 1;
    }

    // ─── /antixray mode <1|2> ─────────────────────────────────────────────────

    private static int executeMode(CommandContext<CommandSourceStack> ctx) {
        int mode = IntegerArgumentType.getInteger(ctx, "mode");
        AntiXrayConfig cfg = AntiXrayConfig.get();
        // Thanks to the argument bounds, mode is always 1 or 2 here, so the two-way modeName
        // choice covers every value that can reach this line.
        cfg.engineMode = mode;
        AntiXrayConfig.save();

        String modeName = mode == 1 ? "Obfuscation (versteckt Erze)" : "Honeypot (Fake-Erz Fallen)";
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "§a[GrimForge] Anti-XRay Modus auf §e" + mode + " §7(" + modeName + ") §agesetzt!"
        ), true);

        return 1;
    }

    // ─── /antixray debug <bool> ───────────────────────────────────────────────

    private static int executeDebug(CommandContext<CommandSourceStack> ctx) {
        boolean debug = BoolArgumentType.getBool(ctx, "enabled");
        AntiXrayConfig cfg = AntiXrayConfig.get();
        // Like the other setters, this writes one field and persists the whole config through
        // save().
        cfg.debugLogging = debug;
        AntiXrayConfig.save();

        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "§a[GrimForge] Debug-Logging " + (debug ? "§aaktiviert" : "§cdeaktiviert") + "§a!"
        ), true);

        if (debug) {
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§7Du wirst jetzt detaillierte Logs für jeden obfuscierten Chunk sehen."
            ), false);
        }

        return 1;
    }

    // ─── /antixray radius <blocks> ────────────────────────────────────────────

    private static int executeRadius(CommandContext<CommandSourceStack> ctx) {
        int radius = IntegerArgumentType.getInteger(ctx, "blocks");
        AntiXrayConfig cfg = AntiXrayConfig.get();
        // The stored radius is between 1 and 5. For example, "/antixray radius 3" stores 3 and
        // prints a 3-block explanation.
        cfg.updateRadius = radius;
        AntiXrayConfig.save();

        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "§a[GrimForge] Update-Radius auf §e" + radius + " Blöcke §agesetzt!"
        ), true);

        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "§7Erze werden in einem " + radius + "-Block-Radius aufgedeckt, wenn daneben abgebaut wird."
        ), false);

        return 1;
    }

    // ─── /antixray reload ─────────────────────────────────────────────────────

    private static int executeReload(CommandContext<CommandSourceStack> ctx) {
        // The config is reloaded before anything is reported, so a failed or partial reload still
        // prints the success line first.
        AntiXrayConfig.load();
        
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "§a[GrimForge] Anti-XRay Konfiguration neu geladen!"
        ), true);

        // cfg is fetched after load(), so the summary line shows the values that were just loaded.
        AntiXrayConfig cfg = AntiXrayConfig.get();
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "§7Status: " + (cfg.enabled ? "§aAktiv" : "§cInaktiv") + " §7| Modus: §e" + cfg.engineMode
        ), false);

        return 1;
    }
}
