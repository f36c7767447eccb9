/*
 * Registers an operator-only chat command under two labels. The command lists, reloads, creates,
 * edits and deletes custom ranks held by RankManager, and it assigns those ranks to players. Each
 * executor reads its Brigadier arguments, hands the state change to RankManager, then reports back
 * to the sender with formatted text. Assigning a rank first looks for the named player among those
 * online; failing that, it resolves a UUID through PlayerDataStore and then the server profile
 * cache so the rank can be stored by UUID. Editing and reloading change rank data that online
 * players already carry, so both end by saving or loading and then reapplying ranks to everyone
 * online.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.data.PlayerDataStore;
import ac.grimforge.anticheat.rank.RankManager;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Holds only static state and methods; register must be called with the server's dispatcher before
 * any of the executors can run.
 */
public class RankCommand {

    // Suggestion Provider für bestehende Ränge
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_RANKS = (ctx, builder) -> {
        // The list is rebuilt on every completion request from the ranks RankManager currently
        // holds, so created or deleted ranks show up without registering again; clear and remove
        // are appended after the ids as extra choices.
        List<String> rankNames = new ArrayList<>();
        for (RankManager.CustomRank r : RankManager.getAllRanks()) {
            rankNames.add(r.id);
        }
        rankNames.add("clear");
        rankNames.add("remove");
        return SharedSuggestionProvider.m_82970_(rankNames, builder);
    };

    // Suggestion Provider für Online-Spieler
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_PLAYERS = (ctx, builder) -> {
        // Without a running server there is no player list to read, so the builder is returned
        // empty instead of failing the completion request.
        if (ctx.getSource().m_81377_() != null) {
            return SharedSuggestionProvider.m_82981_(
                    ctx.getSource().m_81377_().m_6846_().m_11314_().stream().map(p -> p.m_36316_().getName()),
                    builder
            );
        }
        return builder.buildFuture();
    };

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The same tree is registered once per label, so both labels behave identically and any
        // change to the tree applies to both.
        for (String label : List.of("rank", "rang")) {
            // The permission check at the root (level 4) gates every branch below it, including
            // the shorthand form. Brigadier prefers a matching literal over an argument, so a
            // player named list, reload, create, edit, delete or set can only be targeted through
            // the set form. Integer arguments are limited to 1 to 100, so out-of-range priorities
            // are rejected during parsing and never reach the executors.
            dispatcher.register(Commands.m_82127_(label)
                    .requires(source -> source.m_6761_(4))

                    // --- Dynamische Rang-Übersicht ---
                    .then(Commands.m_82127_("list")
                            .executes(RankCommand::executeListRanks))

                    // --- Ränge neu laden ---
                    .then(Commands.m_82127_("reload")
                            .executes(RankCommand::executeReload))

                    // --- Dynamischer Rang-Manager: Erstellen ---
                    .then(Commands.m_82127_("create")
                            .then(Commands.m_82129_("id", StringArgumentType.word())
                                    .then(Commands.m_82129_("displayName", StringArgumentType.word())
                                            .then(Commands.m_82129_("prefix", StringArgumentType.string())
                                                    .then(Commands.m_82129_("color", StringArgumentType.string())
                                                            .then(Commands.m_82129_("priority", IntegerArgumentType.integer(1, 100))
                                                                    .executes(RankCommand::executeCreateRank)))))))

                    // --- Dynamischer Rang-Manager: Bearbeiten ---
                    .then(Commands.m_82127_("edit")
                            .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(SUGGEST_RANKS)
                                    .then(Commands.m_82127_("prefix")
                                            .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                                    .executes(ctx -> executeEdit(ctx, "prefix"))))
                                    .then(Commands.m_82127_("color")
                                            .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                                    .executes(ctx -> executeEdit(ctx, "color"))))
                                    .then(Commands.m_82127_("priority")
                                            .then(Commands.m_82129_("value", IntegerArgumentType.integer(1, 100))
                                                    .executes(ctx -> executeEdit(ctx, "priority"))))
                                    .then(Commands.m_82127_("name")
                                            .then(Commands.m_82129_("value", StringArgumentType.word())
                                                    .executes(ctx -> executeEdit(ctx, "name"))))))

                    // --- Dynamischer Rang-Manager: Löschen ---
                    .then(Commands.m_82127_("delete")
                            .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(SUGGEST_RANKS)
                                    .executes(RankCommand::executeDeleteRank)))

                    // --- Setze Rang eines Spielers ---
                    // /rank set <spieler> <rang>
                    .then(Commands.m_82127_("set")
                            .then(Commands.m_82129_("player", StringArgumentType.word()).suggests(SUGGEST_PLAYERS)
                                    .then(Commands.m_82129_("rank", StringArgumentType.word()).suggests(SUGGEST_RANKS)
                                            .executes(RankCommand::executeSetRank))))
                    // Kurzform: /rank <spieler> <rang>
                    .then(Commands.m_82129_("player", StringArgumentType.word()).suggests(SUGGEST_PLAYERS)
                            .then(Commands.m_82129_("rank", StringArgumentType.word()).suggests(SUGGEST_RANKS)
                                    .executes(RankCommand::executeSetRank)))
            );
        }
    }

    /**
     * The set form and the shorthand both name their arguments player and rank, so this one method
     * serves both. It returns 1 on success and 0 only when an offline name cannot be resolved to a
     * UUID.
     */
    private static int executeSetRank(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        String playerName = StringArgumentType.getString(ctx, "player");
        String rankInput = StringArgumentType.getString(ctx, "rank");
        // The rank is resolved before the player so both branches below work with the same rank
        // id. A result whose id is SPIELER is treated throughout as removing a rank rather than
        // assigning one.
        RankManager.CustomRank rank = RankManager.getRank(rankInput);

        // Versuche zuerst Online-Spieler
        ServerPlayer onlinePlayer = null;
        // Only an exact online lookup by name is tried here; a null result, or no server at all,
        // sends control to the offline branch.
        if (source.m_81377_() != null) {
            onlinePlayer = source.m_81377_().m_6846_().m_11255_(playerName);
        }

        if (onlinePlayer != null) {
            // Spieler ist online — sofort setzen
            RankManager.setPlayerRank(onlinePlayer, rank.id);
            // The name is read from the player's profile rather than from the typed argument, so
            // the messages show the profile's spelling.
            String targetName = onlinePlayer.m_36316_().getName();

            // For example, setting a player to SPIELER sends the sender a removal notice and the
            // player a framed message with no sound. Any other rank also plays a sound to that
            // player alone.
            if (rank.id.equals("SPIELER")) {
                source.m_288197_(() -> Component.m_237113_("§a[GrimForge] §fDer Rang von §e" + targetName + " §fwurde entfernt (jetzt normaler Spieler)!"), true);
                onlinePlayer.m_213846_(Component.m_237113_("\n\u00a79\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n\u00a7a[GrimForge] \u00a7fDein Rang wurde entfernt.\n\u00a79\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"));
            } else {
                source.m_288197_(() -> Component.m_237113_("§a[GrimForge] §fDem Spieler §e" + targetName + " §fwurde der Rang " + rank.prefix + rank.displayName + " §fzugewiesen!"), true);
                onlinePlayer.m_213846_(Component.m_237113_("\n\u00a79\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n\u00a7a[GrimForge] \u00a7fDein Rang wurde auf " + rank.prefix + rank.displayName + " \u00a7fge\u00e4ndert!\n\u00a79\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"));
                onlinePlayer.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        } else {
            // Spieler ist OFFLINE — puffern
            UUID offlineUuid = resolveOfflineUuid(source, playerName);
            // A null UUID means neither the player data store nor the profile cache produced one
            // for this name. In that case nothing is stored and the command fails with 0.
            if (offlineUuid == null) {
                source.m_81352_(Component.m_237113_("§cSpieler §e" + playerName + " §cwurde nie auf diesem Server gesehen und kann nicht gefunden werden!"));
                return 0;
            }

            // The rank is stored by UUID because there is no player object to update; the message
            // below tells the sender that the rank takes effect at the next login.
            RankManager.setPlayerRankByUuid(offlineUuid, rank.id);

            if (rank.id.equals("SPIELER")) {
                source.m_288197_(() -> Component.m_237113_("§a[GrimForge] §fDer Rang von §e" + playerName + " §7(offline) §fwurde entfernt!"), true);
            } else {
                source.m_288197_(() -> Component.m_237113_("§a[GrimForge] §fDem Spieler §e" + playerName + " §7(offline) §fwurde der Rang " + rank.prefix + rank.displayName + " §fzugewiesen! Wird beim nächsten Login aktiv."), true);
            }
        }

        return 1;
    }

    /**
     * The header, one line per rank and the footer go only to the sender; the false flag keeps
     * this listing out of the operator broadcast.
     */
    private static int executeListRanks(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        source.m_288197_(() -> Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7e\u00a7lREGISTRIERTE R\u00c4NGE \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"), false);
        for (RankManager.CustomRank r : RankManager.getAllRanks()) {
            // An empty prefix is shown as a grey placeholder so that column never appears blank,
            // and the display name is printed in the rank's own name colour.
            source.m_288197_(() -> Component.m_237113_("§7• ID: §e§l" + r.id + " §7| Display: " + r.nameColor + r.displayName + " §7| Prefix: " + (r.prefix.isEmpty() ? "§8(kein)" : r.prefix) + " §7| Prio: §b" + r.priority), false);
        }
        source.m_288197_(() -> Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"), false);
        return 1;
    }

    /**
     * The tree requires all five arguments, so none can be missing here, and priority is already
     * within 1 to 100.
     */
    private static int executeCreateRank(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        String displayName = StringArgumentType.getString(ctx, "displayName");
        // Ampersand codes are turned into section-sign formatting codes for prefix and color only,
        // while id and display name are passed on as typed. For example, &c[Admin] becomes
        // §c[Admin].
        String prefix = StringArgumentType.getString(ctx, "prefix").replace("&", "§");
        String color = StringArgumentType.getString(ctx, "color").replace("&", "§");
        int priority = IntegerArgumentType.getInteger(ctx, "priority");

        RankManager.createOrUpdateRank(id, displayName, prefix, color, priority);
        
        // The reply is sent whenever createOrUpdateRank returns and shows the id in upper case,
        // however it was typed.
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[GrimForge] Rang §e§l" + id.toUpperCase() + " §awurde erstellt: " + prefix + color + displayName + " §7(Prio: " + priority + ")"), true);
        return 1;
    }

    /**
     * The field is fixed by the literal each lambda passes (prefix, color, priority or name). The
     * switch therefore needs no default, and the value argument always has the type that field
     * expects.
     */
    private static int executeEdit(CommandContext<CommandSourceStack> ctx, String field) {
        String id = StringArgumentType.getString(ctx, "id");
        RankManager.CustomRank rank = RankManager.getRank(id);
        
        // An id other than SPIELER that comes back as the SPIELER rank is treated as not found.
        // Only an explicit SPIELER edits that rank, so a mistyped id never changes it.
        if (rank.id.equals("SPIELER") && !id.equalsIgnoreCase("SPIELER")) {
            ctx.getSource().m_81352_(Component.m_237113_("§c[GrimForge] Rang '§e" + id + "§c' wurde nicht gefunden!"));
            return 0;
        }

        // Only the chosen field changes. Prefix and color get the same ampersand conversion as in
        // creation; the display name does not.
        switch (field) {
            case "prefix": {
                rank.prefix = StringArgumentType.getString(ctx, "value").replace("&", "§");
                break;
            }
            case "color": {
                rank.nameColor = StringArgumentType.getString(ctx, "value").replace("&", "§");
                break;
            }
            case "name": {
                rank.displayName = StringArgumentType.getString(ctx, "value");
                break;
            }
            case "priority": {
                rank.priority = IntegerArgumentType.getInteger(ctx, "value");
                break;
            }
        }

        // Saving comes before reapplying, so the stored data and what online players see both
        // reflect the edited values.
        RankManager.save();
        RankManager.reapplyAllOnlinePlayers();
        
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[GrimForge] Rang §e" + rank.id + " §fFeld '§b" + field + "§f' aktualisiert!"), true);
        return 1;
    }

    private static int executeDeleteRank(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        // The boolean from deleteRank decides the reply. True sends success and returns 1; false
        // returns 0 with a message saying the rank does not exist or is a default rank.
        if (RankManager.deleteRank(id)) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("§a[GrimForge] Rang '§e" + id + "§a' wurde gelöscht!"), true);
            return 1;
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("§c[GrimForge] Rang '§e" + id + "§c' konnte nicht gelöscht werden (existiert nicht oder Standard-Rang)."));
            return 0;
        }
    }

    private static int executeReload(CommandContext<CommandSourceStack> ctx) {
        // Loading comes before reapplying so online players pick up the freshly read ranks; the
        // message names grimforge_ranks.json as the source, so edits to that file take effect
        // without a restart.
        RankManager.load();
        RankManager.reapplyAllOnlinePlayers();
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[GrimForge] Ränge aus grimforge_ranks.json neu geladen und auf alle Spieler angewendet!"), true);
        return 1;
    }

    // === Helfer: UUID für Offline-Spieler auflösen ===
    private static UUID resolveOfflineUuid(CommandSourceStack source, String playerName) {
        // Two sources are tried in order. A null or an exception from the player data store is not
        // final and falls through to the profile cache.
        try {
            UUID uuid = PlayerDataStore.getUuidByName(playerName);
            if (uuid != null) return uuid;
        } catch (Exception ignored) {}

        try {
            // Each missing piece (server, cache or cached profile) ends the search with null, and
            // any exception from the lookup also yields null, so the caller only has to check for
            // null.
            if (source.m_81377_() == null) return null;
            GameProfileCache profileCache = source.m_81377_().m_129927_();
            if (profileCache == null) return null;

            Optional<GameProfile> profile = profileCache.m_10996_(playerName);
            if (profile.isEmpty()) return null;

            return profile.get().getId();
        } catch (Exception e) {
            return null;
        }
    }
}
