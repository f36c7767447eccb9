/*
 * Keeps a registry of ranks (prefix, name colour, priority) and a per-player rank assignment keyed
 * by UUID, both held in concurrent maps and mirrored as a whole to grimforge_ranks.json.
 * register() must run first: it loads the file and then subscribes an instance to the Forge event
 * bus. On login the player gets every gf_ scoreboard team and their own rank team, and chat
 * messages are rewritten with the rank prefix and colour. Rank and assignment changes save the
 * full state; rank-level changes also reapply teams to everyone online, while assignment changes
 * update only the affected player, if any.
 */
package ac.grimforge.anticheat.rank;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.util.GrimForgePaths;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetPlayerTeamPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class RankManager {
    private static final File FILE = GrimForgePaths.getFile("grimforge_ranks.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static class CustomRank {
        public String id;
        public String displayName;
        public String prefix;
        public String nameColor;
        public int priority;

        public CustomRank() {}

        public CustomRank(String id, String displayName, String prefix, String nameColor, int priority) {
            // The id is upper-cased here so "vip" and "VIP" land under the same map key; the
            // no-arg constructor is the one Gson uses, and load() then overwrites id from the JSON
            // key.
            this.id = id.toUpperCase(Locale.ROOT);
            this.displayName = displayName;
            this.prefix = prefix;
            this.nameColor = nameColor;
            this.priority = priority;
        }
    }

    public static class RankConfigStorage {
        /**
         * Keys are stored as strings so Gson can write them as plain JSON object keys;
         * LinkedHashMap keeps the written order equal to insertion order.
         */
        public Map<String, CustomRank> customRanks = new LinkedHashMap<>(); // ID  -> CustomRank
        public Map<String, String> playerRanks = new LinkedHashMap<>();    // UUID -> Rank-ID
    }

    /**
     * Defaults are filled in by the static block below, and ranks loaded from the file are put on
     * top, so a file entry with the same id replaces the built-in one.
     */
    private static final Map<String, CustomRank> REGISTERED_RANKS = new ConcurrentHashMap<>();
    private static final Map<UUID, String> PLAYER_RANKS = new ConcurrentHashMap<>();

    static {
        registerDefaultRank(new CustomRank("OWNER", "Owner", "§4§l[Owner] ", "§4", 100));
        registerDefaultRank(new CustomRank("ADMIN", "Admin", "§c§l[Admin] ", "§c", 90));
        registerDefaultRank(new CustomRank("DEV", "Dev", "§e§l[Dev] ", "§e", 88));
        registerDefaultRank(new CustomRank("DEVELOPER", "Dev", "§e§l[Dev] ", "§e", 88));
        registerDefaultRank(new CustomRank("MOD", "Mod", "§2§l[Mod] ", "§a", 80));
        registerDefaultRank(new CustomRank("SUPPORTER", "Supporter", "§9§l[Sup] ", "§b", 70));
        registerDefaultRank(new CustomRank("MEDIA", "Media", "§5§l[Media] ", "§d", 65));
        registerDefaultRank(new CustomRank("HERO", "Hero", "§6§l[Hero] ", "§6", 60));
        registerDefaultRank(new CustomRank("PREMIUM", "Premium", "§6§l[Premium] ", "§e", 55));
        registerDefaultRank(new CustomRank("VIP", "VIP", "§e§l[VIP] ", "§e", 50));
        registerDefaultRank(new CustomRank("SPIELER", "Spieler", "", "§f", 10));
    }

    private static void registerDefaultRank(CustomRank r) {
        REGISTERED_RANKS.put(r.id, r);
    }

    public static void register() {
        // Loading happens before the listener is registered, so the first join or chat event
        // already sees the file's ranks and assignments.
        load();
        MinecraftForge.EVENT_BUS.register(new RankManager());
    }

    public static Collection<CustomRank> getAllRanks() {
        List<CustomRank> list = new ArrayList<>(REGISTERED_RANKS.values());
        // Sorted highest priority first; ranks with equal priority, such as DEV and DEVELOPER at
        // 88, keep whatever order the hash map yields.
        list.sort((a, b) -> Integer.compare(b.priority, a.priority));
        return list;
    }

    /**
     * Never returns null while a SPIELER rank exists. For example, " vip " trims and upper-cases
     * to VIP, "none" or "reset" give SPIELER, and an unknown id also falls back to SPIELER.
     */
    public static CustomRank getRank(String rankId) {
        if (rankId == null) return REGISTERED_RANKS.get("SPIELER");
        String clean = rankId.trim().toUpperCase(Locale.ROOT);
        if (clean.equals("REMOVE") || clean.equals("CLEAR") || clean.equals("RESET") || clean.equals("NONE")) {
            return REGISTERED_RANKS.get("SPIELER");
        }
        // DEVELOPER is looked up as DEV, so both spellings resolve to the same rank object.
        if (clean.equals("DEVELOPER")) clean = "DEV";
        CustomRank r = REGISTERED_RANKS.get(clean);
        return r != null ? r : REGISTERED_RANKS.get("SPIELER");
    }

    public static CustomRank getPlayerRank(UUID uuid) {
        String rankId = PLAYER_RANKS.get(uuid);
        return getRank(rankId);
    }

    /**
     * An existing rank with the same cleaned id, built-in ones included, is replaced outright.
     * Text fields are not checked, and nulls are tolerated later by the chat and colour code.
     */
    public static boolean createOrUpdateRank(String id, String displayName, String prefix, String nameColor, int priority) {
        if (id == null || id.trim().isEmpty()) return false;
        String cleanId = id.trim().toUpperCase(Locale.ROOT);
        CustomRank rank = new CustomRank(cleanId, displayName, prefix, nameColor, priority);
        REGISTERED_RANKS.put(cleanId, rank);
        save();
        reapplyAllOnlinePlayers();
        return true;
    }

    public static boolean deleteRank(String id) {
        if (id == null) return false;
        String cleanId = id.trim().toUpperCase(Locale.ROOT);
        // SPIELER is the fallback returned by getRank, so it is the only id that cannot be
        // deleted.
        if (cleanId.equals("SPIELER")) return false;
        CustomRank removed = REGISTERED_RANKS.remove(cleanId);
        if (removed != null) {
            // Iterates over a copy, then drops every assignment to the deleted id, so those
            // players fall back to SPIELER on their next lookup.
            for (Map.Entry<UUID, String> entry : new HashMap<>(PLAYER_RANKS).entrySet()) {
                if (entry.getValue().equalsIgnoreCase(cleanId)) {
                    PLAYER_RANKS.remove(entry.getKey());
                }
            }
            save();
            reapplyAllOnlinePlayers();
            return true;
        }
        return false;
    }

    public static void setPlayerRank(ServerPlayer player, String rankId) {
        CustomRank rank = getRank(rankId);
        // SPIELER is stored as the absence of an entry, so an unknown or clearing id such as
        // "none" removes the player from the file instead of writing SPIELER.
        if (rank.id.equals("SPIELER")) {
            PLAYER_RANKS.remove(player.m_20148_());
        } else {
            PLAYER_RANKS.put(player.m_20148_(), rank.id);
        }
        save();
        applyRankToPlayer(player);
    }

    /**
     * Same bookkeeping as setPlayerRank but with no team update, so an online player's tab entry
     * only changes on the next join or reapplyAllOnlinePlayers call.
     */
    public static void setPlayerRankByUuid(UUID uuid, String rankId) {
        CustomRank rank = getRank(rankId);
        if (rank.id.equals("SPIELER")) {
            PLAYER_RANKS.remove(uuid);
        } else {
            PLAYER_RANKS.put(uuid, rank.id);
        }
        save();
    }

    public static void reapplyAllOnlinePlayers() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Does nothing when no server is running, for example if a rank is edited before startup
        // finishes.
        if (server != null) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                applyRankToPlayer(player);
            }
        }
    }

    // Ordnet Farbcodes (& oder §) dem passenden ChatFormatting-Wert zu
    private static ChatFormatting getFormattingColor(String colorCode) {
        // Checks run in a fixed order and the first code found wins: "§e§l" gives YELLOW, and
        // "§6§e" also gives YELLOW because §e is tested first. Style codes such as §l and unlisted
        // codes such as §f fall through to WHITE.
        if (colorCode == null) return ChatFormatting.WHITE;
        String c = colorCode.replace("&", "§");
        if (c.contains("§e")) return ChatFormatting.YELLOW;
        if (c.contains("§6")) return ChatFormatting.GOLD;
        if (c.contains("§c")) return ChatFormatting.RED;
        if (c.contains("§4")) return ChatFormatting.DARK_RED;
        if (c.contains("§a")) return ChatFormatting.GREEN;
        if (c.contains("§2")) return ChatFormatting.DARK_GREEN;
        if (c.contains("§b")) return ChatFormatting.AQUA;
        if (c.contains("§9")) return ChatFormatting.BLUE;
        if (c.contains("§d")) return ChatFormatting.LIGHT_PURPLE;
        if (c.contains("§5")) return ChatFormatting.DARK_PURPLE;
        if (c.contains("§0")) return ChatFormatting.BLACK;
        if (c.contains("§8")) return ChatFormatting.DARK_GRAY;
        if (c.contains("§7")) return ChatFormatting.GRAY;
        if (c.contains("§1")) return ChatFormatting.DARK_BLUE;
        if (c.contains("§3")) return ChatFormatting.DARK_AQUA;
        return ChatFormatting.WHITE;
    }

    // Engine, welche die Sortierung in der Tablist kontrolliert
    public static void applyRankToPlayer(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) return;
        MinecraftServer server = player.m_20194_();
        Scoreboard scoreboard = server.m_129896_();

        CustomRank rank = getPlayerRank(player.m_20148_());
        String playerName = player.m_36316_().getName();

        // 1. Räume vorhandene GrimForge Rang-Teams auf und entferne Spieler aus alten Teams
        for (PlayerTeam t : new ArrayList<>(scoreboard.m_83491_())) {
            // Only teams whose name starts with gf_ are touched, so teams created by other code
            // keep the player.
            if (t.m_5758_().startsWith("gf_") && t.m_6809_().contains(playerName)) {
                scoreboard.m_6519_(playerName, t);
                // Packet failures are swallowed so one failed broadcast does not stop the rest of
                // the update.
                try {
                    server.m_6846_().m_11268_(
                            ClientboundSetPlayerTeamPacket.m_179328_(t, playerName, ClientboundSetPlayerTeamPacket.Action.REMOVE)
                    );
                } catch (Exception ignored) {}
            }
        }

        // 2. Erzeuge einen Sortier-String, um sicherzustellen, dass die Spieler von oben nach unten sortiert werden
        int sortOrder = Math.max(0, Math.min(99, 100 - rank.priority));
        String teamName = String.format("gf_%02d_%s", sortOrder, rank.id.toLowerCase(Locale.ROOT));
        // Team-Namen auf max. 16 Zeichen kürzen
        if (teamName.length() > 16) {
            // The fixed part "gf_NN_" takes 6 characters, leaving 10 for the id. For example,
            // "SUPPORTER" at priority 70 gives "gf_30_supporter" (15 characters, unchanged). Two
            // ranks with equal priority whose ids share the first 10 letters end up in one team.
            teamName = teamName.substring(0, 16);
        }

        PlayerTeam team = scoreboard.m_83489_(teamName);
        // The team-creation packet is sent only for a team made in this call; teams that already
        // exist reach a player when they join.
        boolean created = false;
        if (team == null) {
            team = scoreboard.m_83492_(teamName);
            created = true;
        }

        // 3. Setze Prefix, Suffix und Namensfarbe (Tab-Liste)
        team.m_83360_(Component.m_237119_()); // Wir managen den Prefix komplett im Chat!
        team.m_83365_(Component.m_237119_()); // Suffix leer lassen
        team.m_83351_(getFormattingColor(rank.nameColor)); // Namensfarbe setzen

        // 4. Bringe den Spieler in das Team
        scoreboard.m_6546_(playerName, team);

        // 5. Sende Team-Updates an den Client
        try {
            // The ADD packet goes to every online player, so other players' tab lists move this
            // player as well.
            if (created) {
                server.m_6846_().m_11268_(ClientboundSetPlayerTeamPacket.m_179332_(team, true));
            }
            server.m_6846_().m_11268_(
                    ClientboundSetPlayerTeamPacket.m_179328_(team, playerName, ClientboundSetPlayerTeamPacket.Action.ADD)
            );
        } catch (Exception ignored) {}

        // Aktualisiere den Tab Eintrag direkt
        player.refreshTabListName();
    }

    // Beim Join alle GrimForge-Teams an den Client senden und den Rang anwenden
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Runs at HIGHEST priority and sends all gf_ teams to the joining client before applying
        // the rank, so the later ADD packets refer to teams that client already knows.
        if (event.getEntity() instanceof ServerPlayer player) {
            MinecraftServer server = player.m_20194_();
            if (server != null) {
                Scoreboard scoreboard = server.m_129896_();
                for (PlayerTeam team : scoreboard.m_83491_()) {
                    if (team.m_5758_().startsWith("gf_")) {
                        try {
                            player.f_8906_.m_9829_(ClientboundSetPlayerTeamPacket.m_179332_(team, true));
                        } catch (Exception ignored) {}
                    }
                }
            }
            applyRankToPlayer(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player == null) return;
        CustomRank rank = getPlayerRank(player.m_20148_());
        
        // Farbcodes aus der Config im Chat erlauben (& direkt in § umwandeln)
        String nameColor = rank.nameColor != null ? rank.nameColor.replace("&", "§") : "§f";
        String prefix = rank.prefix != null ? rank.prefix.replace("&", "§") : "";
        String playerName = player.m_36316_().getName();
        
        // Chat-Format: Prefix, Name, Trenner, Nachricht
        Component customMessage = Component.m_237113_(prefix + nameColor + playerName + " §8» §f")
                .m_7220_(event.getMessage());
        event.setMessage(customMessage);
    }

    public static void load() {
        // With no file yet, the built-in ranks and an empty assignment map are written out and
        // nothing is read.
        if (!FILE.exists()) {
            save();
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            RankConfigStorage storage = GSON.fromJson(reader, RankConfigStorage.class);
            if (storage != null) {
                if (storage.customRanks != null) {
                    for (Map.Entry<String, CustomRank> entry : storage.customRanks.entrySet()) {
                        CustomRank cr = entry.getValue();
                        // The JSON key decides the id, so an "id" field inside the value that
                        // disagrees with its key is ignored.
                        cr.id = entry.getKey().toUpperCase(Locale.ROOT);
                        REGISTERED_RANKS.put(cr.id, cr);
                    }
                }
                if (storage.playerRanks != null) {
                    // Assignments are replaced only when the file has a playerRanks section; keys
                    // that are not valid UUIDs and null values throw inside the inner try and are
                    // skipped.
                    PLAYER_RANKS.clear();
                    for (Map.Entry<String, String> entry : storage.playerRanks.entrySet()) {
                        try {
                            // Rank ids are upper-cased but not checked against registered ranks;
                            // an id with no rank resolves to SPIELER through getRank.
                            PLAYER_RANKS.put(UUID.fromString(entry.getKey()), entry.getValue().toUpperCase(Locale.ROOT));
                        } catch (Exception ignored) {}
                    }
                }
            }
            // Writes the merged state back, so the file ends up with normalised ids, the built-in
            // ranks and no invalid entries.
            save();
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Fehler beim Laden der grimforge_ranks.json: ", e);
        }
    }

    /**
     * Every call rewrites the whole file from the in-memory maps, built-in ranks included; errors
     * are logged and not rethrown, so callers always continue.
     */
    public static void save() {
        try {
            FILE.getParentFile().mkdirs();
            RankConfigStorage storage = new RankConfigStorage();
            storage.customRanks.putAll(REGISTERED_RANKS);
            for (Map.Entry<UUID, String> entry : PLAYER_RANKS.entrySet()) {
                storage.playerRanks.put(entry.getKey().toString(), entry.getValue());
            }
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
                GSON.toJson(storage, writer);
            }
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Fehler beim Speichern der grimforge_ranks.json: ", e);
        }
    }
}
