/*
 * Holds every clan in memory, keyed by clan id, and keeps a reverse index from player UUID to clan
 * id. After each change it rewrites the whole set to a JSON file. register() loads that file
 * before joining the Forge event bus, so lookups and the login handler see saved clans from the
 * start. Each action method finds the acting player's clan through the reverse index, checks
 * rights and limits, changes the Clan and the index in the same method, saves, and then sends chat
 * feedback and sounds to the actor and any affected online player.
 */
package ac.grimforge.anticheat.clan;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.util.GrimForgePaths;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps all clans and the player-to-clan mapping, persisted as JSON.
 */
public class ClanManager {
    /**
     * One JSON file holding a list of clans; save() replaces its whole content each time, and
     * load() reads it once from register().
     */
    private static final File FILE = GrimForgePaths.getFile("grimforge_clans.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Clans by their id; a ConcurrentHashMap lets lookups and iteration run while another call
     * changes the map without a ConcurrentModificationException.
     */
    private static final Map<String, Clan> CLANS = new ConcurrentHashMap<>();

    /**
     * Reverse index from member UUID to clan id; it is never written to the file but rebuilt from
     * each clan's member list in load(), and one UUID can hold only one clan id, so a later put
     * replaces an earlier one.
     */
    private static final Map<UUID, String> PLAYER_TO_CLAN = new ConcurrentHashMap<>();

    /**
     * Register.
     */
    public static void register() {
        // Loading comes first, so the count logged below and every event handled after
        // registration see the saved clans.
        load();
        // A fresh instance is registered because onPlayerLogin is an instance method; all the
        // state it touches is static.
        MinecraftForge.EVENT_BUS.register(new ClanManager());
        AntiCheatMod.LOGGER.info("[GrimForge] ClanManager geladen (" + CLANS.size() + " Clans registriert)!");
    }

    public static Collection<Clan> getAllClans() {
        // Returns the live values view of the map, so callers see later additions and removals.
        return CLANS.values();
    }

    public static Clan getClanById(String id) {
        return CLANS.get(id);
    }

    public static Clan getClanByPlayer(UUID playerUuid) {
        // Two-step lookup, UUID to id and then id to clan; an id that no longer has a clan also
        // yields null.
        String clanId = PLAYER_TO_CLAN.get(playerUuid);
        return clanId != null ? CLANS.get(clanId) : null;
    }

    public static Clan getClanByName(String name) {
        // Linear scan with a case-insensitive match, so 'Wolves' and 'wolves' count as the same
        // name; the first match in map order is returned.
        for (Clan clan : CLANS.values()) {
            if (clan.getName().equalsIgnoreCase(name)) {
                return clan;
            }
        }
        return null;
    }

    /**
     * Create clan.
     *
     * @param owner the owner.
     * @param name the name.
     * @param iconHead the icon head.
     * @return true if the action was successful, false otherwise.
     */
    public static boolean createClan(ServerPlayer owner, String name, String iconHead) {
        // A null owner or a blank or whitespace-only name is refused without any message, before
        // any lookup.
        if (owner == null || name == null || name.trim().isEmpty()) {
            return false;
        }

        // The checks below and the stored name all use the trimmed form, so '  Abc  ' is compared
        // and saved as 'Abc'.
        String cleanName = name.trim();

        // One clan per player: an owner already present in the index cannot found a second clan.
        if (getClanByPlayer(owner.m_20148_()) != null) {
            owner.m_213846_(Component.m_237113_("§c[Clans] Du bist bereits Mitglied in einem Clan!"));
            return false;
        }

        if (getClanByName(cleanName) != null) {
            owner.m_213846_(Component.m_237113_("§c[Clans] Ein Clan mit dem Namen '§e" + cleanName + "§c' existiert bereits!"));
            return false;
        }

        // Length counts the trimmed name: 'ab' (2 characters) and a 17-character name fail, while
        // 'abc' and a 16-character name pass.
        if (cleanName.length() < 3 || cleanName.length() > 16) {
            owner.m_213846_(Component.m_237113_("§c[Clans] Der Clan-Name muss zwischen 3 und 16 Zeichen lang sein!"));
            return false;
        }

        Clan clan = new Clan(cleanName, owner.m_20148_(), owner.m_36316_().getName(), iconHead);
        // Both maps are updated before save(), which writes only CLANS; the index is rebuilt from
        // member lists on the next load.
        CLANS.put(clan.getId(), clan);
        PLAYER_TO_CLAN.put(owner.m_20148_(), clan.getId());
        save();

        owner.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
        owner.m_213846_(Component.m_237113_("§a§l[Clans] §fClan §e§l" + clan.getName() + " §awurde erfolgreich erstellt!"));
        owner.m_213846_(Component.m_237113_("§7✦ Clan-Icon: §e" + clan.getIconHead()));
        // The limit is read from config at this moment; requestJoin and acceptRequest check
        // against the same setting.
        owner.m_213846_(Component.m_237113_("§7✦ Max. Mitglieder: §b" + GrimConfig.get().getMaxClanMembers()));
        owner.m_213846_(Component.m_237113_("§7✦ Öffne das Menü jederzeit mit Taste §e§lI §7oder §e/clan"));
        owner.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
        owner.m_6330_(SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0f, 1.0f);
        return true;
    }

    /**
     * Request join.
     *
     * @param player the player.
     * @param clan the clan.
     * @return true if the action was successful, false otherwise.
     */
    public static boolean requestJoin(ServerPlayer player, Clan clan) {
        // A null player or clan fails silently, without a message.
        if (player == null || clan == null) return false;

        if (getClanByPlayer(player.m_20148_()) != null) {
            player.m_213846_(Component.m_237113_("§c[Clans] Du bist bereits in einem Clan!"));
            return false;
        }

        // Full means the member count has reached the maximum: with a maximum of 10, a clan of 10
        // refuses and a clan of 9 takes the request.
        int maxMembers = GrimConfig.get().getMaxClanMembers();
        if (clan.getMembers().size() >= maxMembers) {
            player.m_213846_(Component.m_237113_("§c[Clans] Dieser Clan ist bereits voll! (" + clan.getMembers().size() + "/" + maxMembers + ")"));
            return false;
        }

        // Only a second request to this same clan is refused; open requests to other clans are not
        // checked here.
        if (clan.hasRequest(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("§e[Clans] Du hast bereits eine offene Anfrage an diesen Clan!"));
            return false;
        }

        // The name is stored with the request, and acceptRequest later uses that stored name for
        // the new member.
        clan.addRequest(player.m_20148_(), player.m_36316_().getName());
        save();

        player.m_213846_(Component.m_237113_("§a[Clans] Anfrage an Clan §e§l" + clan.getName() + " §fgesendet!"));
        player.m_6330_(SoundEvents.f_12210_.get(), SoundSource.PLAYERS, 1.0f, 1.2f);

        // Notify every online member who is allowed to handle requests
        MinecraftServer server = player.m_20194_();
        // Without a server reference the notifications are skipped, but the request is already
        // saved.
        if (server != null) {
            for (UUID managerUuid : clan.getMembers()) {
                // Only members for whom canManage is true are notified, and only if the lookup
                // finds them online; the rest see the request later through the command or the
                // menu.
                if (clan.canManage(managerUuid)) {
                    ServerPlayer managerPlayer = server.m_6846_().m_11259_(managerUuid);
                    if (managerPlayer != null) {
                        managerPlayer.m_213846_(Component.m_237113_("§6§l[Clans] §e" + player.m_36316_().getName() + " §fmöchte deinem Clan §e" + clan.getName() + " §fbeitreten!"));
                        managerPlayer.m_213846_(Component.m_237113_("§7✦ Tippe §e/clan anfragen §7oder öffne das Menü, um die Anfrage anzunehmen."));
                        managerPlayer.m_6330_(SoundEvents.f_12216_.get(), SoundSource.PLAYERS, 1.0f, 1.5f);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Accept request.
     *
     * @param actor the actor.
     * @param applicantUuid the applicant uuid.
     * @return true if the action was successful, false otherwise.
     */
    public static boolean acceptRequest(ServerPlayer actor, UUID applicantUuid) {
        // Rights come from the actor's own clan, so an actor can only accept applicants into the
        // clan they belong to.
        Clan clan = getClanByPlayer(actor.m_20148_());
        if (clan == null || !clan.canManage(actor.m_20148_())) {
            actor.m_213846_(Component.m_237113_("§c[Clans] Dazu hast du keine Berechtigung!"));
            return false;
        }

        // The limit is checked again here because requests wait while the clan may fill up.
        int maxMembers = GrimConfig.get().getMaxClanMembers();
        if (clan.getMembers().size() >= maxMembers) {
            actor.m_213846_(Component.m_237113_("§c[Clans] Dein Clan ist bereits voll! (" + clan.getMembers().size() + "/" + maxMembers + ")"));
            return false;
        }

        // An applicant UUID with no open request in this clan fails here.
        if (!clan.hasRequest(applicantUuid)) {
            actor.m_213846_(Component.m_237113_("§c[Clans] Keine offene Anfrage von diesem Spieler gefunden!"));
            return false;
        }

        // Takes the name saved with the first request matching the UUID; 'Unbekannt' is used when
        // no stored request matches.
        String applicantName = clan.getPendingRequests().stream()
                .filter(r -> r.applicantUuid.equals(applicantUuid))
                .map(r -> r.applicantName)
                .findFirst()
                .orElse("Unbekannt");

        // The applicant may have joined another clan since requesting; a player belongs to one
        // clan only, so the request cannot be accepted then.
        if (getClanByPlayer(applicantUuid) != null) {
            actor.m_213846_(Component.m_237113_("§c[Clans] §e" + applicantName + " §cist bereits in einem Clan!"));
            return false;
        }
        // Member list and reverse index change together before the save, so a reload rebuilds the
        // same mapping.
        clan.addMember(applicantUuid, applicantName);
        PLAYER_TO_CLAN.put(applicantUuid, clan.getId());
        save();

        // The count is read after addMember, so it includes the new member.
        actor.m_213846_(Component.m_237113_("§a[Clans] §e" + applicantName + " §fwurde in den Clan aufgenommen! (" + clan.getMembers().size() + "/" + maxMembers + ")"));
        actor.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0f, 1.0f);

        MinecraftServer server = actor.m_20194_();
        if (server != null) {
            ServerPlayer applicantPlayer = server.m_6846_().m_11259_(applicantUuid);
            if (applicantPlayer != null) {
                applicantPlayer.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
                applicantPlayer.m_213846_(Component.m_237113_("§a§l[Clans] §fDu wurdest in den Clan §e§l" + clan.getName() + " §aaufgenommen!"));
                applicantPlayer.m_213846_(Component.m_237113_("§7✦ Du siehst nun alle deine Clan-Mitglieder durch ein exklusives Glowing!"));
                applicantPlayer.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
                applicantPlayer.m_6330_(SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0f, 1.2f);
            }
        }
        return true;
    }

    /**
     * Deny request.
     *
     * @param actor the actor.
     * @param applicantUuid the applicant uuid.
     * @return true if the action was successful, false otherwise.
     */
    public static boolean denyRequest(ServerPlayer actor, UUID applicantUuid) {
        Clan clan = getClanByPlayer(actor.m_20148_());
        // The same canManage test as in acceptRequest decides who may deny.
        if (clan == null || !clan.canManage(actor.m_20148_())) {
            actor.m_213846_(Component.m_237113_("§c[Clans] Dazu hast du keine Berechtigung!"));
            return false;
        }

        // The request for that UUID is removed and the file is saved at once.
        clan.removeRequest(applicantUuid);
        save();

        actor.m_213846_(Component.m_237113_("§e[Clans] Anfrage wurde abgelehnt."));
        return true;
    }

    /**
     * Toggle officer.
     *
     * @param owner the owner.
     * @param targetMember the target member.
     * @return true if the action was successful, false otherwise.
     */
    public static boolean toggleOfficer(ServerPlayer owner, UUID targetMember) {
        Clan clan = getClanByPlayer(owner.m_20148_());
        // Only the owner may change roles, so officers cannot promote or demote each other.
        if (clan == null || !clan.isOwner(owner.m_20148_())) {
            owner.m_213846_(Component.m_237113_("§c[Clans] Nur der Clan-Leiter kann Rollen ändern!"));
            return false;
        }

        // The owner cannot toggle their own role.
        if (targetMember.equals(owner.m_20148_())) {
            owner.m_213846_(Component.m_237113_("§c[Clans] Du bist bereits der Clan-Leiter!"));
            return false;
        }

        // The display name falls back to 'Spieler' when the UUID has no stored name.
        String targetName = clan.getMemberNames().getOrDefault(targetMember, "Spieler");
        // Toggle: an officer becomes a plain member and anyone else becomes an officer; each
        // branch saves on its own.
        if (clan.isOfficer(targetMember)) {
            clan.removeOfficer(targetMember);
            save();
            owner.m_213846_(Component.m_237113_("§e[Clans] §fDem Spieler §e" + targetName + " §fwurde der §cCo-Leiter Status entzogen§f."));
        } else {
            clan.addOfficer(targetMember);
            save();
            owner.m_213846_(Component.m_237113_("§a[Clans] §fDer Spieler §e" + targetName + " §fist nun §a§lCo-Leiter§f (kann Anfragen annehmen/ablehnen)!"));
        }

        MinecraftServer server = owner.m_20194_();
        if (server != null) {
            // The target is told only that their role changed, and only when the lookup finds them
            // online.
            ServerPlayer targetPlayer = server.m_6846_().m_11259_(targetMember);
            if (targetPlayer != null) {
                targetPlayer.m_213846_(Component.m_237113_("§6§l[Clans] §fDeine Clan-Rolle wurde aktualisiert!"));
            }
        }
        return true;
    }

    /**
     * Promote to owner.
     *
     * @param owner the owner.
     * @param targetMember the target member.
     * @return true if the action was successful, false otherwise.
     */
    public static boolean promoteToOwner(ServerPlayer owner, UUID targetMember) {
        Clan clan = getClanByPlayer(owner.m_20148_());
        if (clan == null || !clan.isOwner(owner.m_20148_())) {
            owner.m_213846_(Component.m_237113_("§c[Clans] Nur der Clan-Leiter kann die Leitung übertragen!"));
            return false;
        }

        // Handing leadership to oneself returns false without a message.
        if (targetMember.equals(owner.m_20148_())) return false;

        String targetName = clan.getMemberNames().getOrDefault(targetMember, "Spieler");
        // Owner id and stored owner name are set together, and the former owner is then made an
        // officer rather than left as a plain member.
        clan.setOwner(targetMember);
        clan.setOwnerName(targetName);
        clan.addOfficer(owner.m_20148_());
        save();

        owner.m_213846_(Component.m_237113_("§a[Clans] Du hast die Clan-Leitung an §e§l" + targetName + " §aübergeben!"));

        MinecraftServer server = owner.m_20194_();
        if (server != null) {
            ServerPlayer targetPlayer = server.m_6846_().m_11259_(targetMember);
            if (targetPlayer != null) {
                targetPlayer.m_213846_(Component.m_237113_("§6§l[Clans] §a§lGlückwunsch! Du bist nun der neue Clan-Leiter von " + clan.getName() + "!"));
            }
        }
        return true;
    }

    /**
     * Kick member.
     *
     * @param actor the actor.
     * @param targetName the target name.
     * @return true if the action was successful, false otherwise.
     */
    public static boolean kickMember(ServerPlayer actor, String targetName) {
        Clan clan = getClanByPlayer(actor.m_20148_());
        if (clan == null || !clan.canManage(actor.m_20148_())) {
            actor.m_213846_(Component.m_237113_("§c[Clans] Dazu hast du keine Berechtigung!"));
            return false;
        }

        UUID targetUuid = null;
        // The name match ignores case and is made against stored member names; the first match in
        // map order is used.
        for (Map.Entry<UUID, String> entry : clan.getMemberNames().entrySet()) {
            if (entry.getValue().equalsIgnoreCase(targetName)) {
                targetUuid = entry.getKey();
                break;
            }
        }

        if (targetUuid == null) {
            actor.m_213846_(Component.m_237113_("§c[Clans] Spieler '§e" + targetName + "§c' nicht im Clan gefunden!"));
            return false;
        }

        // Delegates to the UUID overload, which repeats the permission check and applies the rules
        // on who may kick whom.
        return kickMember(actor, targetUuid);
    }

    /**
     * Kick member.
     *
     * @param actor the actor.
     * @param targetMember the target member.
     * @return true if the action was successful, false otherwise.
     */
    public static boolean kickMember(ServerPlayer actor, UUID targetMember) {
        Clan clan = getClanByPlayer(actor.m_20148_());
        if (clan == null || !clan.canManage(actor.m_20148_())) {
            actor.m_213846_(Component.m_237113_("§c[Clans] Dazu hast du keine Berechtigung!"));
            return false;
        }

        // The owner cannot be kicked by anyone, officers included.
        if (clan.isOwner(targetMember)) {
            actor.m_213846_(Component.m_237113_("§c[Clans] Der Clan-Leiter kann nicht gekickt werden!"));
            return false;
        }

        // Officers may kick plain members, but only the owner may kick an officer.
        if (clan.isOfficer(targetMember) && !clan.isOwner(actor.m_20148_())) {
            actor.m_213846_(Component.m_237113_("§c[Clans] Nur der Clan-Leiter kann Co-Leiter kicken!"));
            return false;
        }

        // The name is read before removal, since removeMember may drop the stored name as well.
        String targetName = clan.getMemberNames().getOrDefault(targetMember, "Spieler");
        clan.removeMember(targetMember);
        // The index entry goes too, so the kicked player can create or request another clan right
        // away.
        PLAYER_TO_CLAN.remove(targetMember);
        save();

        actor.m_213846_(Component.m_237113_("§e[Clans] §fDer Spieler §e" + targetName + " §fwurde aus dem Clan gekickt."));

        MinecraftServer server = actor.m_20194_();
        if (server != null) {
            ServerPlayer targetPlayer = server.m_6846_().m_11259_(targetMember);
            if (targetPlayer != null) {
                targetPlayer.m_213846_(Component.m_237113_("§c[Clans] Du wurdest aus dem Clan " + clan.getName() + " entfernt."));
            }
        }
        return true;
    }

    public static boolean leaveClan(ServerPlayer player) {
        Clan clan = getClanByPlayer(player.m_20148_());
        if (clan == null) {
            player.m_213846_(Component.m_237113_("§c[Clans] Du bist in keinem Clan!"));
            return false;
        }

        // An owner with other members must hand over leadership first; a members list of size 1
        // holds only the owner, and the clan is then deleted instead of left without an owner.
        if (clan.isOwner(player.m_20148_())) {
            if (clan.getMembers().size() > 1) {
                player.m_213846_(Component.m_237113_("§c[Clans] Als Clan-Leiter musst du die Leitung übertragen oder alle Mitglieder entfernen, bevor du den Clan verlässt!"));
                return false;
            } else {
                // Owner is the last member: the clan is dissolved
                CLANS.remove(clan.getId());
                // Only the owner's index entry needs removing here, because the size check above
                // leaves no other member in the clan.
                PLAYER_TO_CLAN.remove(player.m_20148_());
                save();
                player.m_213846_(Component.m_237113_("§e[Clans] Dein Clan §6" + clan.getName() + " §ewurde aufgelöst."));
                return true;
            }
        }

        // A plain member or officer leaves by removal from both the clan and the index, then the
        // file is saved.
        clan.removeMember(player.m_20148_());
        PLAYER_TO_CLAN.remove(player.m_20148_());
        save();
        player.m_213846_(Component.m_237113_("§a[Clans] Du hast den Clan §e" + clan.getName() + " §averlassen."));
        return true;
    }

    /**
     * On player login.
     *
     * @param event the event.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer entities are handled; any other entity in the event is ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            Clan clan = getClanByPlayer(player.m_20148_());
            if (clan != null) {
                // The stored member name is refreshed on each login, so a renamed player shows
                // their current name; the owner name is kept in a separate field and updated as
                // well.
                clan.getMemberNames().put(player.m_20148_(), player.m_36316_().getName());
                if (clan.isOwner(player.m_20148_())) {
                    clan.setOwnerName(player.m_36316_().getName());
                }
                // Saving here makes the refreshed names persist across restarts.
                save();
            }
        }
    }

    private static void save() {
        try {
            // Creates the folder if missing; the result of mkdirs is not checked, and a failure
            // shows up as an exception when the stream opens.
            FILE.getParentFile().mkdirs();
            // FileOutputStream truncates the file, so each save replaces its whole content with
            // the current clan list.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
                // A list copy of the values is written, the same shape load() reads back with
                // TypeToken<List<Clan>>.
                GSON.toJson(new ArrayList<>(CLANS.values()), writer);
            }
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Fehler beim Speichern der Clans: ", e);
        }
    }

    /**
     * Clears both maps before reading, so a missing file leaves the manager empty rather than
     * keeping stale entries. A read or parse error is logged, moves the file aside and leaves
     * whatever was loaded up to that point.
     */
    private static void load() {
        CLANS.clear();
        PLAYER_TO_CLAN.clear();
        if (!FILE.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            // The TypeToken keeps the generic List<Clan> type, so Gson builds Clan objects instead
            // of plain maps.
            Type listType = new TypeToken<List<Clan>>(){}.getType();
            List<Clan> list = GSON.fromJson(reader, listType);
            // Gson returns null for an empty file, which leaves the manager with no clans.
            if (list != null) {
                for (Clan clan : list) {
                    CLANS.put(clan.getId(), clan);
                    // The index is rebuilt from each clan's member list; if a UUID appears in two
                    // clans, the clan read later wins.
                    for (UUID member : clan.getMembers()) {
                        PLAYER_TO_CLAN.put(member, clan.getId());
                    }
                }
            }
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Fehler beim Laden der Clans: ", e);
            // The unreadable file is moved aside, so the next save does not overwrite the clans in it.
            FILE.renameTo(new File(FILE.getPath() + ".broken"));
        }
    }
}
