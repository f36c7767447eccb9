/*
 * Registers operator commands that read and change settings held by the GrimConfig singleton: the
 * mob limit per chunk, the friendly and creature spawn percentages, the clan size limit, the
 * combat and endzone toggles, the server name, and a config reload. register builds one command
 * tree under four aliases through registerConfigCommand and adds a separate spawnrate root. Each
 * node that executes ends in one of the show or set handlers at the bottom, or in CombatCommand
 * and EndzoneCommand. Show handlers read GrimConfig.get() and send messages. Set handlers call a
 * setter first, then confirm, and return the affected number as the command result.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.config.GrimConfig;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Holds only static methods and no fields, so every value these commands change is kept in
 * GrimConfig, not here.
 */
public class GrimConfigCommand {

    /**
     * Call once per dispatcher. Each alias root and the spawnrate root has its own requires check
     * using m_6761_(4), so changing the gate means editing both calls. The spawnrate root below
     * repeats the spawnrate branch of the alias tree with the same handlers and ranges: 0-100 for
     * the chunk count and 0-500 for the percentages. So "/spawnrate 20" and "/grim spawnrate 20"
     * store the same value.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Register the same command tree under several names
        registerConfigCommand(dispatcher, "grim");
        // Only the "grim" call adds the nested config branch inside registerConfigCommand. The
        // other three aliases get the flat tree alone, so "/grimconfig reload" works but
        // "/grimconfig config reload" does not parse.
        registerConfigCommand(dispatcher, "grimconfig");
        registerConfigCommand(dispatcher, "config");
        registerConfigCommand(dispatcher, "heroattack");

        // Top-level shortcut for spawnrate settings
        dispatcher.register(Commands.m_82127_("spawnrate")
            .requires(source -> source.m_6761_(4))
            .executes(GrimConfigCommand::showSpawnRate)
            // /spawnrate chunk [0-100] – same as grim config spawnrate
            .then(Commands.m_82127_("chunk")
                .executes(GrimConfigCommand::showSpawnRate)
                .then(Commands.m_82129_("anzahl", IntegerArgumentType.integer(0, 100))
                    .executes(ctx -> setSpawnRate(ctx, IntegerArgumentType.getInteger(ctx, "anzahl")))))
            // /spawnrate friendly [0-500] – same as grim config spawnrate friendly
            .then(Commands.m_82127_("friendly")
                .executes(GrimConfigCommand::showFriendlyRate)
                .then(Commands.m_82129_("prozent", IntegerArgumentType.integer(0, 500))
                    .executes(ctx -> setFriendlyRate(ctx, IntegerArgumentType.getInteger(ctx, "prozent")))))
            // /spawnrate creature [0-500] – same as grim config spawnrate creature
            .then(Commands.m_82127_("creature")
                .executes(GrimConfigCommand::showCreatureRate)
                .then(Commands.m_82129_("prozent", IntegerArgumentType.integer(0, 500))
                    .executes(ctx -> setCreatureRate(ctx, IntegerArgumentType.getInteger(ctx, "prozent")))))
            // /spawnrate [0-100] – shorthand for chunk max mobs
            .then(Commands.m_82129_("anzahl", IntegerArgumentType.integer(0, 100))
                .executes(ctx -> setSpawnRate(ctx, IntegerArgumentType.getInteger(ctx, "anzahl"))))
        );
    }

    /**
     * Builds and registers one root named by commandLiteral. The argument ranges declared here are
     * the only bounds applied before values reach the GrimConfig setters, because the handlers
     * pass them through unchanged. For example, "/grim clan 0" fails to parse because max starts
     * at 1, and no handler runs.
     */
    private static void registerConfigCommand(CommandDispatcher<CommandSourceStack> dispatcher, String commandLiteral) {
        // Literal siblings such as chunk next to the anzahl integer do not clash, because "chunk"
        // cannot parse as an integer. Under clan, the limit and size literals and a bare number
        // all reach setClanLimit, so "/config clan size 8" and "/config clan 8" have the same
        // effect.
        LiteralArgumentBuilder<CommandSourceStack> node = Commands.m_82127_(commandLiteral)
            .requires(source -> source.m_6761_(4))
            
            // Reload the config file
            .then(Commands.m_82127_("reload")
                .executes(GrimConfigCommand::reloadConfig))
                
            // Spawnrate Sub-command
            .then(Commands.m_82127_("spawnrate")
                .executes(GrimConfigCommand::showSpawnRate)
                // spawnrate chunk [anzahl]
                .then(Commands.m_82127_("chunk")
                    .executes(GrimConfigCommand::showSpawnRate)
                    .then(Commands.m_82129_("anzahl", IntegerArgumentType.integer(0, 100))
                        .executes(ctx -> setSpawnRate(ctx, IntegerArgumentType.getInteger(ctx, "anzahl")))))
                // spawnrate [anzahl] as shorthand for chunk
                .then(Commands.m_82129_("anzahl", IntegerArgumentType.integer(0, 100))
                    .executes(ctx -> setSpawnRate(ctx, IntegerArgumentType.getInteger(ctx, "anzahl"))))
                // friendly [prozent]
                .then(Commands.m_82127_("friendly")
                    .executes(GrimConfigCommand::showFriendlyRate)
                    .then(Commands.m_82129_("prozent", IntegerArgumentType.integer(0, 500))
                        .executes(ctx -> setFriendlyRate(ctx, IntegerArgumentType.getInteger(ctx, "prozent")))))
                // creature [prozent]
                .then(Commands.m_82127_("creature")
                    .executes(GrimConfigCommand::showCreatureRate)
                    .then(Commands.m_82129_("prozent", IntegerArgumentType.integer(0, 500))
                        .executes(ctx -> setCreatureRate(ctx, IntegerArgumentType.getInteger(ctx, "prozent"))))))
                
            // Combat Sub-command
            .then(Commands.m_82127_("combat")
                .then(Commands.m_82127_("on").executes(ctx -> CombatCommand.setCombatEnabled(ctx, true)))
                .then(Commands.m_82127_("off").executes(ctx -> CombatCommand.setCombatEnabled(ctx, false))))
                
            // Endzone Sub-command
            .then(Commands.m_82127_("endzone")
                .then(Commands.m_82127_("on").executes(ctx -> EndzoneCommand.setEndzone(ctx, true)))
                .then(Commands.m_82127_("off").executes(ctx -> EndzoneCommand.setEndzone(ctx, false))))

            // Clan configuration sub-command
            .then(Commands.m_82127_("clan")
                .executes(GrimConfigCommand::showClanConfig)
                .then(Commands.m_82127_("limit")
                    .then(Commands.m_82129_("max", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> setClanLimit(ctx, IntegerArgumentType.getInteger(ctx, "max")))))
                .then(Commands.m_82127_("size")
                    .then(Commands.m_82129_("max", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> setClanLimit(ctx, IntegerArgumentType.getInteger(ctx, "max")))))
                .then(Commands.m_82129_("max", IntegerArgumentType.integer(1, 100))
                    .executes(ctx -> setClanLimit(ctx, IntegerArgumentType.getInteger(ctx, "max")))))

            // Set Server Name handler
            .then(Commands.m_82127_("setname")
                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                    .executes(ctx -> {
                        // greedyString takes the rest of the input, spaces included. For "/grim
                        // setname Grim Forge Server", newName is "Grim Forge Server". The text
                        // goes straight to setServerName and is echoed back in the confirmation.
                        String newName = StringArgumentType.getString(ctx, "name");
                        GrimConfig.get().setServerName(newName);
                        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Config] §fProjektname geändert auf: §e" + newName), true);
                        return 1;
                    })))

            // Ausführliche Info
            .then(Commands.m_82127_("info")
                .executes(GrimConfigCommand::showInfo));
        
        // For /grim, also offer the settings under a nested 'config' subcommand
        if (commandLiteral.equals("grim")) {
            // then() adds children to the existing builder, so its return value can be dropped.
            // This must happen before dispatcher.register(node), which builds the node from the
            // builder as it stands at that moment. The nested copy has every branch above except
            // setname and uses the same handlers, so "/grim config clan 8" equals "/grim clan 8".
            // The hint lines in showClanConfig and showSpawnRate name this nested form.
            node.then(Commands.m_82127_("config")
                    .then(Commands.m_82127_("reload")
                        .executes(GrimConfigCommand::reloadConfig))
                    .then(Commands.m_82127_("combat")
                        .then(Commands.m_82127_("on").executes(ctx -> CombatCommand.setCombatEnabled(ctx, true)))
                        .then(Commands.m_82127_("off").executes(ctx -> CombatCommand.setCombatEnabled(ctx, false))))
                    .then(Commands.m_82127_("endzone")
                        .then(Commands.m_82127_("on").executes(ctx -> EndzoneCommand.setEndzone(ctx, true)))
                        .then(Commands.m_82127_("off").executes(ctx -> EndzoneCommand.setEndzone(ctx, false))))
                    .then(Commands.m_82127_("clan")
                        .executes(GrimConfigCommand::showClanConfig)
                        .then(Commands.m_82127_("limit")
                            .then(Commands.m_82129_("max", IntegerArgumentType.integer(1, 100))
                                .executes(ctx -> setClanLimit(ctx, IntegerArgumentType.getInteger(ctx, "max")))))
                        .then(Commands.m_82127_("size")
                            .then(Commands.m_82129_("max", IntegerArgumentType.integer(1, 100))
                                .executes(ctx -> setClanLimit(ctx, IntegerArgumentType.getInteger(ctx, "max")))))
                        .then(Commands.m_82129_("max", IntegerArgumentType.integer(1, 100))
                            .executes(ctx -> setClanLimit(ctx, IntegerArgumentType.getInteger(ctx, "max")))))
                    .then(Commands.m_82127_("spawnrate")
                        .executes(GrimConfigCommand::showSpawnRate)
                        .then(Commands.m_82127_("chunk")
                            .executes(GrimConfigCommand::showSpawnRate)
                            .then(Commands.m_82129_("anzahl", IntegerArgumentType.integer(0, 100))
                                .executes(ctx -> setSpawnRate(ctx, IntegerArgumentType.getInteger(ctx, "anzahl")))))
                        .then(Commands.m_82129_("anzahl", IntegerArgumentType.integer(0, 100))
                            .executes(ctx -> setSpawnRate(ctx, IntegerArgumentType.getInteger(ctx, "anzahl"))))
                        .then(Commands.m_82127_("friendly")
                            .executes(GrimConfigCommand::showFriendlyRate)
                            .then(Commands.m_82129_("prozent", IntegerArgumentType.integer(0, 500))
                                .executes(ctx -> setFriendlyRate(ctx, IntegerArgumentType.getInteger(ctx, "prozent")))))
                        .then(Commands.m_82127_("creature")
                            .executes(GrimConfigCommand::showCreatureRate)
                            .then(Commands.m_82129_("prozent", IntegerArgumentType.integer(0, 500))
                                .executes(ctx -> setCreatureRate(ctx, IntegerArgumentType.getInteger(ctx, "prozent"))))))
                    .then(Commands.m_82127_("info")
                        .executes(GrimConfigCommand::showInfo)));
        }

        // Any change to node after this call would not reach the dispatcher, because registration
        // has already built the node tree.
        dispatcher.register(node);
    }

    /**
     * The confirmation is sent only after GrimConfig.reload() returns, so it appears only if the
     * reload finishes without throwing. The fixed result of 1 does not depend on what was loaded.
     */
    private static int reloadConfig(CommandContext<CommandSourceStack> ctx) {
        GrimConfig.reload();
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Config] §fDie Konfigurationsdatei (§egrimforge.json§f) wurde erfolgreich neu geladen!"), true);
        return 1;
    }

    /**
     * Reads one GrimConfig reference and prints one line per setting between two rule lines. It
     * changes nothing and always returns 1, unlike the other show handlers, which return the value
     * they report.
     */
    private static int showInfo(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        GrimConfig cfg = GrimConfig.get();
        
        source.m_288197_(() -> Component.m_237113_("§6§l━━━━━━━━━━━━ §e§lCONFIG INFO §6§l━━━━━━━━━━━━"), false);
        source.m_288197_(() -> Component.m_237113_("§e✦ Server Name: §f" + cfg.getServerName()), false);
        source.m_288197_(() -> Component.m_237113_("§e✦ Chat Prefix: §f" + cfg.getServerPrefix()), false);
        source.m_288197_(() -> Component.m_237113_("§e✦ Clan Limit: §b" + cfg.getMaxClanMembers() + " Spieler pro Clan"), false);
        source.m_288197_(() -> Component.m_237113_("§e✦ Endzone Modus: §f" + (cfg.isEndzoneActive() ? "§4§lAKTIV (FFA)" : "§aDeaktiviert")), false);
        source.m_288197_(() -> Component.m_237113_("§e✦ Combat System: §f" + (cfg.isCombatEnabled() ? "§aAktiv" : "§cDeaktiviert")), false);
        // A chunk limit of zero or below prints as "Unbegrenzt", the same test setSpawnRate uses.
        // For example, 0 prints "Unbegrenzt" and 25 prints "25 pro Chunk".
        source.m_288197_(() -> Component.m_237113_("§e✦ Spawnrate: §f" + (cfg.getMaxMobsPerChunk() <= 0 ? "Unbegrenzt" : cfg.getMaxMobsPerChunk() + " pro Chunk")), false);
        source.m_288197_(() -> Component.m_237113_("§e✦ Friendly Spawn: §f" + cfg.getFriendlySpawnMultiplier() + "%"), false);
        source.m_288197_(() -> Component.m_237113_("§e✦ Creature Spawn: §f" + cfg.getCreatureSpawnMultiplier() + "%"), false);
        // The webhook line shows only on or off: an empty URL reads as deactivated and any other
        // text as active. The URL itself is never printed.
        source.m_288197_(() -> Component.m_237113_("§e✦ Webhook: §f" + (cfg.getWebhookUrl().isEmpty() ? "§cDeaktiviert" : "§aAktiv")), false);
        source.m_288197_(() -> Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"), false);
        return 1;
    }
    
    /**
     * Returns the current limit as the command result, so a limit of 5 yields 5. The "(Standard:
     * 5)" text is fixed in the message and is not read from the config.
     */
    private static int showClanConfig(CommandContext<CommandSourceStack> ctx) {
        int max = GrimConfig.get().getMaxClanMembers();
        ctx.getSource().m_288197_(() -> Component.m_237113_("§6§l[Clans Config] §fAktuelles Clan-Mitgliederlimit: §b§l" + max + " Spieler pro Clan §7(Standard: 5)"), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("§7Ändern mit: §e/grim config clan <1-100>"), false);
        return max;
    }
    
    /**
     * Every registration limits max to 1-100 through the argument type, so no check is needed
     * here. The setter runs before the message, so the confirmation shows the stored value. Like
     * the other setters, it passes true to m_288197_, while the show handlers pass false.
     */
    private static int setClanLimit(CommandContext<CommandSourceStack> ctx, int max) {
        GrimConfig.get().setMaxClanMembers(max);
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Clans Config] §fClan-Mitgliederlimit erfolgreich auf §b§l" + max + " Spieler §fgesetzt und gespeichert!"), true);
        return max;
    }
    
    /**
     * Copies the three values into locals before building any message, so all lines come from one
     * reading. The result is the chunk limit, so an unlimited setting of 0 yields 0. The help
     * lines always name the /grim config paths, even when the command came from /spawnrate or
     * another alias.
     */
    private static int showSpawnRate(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        int current = GrimConfig.get().getMaxMobsPerChunk();
        int friendly  = GrimConfig.get().getFriendlySpawnMultiplier();
        int creature  = GrimConfig.get().getCreatureSpawnMultiplier();
        
        source.m_288197_(() -> Component.m_237113_("§6§l━━━━━━━━━ §e§lSPAWNRATE CONFIG §6§l━━━━━━━━━"), false);
        // Uses the same rule as showInfo: a stored value of 0 or below shows "Unbegrenzt" instead
        // of a number.
        source.m_288197_(() -> Component.m_237113_("§e✦ Max Mobs/Chunk: §f" + (current <= 0 ? "Unbegrenzt" : current)), false);
        source.m_288197_(() -> Component.m_237113_("§e✦ Friendly (Tiere): §b" + friendly + "% §7(100% = Normal)"), false);
        source.m_288197_(() -> Component.m_237113_("§e✦ Creature (Monster): §c" + creature + "% §7(100% = Normal)"), false);
        source.m_288197_(() -> Component.m_237113_(""), false);
        source.m_288197_(() -> Component.m_237113_("§7Befehle:"), false);
        source.m_288197_(() -> Component.m_237113_("§e/grim config spawnrate <0-100> §7- Max Mobs pro Chunk"), false);
        source.m_288197_(() -> Component.m_237113_("§e/grim config spawnrate friendly <0-500> §7- Tier-Spawnrate %"), false);
        source.m_288197_(() -> Component.m_237113_("§e/grim config spawnrate creature <0-500> §7- Monster-Spawnrate %"), false);
        source.m_288197_(() -> Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"), false);
        return current;
    }
    
    /**
     * Every registered argument limits amount to 0-100, so in practice the unlimited branch runs
     * only for 0. The <= test would also catch a negative amount if a caller passed one. The value
     * is stored before either message is chosen, and it is returned as the result.
     */
    private static int setSpawnRate(CommandContext<CommandSourceStack> ctx, int amount) {
        CommandSourceStack source = ctx.getSource();
        GrimConfig.get().setMaxMobsPerChunk(amount);
        
        if (amount <= 0) {
            source.m_288197_(() -> Component.m_237113_("§a[GrimForge] §fMob-Spawnrate pro Chunk wurde auf §eUnbegrenzt §fgesetzt und dauerhaft in der Config gespeichert!"), true);
        } else {
            source.m_288197_(() -> Component.m_237113_("§a[GrimForge] §fMob-Spawnrate pro Chunk wurde auf §e" + amount + " Mobs pro Chunk §fgesetzt und dauerhaft in der Config gespeichert!"), true);
        }
        return amount;
    }

    /**
     * Returns the stored percentage as the result. The message gives the scale in its own words:
     * 100 is normal, 200 double, 50 half.
     */
    private static int showFriendlyRate(CommandContext<CommandSourceStack> ctx) {
        int pct = GrimConfig.get().getFriendlySpawnMultiplier();
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[GrimForge] §fFriendly Mob Spawnrate: §b" + pct + "% §7(100% = Normal, 200% = Doppelt, 50% = Halb)"), false);
        return pct;
    }

    /**
     * pct arrives limited to 0-500 by the argument type. It is stored unchanged, confirmed and
     * returned, so "/spawnrate friendly 150" yields 150.
     */
    private static int setFriendlyRate(CommandContext<CommandSourceStack> ctx, int pct) {
        GrimConfig.get().setFriendlySpawnMultiplier(pct);
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[GrimForge] §fFriendly Mob Spawnrate auf §b" + pct + "% §fgesetzt! §7(Tiere: Kühe, Schafe, Schweine...)"), true);
        return pct;
    }

    /**
     * Mirrors showFriendlyRate for the creature multiplier: one read, one message with the same
     * scale, and the percentage as the result.
     */
    private static int showCreatureRate(CommandContext<CommandSourceStack> ctx) {
        int pct = GrimConfig.get().getCreatureSpawnMultiplier();
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[GrimForge] §fCreature/Monster Spawnrate: §c" + pct + "% §7(100% = Normal, 200% = Doppelt, 50% = Halb)"), false);
        return pct;
    }

    /**
     * Same flow as setFriendlyRate, with the same 0-500 bound, but it writes
     * setCreatureSpawnMultiplier. The value is stored before the confirmation and returned
     * unchanged.
     */
    private static int setCreatureRate(CommandContext<CommandSourceStack> ctx, int pct) {
        GrimConfig.get().setCreatureSpawnMultiplier(pct);
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[GrimForge] §fCreature/Monster Spawnrate auf §c" + pct + "% §fgesetzt! §7(Zombies, Skelette, Creeper...)"), true);
        return pct;
    }
}
