/*
 * Registers the safezone admin command tree, whose set, remove, clear and list branches hand off
 * to SafeZoneManager's static add, remove, clear and read methods, so all saving to disk happens
 * in the manager and not here. The set branch reads the caller's position through createSafeZone,
 * while remove completes names from the live zone collection. Each branch returns 1 on success;
 * only remove can return 0, when no zone has the given name.
 */
package ac.grimforge.anticheat.safezone;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Admin-Befehl zur Steuerung von SafeZones.
 */
public class SafeZoneCommand {

    /**
     * Offers each stored zone's name in the casing it was created with; removal lowercases the
     * typed name anyway, so a differently cased entry still matches.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_ZONES = (ctx, builder) -> {
        return SharedSuggestionProvider.m_82981_(
            SafeZoneManager.getSafeZones().stream().map(z -> z.name),
            builder
        );
    };

    /**
     * Every branch hangs below the single requires check, so a source that fails it gets none of
     * the subcommands.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("safezone")
                .requires(src -> src.m_6761_(2)) // OP Level 2+
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(5, 50000))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    int radius = IntegerArgumentType.getInteger(ctx, "radius");
                                    // Without a name argument the zone is called spawn; because
                                    // zones are keyed by lowercased name, repeating this replaces
                                    // the earlier spawn zone instead of adding a second one.
                                    return createSafeZone(ctx.getSource(), player, "spawn", radius);
                                })
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            int radius = IntegerArgumentType.getInteger(ctx, "radius");
                                            String name = StringArgumentType.getString(ctx, "name");
                                            return createSafeZone(ctx.getSource(), player, name, radius);
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests(SUGGEST_ZONES)
                                .executes(ctx -> {
                                    String name = StringArgumentType.getString(ctx, "name");
                                    // The lookup ignores case since the manager lowercases the
                                    // key, so typing Spawn removes a zone stored under spawn.
                                    boolean removed = SafeZoneManager.removeSafeZone(name);
                                    if (removed) {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[SafeZone] §fDie SafeZone §e" + name + " §fwurde erfolgreich gelöscht!"), true);
                                        return 1;
                                    } else {
                                        ctx.getSource().m_81352_(Component.m_237113_("§c[SafeZone] Keine SafeZone mit dem Namen §e" + name + " §cgefunden!"));
                                        // Returning 0 marks the command as failed in the
                                        // dispatcher's result.
                                        return 0;
                                    }
                                })
                        )
                )
                .then(Commands.m_82127_("clear")
                        .executes(ctx -> {
                            // Wipes every zone and writes the now empty map to disk straight away,
                            // with no confirmation step.
                            SafeZoneManager.clearSafeZones();
                            ctx.getSource().m_288197_(() -> Component.m_237113_("§a[SafeZone] §fAlle SafeZones wurden gelöscht!"), true);
                            return 1;
                        })
                )
                .then(Commands.m_82127_("list")
                        .executes(ctx -> {
                            Collection<SafeZoneManager.SafeZone> zones = SafeZoneManager.getSafeZones();
                            // An empty list still counts as success and prints one line instead of
                            // the framed listing.
                            if (zones.isEmpty()) {
                                ctx.getSource().m_288197_(() -> Component.m_237113_("§7[SafeZone] Es sind aktuell keine SafeZones eingerichtet."), false);
                                return 1;
                            }
                            ctx.getSource().m_288197_(() -> Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7e\u00a7lSAFEZONES \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"), false);
                            // Iterates a live view of a concurrent map, so zones added or removed
                            // meanwhile may or may not show up, but the loop does not throw.
                            for (SafeZoneManager.SafeZone z : zones) {
                                ctx.getSource().m_288197_(() -> Component.m_237113_(
                                    "§e✦ §a" + z.name + " §7| §bRadius: §e" + z.radius + "m §7| §bMitte: §f[" + 
                                    z.centerX + ", " + z.centerY + ", " + z.centerZ + "] §7(" + z.dimension + ")"
                                ), false);
                            }
                            ctx.getSource().m_288197_(() -> Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"), false);
                            return 1;
                        })
                )
        );
    }

    /**
     * Rounds the player's coordinates to whole blocks with Math.round, so 10.5 becomes 11 and
     * -10.5 becomes -10, and stores the dimension key as the string that SafeZone.contains later
     * compares against. The y value is stored and listed but plays no part in containment. Saving
     * happens inside addSafeZone, so the success message is sent even when the file write failed
     * and was only logged.
     */
    private static int createSafeZone(CommandSourceStack source, ServerPlayer player, String name, int radius) {
        String dim = player.m_9236_().m_46472_().m_135782_().toString();
        int x = (int) Math.round(player.m_20185_());
        int y = (int) Math.round(player.m_20186_());
        int z = (int) Math.round(player.m_20189_());

        SafeZoneManager.SafeZone zone = new SafeZoneManager.SafeZone(name, dim, x, y, z, radius);
        SafeZoneManager.addSafeZone(zone);

        source.m_288197_(() -> Component.m_237113_(
            "§a§l[SafeZone] §aErfolgreich erstellt! §7Zone §e" + name + " §7mit Radius §b" + radius + " Blöcken §7an Position §f[" + 
            x + ", " + y + ", " + z + "] §7aktiviert."
        ), true);
        return 1;
    }
}
