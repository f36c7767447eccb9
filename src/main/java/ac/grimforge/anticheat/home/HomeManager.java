/*
 * Keeps a per-player map of named homes, saved as JSON, and teleports players to them after a
 * timed countdown. Command-facing static methods read and change HOMES and save the whole map
 * after every change. teleportToHome only queues a HomeCountdown. The instance registered on the
 * Forge bus advances each countdown once per server tick, and can cancel it or perform the
 * teleport. register() must run first: it loads the file and subscribes the tick handler.
 */
package ac.grimforge.anticheat.home;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.combat.CombatManager;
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
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Das umfassende GrimForge-Homes-Manager-Modul.
 * Ermöglicht das Setzen von bis zu 5 privaten Homes pro Spieler.
 * Speichert die Homes via Gson (persistent in grimforge_homes.json),
 * unterstützt dynamische Klickbuttons im Chat sowie einen 5-sekündigen Teleport-Countdown,
 * der bei Bewegungen oder Combat sofort abgebrochen wird.
 */
public class HomeManager {

    /**
     * The whole file is rewritten on every save, and it is read only once, in load().
     */
    private static final File FILE = GrimForgePaths.getFile("grimforge_homes.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    // Spieler UUID -> Home-Name (lowercase) -> HomeData
    private static Map<UUID, Map<String, HomeData>> HOMES = new ConcurrentHashMap<>();
    /**
     * Shared by the command methods, which add entries, and the tick handler, which removes them
     * while iterating under the list's own lock.
     */
    private static final List<HomeCountdown> ACTIVE_COUNTDOWNS = Collections.synchronizedList(new ArrayList<>());

    /**
     * Gson serializes the public fields as they are. name keeps the player's spelling, while the
     * map key is the lowercased form.
     */
    public static class HomeData {
        public String name;
        public String dimension; // Ressource location als String z.B. "minecraft:overworld"
        public double x, y, z;
        public float yaw, pitch;
        /**
         * Epoch milliseconds at creation. Loading from JSON restores the saved value instead of
         * the current time.
         */
        public long created;

        public HomeData(String name, String dimension, double x, double y, double z, float yaw, float pitch) {
            this.name = name;
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
            this.created = System.currentTimeMillis();
        }
    }

    /**
     * Captures the player object and home at command time. The tick handler uses initialPos to
     * detect movement.
     */
    public static class HomeCountdown {
        public final ServerPlayer player;
        public final HomeData home;
        public final BlockPos initialPos;
        /**
         * Counts down once per END-phase server tick. Starting from 100, the player sees the 4, 3,
         * 2 and 1 second messages at 80, 60, 40 and 20, and is teleported on reaching 0.
         */
        public int ticksRemaining;

        public HomeCountdown(ServerPlayer player, HomeData home) {
            this.player = player;
            this.home = home;
            this.initialPos = player.m_20183_(); // Blockposition beim Befehl
            this.ticksRemaining = 100; // 5 Sekunden = 100 Ticks
        }
    }

    /**
     * The instance must be registered, not the class, because onServerTick is a non-static
     * handler.
     */
    public static void register() {
        load();
        MinecraftForge.EVENT_BUS.register(new HomeManager());
    }

    /**
     * Names are matched without regard to case: "Base" and "base" share one slot, and the spelling
     * from the latest call is the one kept for display.
     */
    public static void setHome(ServerPlayer player, String name) {
        String key = name.toLowerCase();
        Map<String, HomeData> playerHomes = HOMES.computeIfAbsent(player.m_20148_(), k -> new LinkedHashMap<>());

        // Limit prüfen (max. 5 Homes, außer für Operatoren)
        if (!player.m_20310_(4) && playerHomes.size() >= 5 && !playerHomes.containsKey(key)) {
            // Reached only by a non-operator who already has 5 or more homes and picks a new name.
            // Re-setting an existing name replaces that home even at the limit.
            player.m_213846_(Component.m_237113_("§cDu hast das Maximum von 5 Homes erreicht! Lösche ein Home mit §e/delhome <name>"));
            return;
        }

        // Stores the dimension's resource location string, which onServerTick later turns back
        // into a level key.
        String dim = player.m_9236_().m_46472_().m_135782_().toString();
        HomeData data = new HomeData(name, dim, player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        playerHomes.put(key, data);
        save();

        // The cast truncates toward zero, so x = -3.7 is shown as -3.
        player.m_213846_(Component.m_237113_("§a[Home] §fHome §e" + name + " §fwurde erfolgreich gesetzt bei: §7" + (int)player.m_20185_() + ", " + (int)player.m_20186_() + ", " + (int)player.m_20189_()));
        player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    public static void deleteHome(ServerPlayer player, String name) {
        String key = name.toLowerCase();
        // A player with no map and a missing name both get the same "not found" reply, and nothing
        // is saved.
        Map<String, HomeData> playerHomes = HOMES.get(player.m_20148_());
        if (playerHomes != null && playerHomes.remove(key) != null) {
            save();
            player.m_213846_(Component.m_237113_("§a[Home] §fHome §e" + name + " §fwurde gelöscht."));
        } else {
            player.m_213846_(Component.m_237113_("§cHome §e" + name + " §cnicht gefunden."));
        }
    }

    /**
     * Returns the live map when one exists. A change made through it is not written to disk until
     * the next save(). Players without homes get an immutable empty map.
     */
    public static Map<String, HomeData> getPlayerHomes(UUID uuid) {
        return HOMES.getOrDefault(uuid, Collections.emptyMap());
    }

    /**
     * The checks run in order, each with its own message: combat, then no homes at all, then
     * unknown name, then an already running countdown.
     */
    public static void teleportToHome(ServerPlayer player, String name) {
        // Combat Check
        if (CombatManager.isInCombat(player.m_20148_())) {
            int seconds = CombatManager.getRemainingCombatSeconds(player.m_20148_());
            player.m_213846_(Component.m_237113_("§c§l✖ Du bist noch im Combat! §7(Warte noch §e" + seconds + "s§7)"));
            player.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0f, 1.0f);
            return;
        }

        Map<String, HomeData> playerHomes = HOMES.get(player.m_20148_());
        if (playerHomes == null || playerHomes.isEmpty()) {
            player.m_213846_(Component.m_237113_("§cDu hast noch keine Homes gesetzt. Nutze §e/sethome [name]"));
            return;
        }

        String key = name.toLowerCase();
        HomeData home = playerHomes.get(key);
        if (home == null) {
            player.m_213846_(Component.m_237113_("§cHome §e" + name + " §cnicht gefunden."));
            // The full clickable list follows a miss so the player can pick an existing home.
            showHomesList(player);
            return;
        }

        // Prüfe ob bereits ein Countdown für diesen Spieler läuft
        for (HomeCountdown cd : ACTIVE_COUNTDOWNS) {
            // Players are compared by UUID, so at most one countdown exists per player.
            if (cd.player.m_20148_().equals(player.m_20148_())) {
                player.m_213846_(Component.m_237113_("§eEin Teleport-Countdown läuft bereits..."));
                return;
            }
        }

        // Starte den Countdown!
        ACTIVE_COUNTDOWNS.add(new HomeCountdown(player, home));
        // Nothing moves here. The teleport happens only if onServerTick reaches zero without a
        // cancel.
        player.m_5661_(Component.m_237113_("§9§lTeleportation in §b§l5 §9§lSekunden... §7(Nicht bewegen)"), true);
        player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    /**
     * Prints a header with the home count, one clickable line per home in the map's iteration
     * order, then a footer.
     */
    public static void showHomesList(ServerPlayer player) {
        Map<String, HomeData> playerHomes = HOMES.get(player.m_20148_());
        if (playerHomes == null || playerHomes.isEmpty()) {
            player.m_213846_(Component.m_237113_("§cDu hast noch keine Homes gesetzt! Setze eins mit §e/sethome <name>"));
            return;
        }

        Component header = Component.m_237113_("\n\u00a79\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7b\u00a7lDEINE HOMES \u00a77(" + playerHomes.size() + ") \u00a79\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n");
        player.m_213846_(header);

        for (HomeData home : playerHomes.values()) {
            // "minecraft:overworld" becomes "OVERWORLD". Other namespaces keep their prefix, so
            // "grimforge:arena" becomes "GRIMFORGE:ARENA".
            String dimName = home.dimension.replace("minecraft:", "").toUpperCase();
            String coords = (int)home.x + ", " + (int)home.y + ", " + (int)home.z;

            // Teleport Button
            Component homeButton = Component.m_237113_("  \u00a7e\u00a7l\ud83d\udecf\ufe0f [" + home.name + "] ")
                    .m_6270_(Style.f_131099_
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/home " + home.name))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, 
                                    Component.m_237113_("§e§lHome: §f" + home.name + "\n§7Welt: §b" + dimName + "\n§7Position: §a" + coords + "\n\n\u00a7a\ud83d\udc49 Klicke um dich zu teleportieren!"))));

            // Löschen Button
            Component delButton = Component.m_237113_("§c[✖]")
                    .m_6270_(Style.f_131099_
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/delhome " + home.name))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, 
                                    Component.m_237113_("§cKlicke um Home '" + home.name + "' zu löschen"))));

            // Zusammensetzen der Zeile
            Component line = Component.m_237113_("")
                    .m_7220_(homeButton)
                    .m_7220_(Component.m_237113_("§7(" + dimName + ": " + coords + ") "))
                    .m_7220_(delButton);
            // Each home is sent as its own chat message. The click commands use the stored name,
            // and they still resolve because lookups lowercase it.
            player.m_213846_(line);
        }

        Component footer = Component.m_237113_("\n\u00a79\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n");
        player.m_213846_(footer);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires this event at both START and END of every tick. Without this filter,
        // countdowns would run twice as fast.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // The list is iterated under its own lock so that additions from command calls cannot
        // interleave with removal through the iterator.
        synchronized (ACTIVE_COUNTDOWNS) {
            Iterator<HomeCountdown> it = ACTIVE_COUNTDOWNS.iterator();
            while (it.hasNext()) {
                HomeCountdown cd = it.next();
                // Such entries are dropped silently, before any combat or movement check.
                if (cd.player == null || cd.player.m_9232_()) {
                    it.remove();
                    continue;
                }

                // 1. Check Combat
                if (CombatManager.isInCombat(cd.player.m_20148_())) {
                    // Entering combat at any point in the countdown cancels it, not just at the
                    // start.
                    cd.player.m_5661_(Component.m_237113_("§c§l✖ Teleportation abgebrochen (du bist im Kampf)!"), true);
                    cd.player.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0f, 1.0f);
                    it.remove();
                    continue;
                }

                // 2. Check Movement
                if (cd.player.m_20183_().m_123331_(cd.initialPos) > 4.0) { // Wenn mehr als 2 Blöcke entfernt bewegt
                    // The 4.0 threshold is compared with the value m_123331_ returns between the
                    // current and starting block positions.
                    cd.player.m_5661_(Component.m_237113_("§c§l✖ Teleportation abgebrochen (du hast dich bewegt)!"), true);
                    cd.player.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0f, 1.0f);
                    it.remove();
                    continue;
                }

                // The decrement comes before the check, so the first tick already takes 100 to 99
                // and no message is sent on that tick.
                cd.ticksRemaining--;

                // Timer alle Sekunden senden (20 Ticks)
                if (cd.ticksRemaining % 20 == 0) {
                    // This runs only on multiples of 20, so the remaining ticks divide evenly into
                    // whole seconds.
                    int secondsLeft = cd.ticksRemaining / 20;
                    if (secondsLeft > 0) {
                        Component timerText = Component.m_237113_("§9§lTeleportation in §b§l" + secondsLeft + " §9§lSekunden... §7(Nicht bewegen)");
                        cd.player.m_5661_(timerText, true);
                        cd.player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8f, 1.2f);
                    } else {
                        // Teleport durchführen!
                        ResourceKey<Level> dimKey = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(cd.home.dimension));
                        // If no level matches the saved key, the player lands at the saved
                        // coordinates in the level they are in now.
                        ServerLevel targetLevel = cd.player.m_20194_().m_129880_(dimKey);
                        if (targetLevel == null) {
                            targetLevel = cd.player.m_284548_(); // Fallback to current level
                        }

                        cd.player.m_5661_(Component.m_237113_("§a§l✨ GO! Zu Home '" + cd.home.name + "' teleportiert!"), true);
                        cd.player.m_8999_(targetLevel, cd.home.x, cd.home.y, cd.home.z, cd.home.yaw, cd.home.pitch);
                        cd.player.m_6330_(SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
                        // Removal only happens after the teleport call, so a finished countdown is
                        // never processed twice.
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Writes every player's homes in pretty-printed form, replacing the file. An error is logged
     * and does not reach the calling command.
     */
    private static void save() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(HOMES, writer);
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Homes konnten nicht gespeichert werden: ", e);
        }
    }

    /**
     * A missing file or a null parse result leaves HOMES unchanged. A read or parse error is
     * logged, and startup continues.
     */
    private static void load() {
        if (!FILE.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            Type type = new TypeToken<Map<UUID, Map<String, HomeData>>>(){}.getType();
            Map<UUID, Map<String, HomeData>> loaded = GSON.fromJson(reader, type);
            if (loaded != null) {
                // Wrapping the loaded map in a ConcurrentHashMap keeps the outer map safe for
                // concurrent access, as the field's initial value is.
                HOMES = new ConcurrentHashMap<>(loaded);
            }
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Homes konnten nicht geladen werden: ", e);
        }
    }
}
