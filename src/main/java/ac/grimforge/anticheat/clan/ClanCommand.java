/*
 * Registers the /clan command tree and a /clans alias with Brigadier, and routes each subcommand
 * to a handler that either opens a ClanGui screen or delegates to ClanManager. Every handler first
 * takes the executing player from the command source. The request handlers then use
 * ClanManager.getClanByPlayer and isOwner to confirm that the player leads a clan before doing
 * anything. Handlers return 1 on success and 0 when a check fails, and usually send a chat message
 * explaining why.
 */
package ac.grimforge.anticheat.clan;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /clan command suite for Clan management.
 *
 * /clan gui / /clan       → Open GUI
 * /clan erstellen [name]  → Create clan
 * /clan anfragen          → View pending requests (owner only)
 * /clan annehmen [spieler]→ Accept request
 * /clan ablehnen [spieler]→ Deny request
 * /clan verlassen         → Leave clan
 * /clan kick [spieler]    → Kick member (owner)
 * /clan info              → Show clan info
 */
public class ClanCommand {

    /**
     * Bare /clan, /clan gui and /clans all open the main GUI. Both "anfragen" and "anfrage" reach
     * the same request handler. "erstellen" works with or without a name, while annehmen, ablehnen
     * and kick only execute when a single-word player argument follows.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("clan")
                        .executes(ClanCommand::executeOpenGui)
                        .then(Commands.m_82127_("gui")
                                .executes(ClanCommand::executeOpenGui))
                        .then(Commands.m_82127_("erstellen")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    // When no name was typed, the icon GUI is opened with a null
                                    // name.
                                    ClanGui.openCreateIconGui(player, null);
                                    return 1;
                                })
                                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                        .executes(ClanCommand::executeCreate)))
                        .then(Commands.m_82127_("anfragen")
                                .executes(ClanCommand::executeViewRequests))
                        .then(Commands.m_82127_("anfrage")
                                .executes(ClanCommand::executeViewRequests))
                        .then(Commands.m_82127_("annehmen")
                                .then(Commands.m_82129_("spieler", StringArgumentType.word())
                                        .executes(ClanCommand::executeAccept)))
                        .then(Commands.m_82127_("ablehnen")
                                .then(Commands.m_82129_("spieler", StringArgumentType.word())
                                        .executes(ClanCommand::executeDeny)))
                        .then(Commands.m_82127_("verlassen")
                                .executes(ClanCommand::executeLeave))
                        .then(Commands.m_82127_("kick")
                                .then(Commands.m_82129_("spieler", StringArgumentType.word())
                                        .executes(ClanCommand::executeKick)))
                        .then(Commands.m_82127_("info")
                                .executes(ClanCommand::executeInfo))
        );

        // Short alias: /clans
        dispatcher.register(
                Commands.m_82127_("clans")
                        .executes(ClanCommand::executeOpenGui)
        );
    }

    private static int executeOpenGui(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        ClanGui.openMainGui(player);
        return 1;
    }

    private static int executeCreate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // greedyString takes the rest of the input, spaces included, so "/clan erstellen Die
        // Roten" yields "Die Roten".
        String name = StringArgumentType.getString(ctx, "name");
        ClanGui.openCreateIconGui(player, name);
        return 1;
    }

    private static int executeViewRequests(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        Clan clan = ClanManager.getClanByPlayer(player.m_20148_());
        // The null check runs first so that isOwner is never called on a missing clan. Ordinary
        // members and players without a clan get the same refusal.
        if (clan == null || !clan.isOwner(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("§c[Clans] Nur der Clan-Leiter kann Anfragen einsehen!"));
            return 0;
        }
        ClanGui.openRequestsGui(player);
        return 1;
    }

    /**
     * ClanManager.acceptRequest takes a UUID, so this handler first turns the typed name into the
     * applicant's UUID using the clan's pending requests.
     */
    private static int executeAccept(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String targetName = StringArgumentType.getString(ctx, "spieler");
        Clan clan = ClanManager.getClanByPlayer(player.m_20148_());
        if (clan == null || !clan.isOwner(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("§c[Clans] Nur der Clan-Leiter kann Anfragen annehmen!"));
            return 0;
        }
        // Find request by name
        UUID applicantUuid = null;
        // The match ignores case and stops at the first hit. "steve" matches a request from
        // "Steve", and if two pending names differ only in case, only the earlier one can be
        // reached by name.
        for (Clan.JoinRequest req : clan.getPendingRequests()) {
            if (req.applicantName.equalsIgnoreCase(targetName)) {
                applicantUuid = req.applicantUuid;
                break;
            }
        }
        // A name with no pending request ends the command here, with 0, and ClanManager is never
        // called.
        if (applicantUuid == null) {
            player.m_213846_(Component.m_237113_("§c[Clans] Keine Anfrage von '§e" + targetName + "§c' gefunden!"));
            return 0;
        }
        ClanManager.acceptRequest(player, applicantUuid);
        return 1;
    }

    /**
     * Uses the same owner check and name-to-UUID lookup as accept, but finishes with denyRequest
     * instead.
     */
    private static int executeDeny(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String targetName = StringArgumentType.getString(ctx, "spieler");
        Clan clan = ClanManager.getClanByPlayer(player.m_20148_());
        if (clan == null || !clan.isOwner(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("§c[Clans] Nur der Clan-Leiter kann Anfragen ablehnen!"));
            return 0;
        }
        UUID applicantUuid = null;
        for (Clan.JoinRequest req : clan.getPendingRequests()) {
            if (req.applicantName.equalsIgnoreCase(targetName)) {
                applicantUuid = req.applicantUuid;
                break;
            }
        }
        if (applicantUuid == null) {
            player.m_213846_(Component.m_237113_("§c[Clans] Keine Anfrage von '§e" + targetName + "§c' gefunden!"));
            return 0;
        }
        ClanManager.denyRequest(player, applicantUuid);
        return 1;
    }

    private static int executeLeave(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // The success value comes straight from ClanManager.leaveClan. This handler sends no
        // message of its own when the result is false.
        if (ClanManager.leaveClan(player)) {
            return 1;
        }
        return 0;
    }

    private static int executeKick(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String targetName = StringArgumentType.getString(ctx, "spieler");
        // No owner check happens here, unlike accept and deny. The raw typed name goes to
        // ClanManager.kickMember, and its boolean result becomes the command result.
        if (ClanManager.kickMember(player, targetName)) {
            return 1;
        }
        return 0;
    }

    private static int executeInfo(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        Clan clan = ClanManager.getClanByPlayer(player.m_20148_());
        // Only clan membership is required, so any member can view the info, not just the leader.
        if (clan == null) {
            player.m_213846_(Component.m_237113_("§c[Clans] Du bist in keinem Clan! Drücke §e§lI §cum die Clan-Liste zu öffnen."));
            return 0;
        }
        player.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7e\u00a7lCLAN INFO \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
        player.m_213846_(Component.m_237113_("§fName: §e§l" + clan.getName() + " §7[" + clan.getTag() + "]"));
        player.m_213846_(Component.m_237113_("§fLeiter: §6" + clan.getOwnerName()));
        // The count comes from getMembers().size(), while the listed names come from
        // getMemberNames().values() joined with ", ". For example, members named A and B print as
        // "A, B", in the map's iteration order.
        player.m_213846_(Component.m_237113_("§fMitglieder (" + clan.getMembers().size() + "): §b"
                + String.join(", ", clan.getMemberNames().values())));
        // Only the number of pending requests is shown here. The applicants' names are visible
        // only through the owner-only requests GUI.
        player.m_213846_(Component.m_237113_("§fOffene Anfragen: §e" + clan.getPendingRequests().size()));
        player.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
        return 1;
    }
}
