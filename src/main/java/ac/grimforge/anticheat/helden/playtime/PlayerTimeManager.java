/*
 * Keeps a daily playtime budget in seconds for each player and counts it down once per 20 server
 * ticks. As the budget runs low it warns the player, and at zero it disconnects them, unless they
 * are in combat or pass the level-4 check. All state lives in one UUID-keyed map shared by the
 * tick handler, the login handler and the admin commands. Admin changes, logouts, daily resets and
 * a 120-second timer each write the whole map back as one pretty-printed JSON file. The daily
 * amount and the on/off switch are read from GrimConfig. register() must run first: it loads the
 * file, which also decides whether a daily reset is due, before the handlers start.
 */
package ac.grimforge.anticheat.helden.playtime;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.combat.CombatManager;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.util.GrimForgePaths;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class PlayerTimeManager {

    /**
     * The whole map is stored in this one file, and save() rewrites it completely each time.
     */
    private static final File FILE = GrimForgePaths.getFile("grimforge_playtime.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Each player is one JSON object in the saved file, and Gson fills these fields by name.
     * Renaming a field makes existing files load that field as its default value.
     */
    public static class PlayerData {
        public String name;
        /**
         * The add, remove and set methods clamp it at zero, and the tick handler only decrements
         * it while it is above zero.
         */
        public int remainingPlaytime; // in seconds
        /**
         * Grows by one per counted second and is never reset, not even by dailyReset.
         */
        public int totalPlaytime; // in seconds
        public boolean isPaused;
        
        /**
         * These work as one-shot latches. checkAndSendWarnings sets each one when its warning is
         * sent, and resetNotificationFlags clears each one only once the remaining time is back
         * above its threshold.
         */
        public boolean notified10min;
        public boolean notified5min;
        public boolean notified1min;

        /**
         * Gson uses this no-argument constructor when reading the file, so any field missing from
         * the JSON stays 0, false or null.
         */
        public PlayerData() {}

        /**
         * Only getPlayerData calls this, for a player seen for the first time, and it starts with
         * pause and all warnings cleared.
         */
        public PlayerData(String name, int remainingPlaytime, int totalPlaytime) {
            this.name = name;
            this.remainingPlaytime = remainingPlaytime;
            this.totalPlaytime = totalPlaytime;
            this.isPaused = false;
            this.notified10min = false;
            this.notified5min = false;
            this.notified1min = false;
        }
    }

    /**
     * getPlayerData creates entries lazily, and they are removed only when load() replaces the
     * whole map. Offline players keep their entries, so dailyReset and save cover them too.
     * Because this is a ConcurrentHashMap, save() can iterate it while entries are being added
     * without a ConcurrentModificationException.
     */
    private static final Map<UUID, PlayerData> PLAYER_DATA_MAP = new ConcurrentHashMap<>();
    private static int maxPlaytimePerDay = 5 * 60 * 60; // 5 hours in seconds
    private static boolean timeLimitEnabled = true;
    /**
     * Gates only the automatic date-change reset in onServerTick. The reset command calls
     * dailyReset directly.
     */
    private static boolean dailyResetEnabled = true;
    /**
     * load() sets this to the date the file was last saved, so a server started on a later day
     * resets on its first pass.
     */
    private static LocalDate lastResetDate = LocalDate.now();

    /**
     * Counts END-phase server ticks, and every 20th tick is one counted second. It wraps to 0 at
     * 2400, a multiple of both 20 and 100, so the per-second and every-100-tick cadences carry on
     * unbroken.
     */
    private static int tickCounter = 0;

    public static void register() {
        // Loading comes before registering the handlers, so the first tick already sees the stored
        // budgets and the file-based lastResetDate.
        load();
        MinecraftForge.EVENT_BUS.register(new PlayerTimeManager());
    }

    // --- Config Accessors ---
    public static int getMaxPlaytimePerDay() {
        // The config stores minutes, so 300 minutes gives 18000 seconds.
        return GrimConfig.get().getDefaultDailyPlaytimeMinutes() * 60;
    }
    public static void setMaxPlaytimePerDay(int seconds) {
        maxPlaytimePerDay = seconds;
        // Seconds are rounded down to whole minutes with a floor of one. Both 90 and 30 seconds
        // become 1 minute, never 0.
        GrimConfig.get().setDefaultDailyPlaytimeMinutes(Math.max(1, seconds / 60));
    }
    public static boolean isTimeLimitEnabled() {
        return GrimConfig.get().isPlaytimeEnabled();
    }
    public static void setTimeLimitEnabled(boolean enabled) {
        GrimConfig.get().setPlaytimeEnabled(enabled);
    }

    // --- Core Mechanics ---
    public static PlayerData getPlayerData(UUID uuid, String name) {
        // A new entry starts with the configured daily playtime and with zero total playtime.
        return PLAYER_DATA_MAP.computeIfAbsent(uuid, k -> new PlayerData(name, getMaxPlaytimePerDay(), 0));
    }

    /**
     * Unlike getPlayerData, this never creates an entry. Unknown players are reported as having
     * the full configured daily amount.
     */
    public static int getRemainingPlaytime(UUID uuid) {
        PlayerData data = PLAYER_DATA_MAP.get(uuid);
        return data != null ? data.remainingPlaytime : getMaxPlaytimePerDay();
    }

    /**
     * Does nothing, not even save, for a UUID without an entry. A negative amount works as a
     * subtraction and is clamped at zero.
     */
    public static void addPlaytime(UUID uuid, int seconds) {
        PlayerData data = PLAYER_DATA_MAP.get(uuid);
        if (data != null) {
            data.remainingPlaytime = Math.max(0, data.remainingPlaytime + seconds);
            // Re-arms only the warnings whose threshold the new amount lies above. For example,
            // 250 s plus 600 s gives 850 s, which is above all three, so all three warnings can
            // fire again as the budget counts down.
            resetNotificationFlags(data);
            save();
        }
    }

    /**
     * Unknown UUIDs are ignored. Warning flags are not touched here; checkAndSendWarnings picks up
     * any threshold the new amount has crossed on later seconds, one warning per second.
     */
    public static void removePlaytime(UUID uuid, int seconds) {
        PlayerData data = PLAYER_DATA_MAP.get(uuid);
        if (data != null) {
            data.remainingPlaytime = Math.max(0, data.remainingPlaytime - seconds);
            save();
        }
    }

    /**
     * Sets an absolute amount, clamps negatives to zero and re-arms the warnings the new amount
     * lies above. Unknown UUIDs are ignored.
     */
    public static void setPlaytime(UUID uuid, int seconds) {
        PlayerData data = PLAYER_DATA_MAP.get(uuid);
        if (data != null) {
            data.remainingPlaytime = Math.max(0, seconds);
            resetNotificationFlags(data);
            save();
        }
    }

    /**
     * The tick loop skips a paused entry entirely: no countdown, no growth of the total, no
     * warnings and no disconnect at zero.
     */
    public static void pausePlaytime(UUID uuid, boolean pause) {
        PlayerData data = PLAYER_DATA_MAP.get(uuid);
        if (data != null) {
            data.isPaused = pause;
            save();
        }
    }

    /**
     * The thresholds are strict. If the 10-minute flag is set and the time becomes exactly 600
     * seconds, the flag stays set and no repeat 10-minute warning is sent.
     */
    private static void resetNotificationFlags(PlayerData data) {
        if (data.remainingPlaytime > 600) data.notified10min = false;
        if (data.remainingPlaytime > 300) data.notified5min = false;
        if (data.remainingPlaytime > 60) data.notified1min = false;
    }

    /**
     * Refills every stored entry, online or offline, to the configured amount and re-arms the
     * warnings the refill lies above. It then stamps today's date so the tick check stays quiet
     * until the date changes. Paused state and total playtime are kept.
     */
    public static void dailyReset() {
        for (PlayerData data : PLAYER_DATA_MAP.values()) {
            data.remainingPlaytime = getMaxPlaytimePerDay();
            resetNotificationFlags(data);
        }
        lastResetDate = LocalDate.now();
        save();
    }

    // --- Events & Loops ---
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Fetching the entry here creates it on first login. As a result, online players
            // normally already have an entry when the add, remove, set and pause commands run, and
            // those commands ignore unknown UUIDs.
            PlayerData data = getPlayerData(player.m_20148_(), player.m_36316_().getName());
            // Keep the stored name current
            data.name = player.m_36316_().getName();
            
            // A player with no time left is turned away at login unless they pass the level-4
            // check. Unlike the tick loop, this check ignores combat status and a paused timer.
            if (isTimeLimitEnabled() && data.remainingPlaytime <= 0 && !player.m_20310_(4)) {
                player.f_8906_.m_9942_(Component.m_237113_("§c[Hero Attack]\n\n§fDeine tägliche Spielzeit ist abgelaufen!\n§7Komm morgen nach dem Reset wieder."));
            } else {
                // Shows whole hours and the leftover whole minutes, dropping seconds, so 5430
                // seconds reads as 1h 30m.
                int hours = data.remainingPlaytime / 3600;
                int mins = (data.remainingPlaytime % 3600) / 60;
                player.m_213846_(Component.m_237113_("§6[Hero Attack] §fVerbleibende Spielzeit für heute: §b" + hours + "h " + mins + "m §7(Tippe §e/spielzeit§7)"));
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Writes the whole map, so the leaving player's latest countdown reaches disk without
            // waiting for the 120-second save.
            save();
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires this event in both the START and END phase of each tick. Without this filter
        // the counter would advance twice per tick and budgets would drain at double speed.
        if (event.phase != TickEvent.Phase.END) return;
        tickCounter++;
        
        // Runs once every 20 ticks, which is one second at the normal 20 ticks per second. When
        // the server runs slower, counted time falls behind wall-clock time.
        if (tickCounter % 20 == 0) {
            // Compares the date in the system default zone with lastResetDate. The first pass
            // after local midnight, or after starting on a later day than the last save, refills
            // everyone.
            if (dailyResetEnabled && !LocalDate.now().equals(lastResetDate)) {
                dailyReset();
            }

            // Returning here also skips the periodic save below for this tick.
            if (event.getServer() == null) return;
            for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
                if (player == null || player.m_9232_()) continue;
                // The lookup creates an entry if needed, so a player missing from the map gets a
                // fresh full budget instead of being skipped.
                PlayerData data = getPlayerData(player.m_20148_(), player.m_36316_().getName());
                
                if (!isTimeLimitEnabled() || data.isPaused || player.m_5833_()) continue; // Spectators do not use up time

                // Only seconds spent with budget left are added to the total, so the total stops
                // growing at zero.
                if (data.remainingPlaytime > 0) {
                    data.remainingPlaytime--;
                    data.totalPlaytime++;
                    checkAndSendWarnings(player, data);
                } else {
                    // Time is up!
                    if (!CombatManager.isInCombat(player.m_20148_()) && !player.m_20310_(4)) {
                        // Runs on the first counted second at zero for a player outside combat
                        // without level 4, and again on every later second while they are still
                        // listed.
                        player.f_8906_.m_9942_(Component.m_237113_("§c[Hero Attack]\n\n§fDeine tägliche Spielzeit ist abgelaufen!\n§7Komm morgen wieder."));
                    } else {
                        // In combat or operator: only warn periodically
                        if (tickCounter % 100 == 0) {
                            // In this per-second block tickCounter is always a multiple of 20, so
                            // the message goes out every fifth second. A player in combat is
                            // disconnected on the first second after CombatManager reports them
                            // out of combat.
                            player.m_213846_(Component.m_237113_("§c[Hero Attack] Deine Spielzeit ist abgelaufen! Nach dem Kampf wirst du getrennt."));
                        }
                    }
                }
            }
        }
        
        // 2400 ticks is 120 seconds at 20 ticks per second, and the reset keeps the counter small.
        if (tickCounter >= 2400) { // 120 seconds
            tickCounter = 0;
            save();
        }
    }

    /**
     * Sends at most one warning per call because of the else-if chain, checked in the order 10, 5,
     * then 1 minute. If the budget jumps past several thresholds at once, say from 900 to 200
     * seconds, the 10-minute warning goes out on the next second and the 5-minute one a second
     * later, each with its fixed text.
     */
    private static void checkAndSendWarnings(ServerPlayer player, PlayerData data) {
        if (data.remainingPlaytime <= 600 && !data.notified10min) {
            player.m_213846_(Component.m_237113_("§c[Hero Attack] §eAchtung: §fDu hast nur noch §c10 Minuten §fSpielzeit für heute!"));
            player.m_6330_(SoundEvents.f_12216_.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            data.notified10min = true;
        } else if (data.remainingPlaytime <= 300 && !data.notified5min) {
            player.m_213846_(Component.m_237113_("§c[Hero Attack] §eAchtung: §fDu hast nur noch §c5 Minuten §fSpielzeit!"));
            player.m_6330_(SoundEvents.f_12216_.get(), SoundSource.PLAYERS, 1.0F, 1.2F);
            data.notified5min = true;
        } else if (data.remainingPlaytime <= 60 && !data.notified1min) {
            player.m_213846_(Component.m_237113_("§4§l[Hero Attack] §cLetzte Minute! §fDu wirst in §e60 Sekunden §fvom Server getrennt!"));
            // The pitch rises from 1.0 to 1.2 to 1.5 across the three warnings, and this last
            // warning uses a different sound event.
            player.m_6330_(SoundEvents.f_12210_.get(), SoundSource.PLAYERS, 1.0F, 1.5F);
            data.notified1min = true;
        }
    }

    // --- Commands ---
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The same tree is registered twice, under spielzeit and playtime, so any change to one
        // must be copied to the other. The bare command has no permission check and shows the
        // caller's own time. Every subcommand requires the source's level-4 check. Add and remove
        // accept 1 to 1440 minutes and set accepts 0 to 1440, so minutes times 60 is at most 86400
        // seconds.
        dispatcher.register(Commands.m_82127_("spielzeit")
            .executes(PlayerTimeManager::executeShowSelf)
            .then(Commands.m_82127_("check").requires(s -> s.m_6761_(4))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .executes(PlayerTimeManager::executeCheckOther))
            )
            .then(Commands.m_82127_("add").requires(s -> s.m_6761_(4))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(1, 24 * 60))
                        .executes(ctx -> executeAddMinutes(ctx, EntityArgument.m_91474_(ctx, "player"), IntegerArgumentType.getInteger(ctx, "minutes")))))
            )
            .then(Commands.m_82127_("remove").requires(s -> s.m_6761_(4))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(1, 24 * 60))
                        .executes(ctx -> executeRemoveMinutes(ctx, EntityArgument.m_91474_(ctx, "player"), IntegerArgumentType.getInteger(ctx, "minutes")))))
            )
            .then(Commands.m_82127_("set").requires(s -> s.m_6761_(4))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(0, 24 * 60))
                        .executes(ctx -> executeSetMinutes(ctx, EntityArgument.m_91474_(ctx, "player"), IntegerArgumentType.getInteger(ctx, "minutes")))))
            )
            .then(Commands.m_82127_("pause").requires(s -> s.m_6761_(4))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .then(Commands.m_82129_("paused", BoolArgumentType.bool())
                        .executes(ctx -> executePause(ctx, EntityArgument.m_91474_(ctx, "player"), BoolArgumentType.getBool(ctx, "paused")))))
            )
            .then(Commands.m_82127_("toggle").requires(s -> s.m_6761_(4))
                .executes(PlayerTimeManager::executeToggle)
            )
            .then(Commands.m_82127_("reset").requires(s -> s.m_6761_(4))
                .executes(PlayerTimeManager::executeResetAll)
            )
        );
        
        // Mirrors the spielzeit tree with the same ranges, executors and checks.
        dispatcher.register(Commands.m_82127_("playtime")
            .executes(PlayerTimeManager::executeShowSelf)
            .then(Commands.m_82127_("check").requires(s -> s.m_6761_(4))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .executes(PlayerTimeManager::executeCheckOther))
            )
            .then(Commands.m_82127_("add").requires(s -> s.m_6761_(4))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(1, 24 * 60))
                        .executes(ctx -> executeAddMinutes(ctx, EntityArgument.m_91474_(ctx, "player"), IntegerArgumentType.getInteger(ctx, "minutes")))))
            )
            .then(Commands.m_82127_("remove").requires(s -> s.m_6761_(4))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(1, 24 * 60))
                        .executes(ctx -> executeRemoveMinutes(ctx, EntityArgument.m_91474_(ctx, "player"), IntegerArgumentType.getInteger(ctx, "minutes")))))
            )
            .then(Commands.m_82127_("set").requires(s -> s.m_6761_(4))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(0, 24 * 60))
                        .executes(ctx -> executeSetMinutes(ctx, EntityArgument.m_91474_(ctx, "player"), IntegerArgumentType.getInteger(ctx, "minutes")))))
            )
            .then(Commands.m_82127_("pause").requires(s -> s.m_6761_(4))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .then(Commands.m_82129_("paused", BoolArgumentType.bool())
                        .executes(ctx -> executePause(ctx, EntityArgument.m_91474_(ctx, "player"), BoolArgumentType.getBool(ctx, "paused")))))
            )
            .then(Commands.m_82127_("toggle").requires(s -> s.m_6761_(4))
                .executes(PlayerTimeManager::executeToggle)
            )
            .then(Commands.m_82127_("reset").requires(s -> s.m_6761_(4))
                .executes(PlayerTimeManager::executeResetAll)
            )
        );
    }

    /**
     * Shows remaining time to the second and total time to the minute; for example, 3725 seconds
     * remaining reads 1h 2m 5s. The paused test comes before the enabled test, so a paused player
     * is shown as paused even with the limit off.
     */
    private static int executeShowSelf(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        PlayerData data = getPlayerData(player.m_20148_(), player.m_36316_().getName());
        
        int remHours = data.remainingPlaytime / 3600;
        int remMins = (data.remainingPlaytime % 3600) / 60;
        int remSecs = data.remainingPlaytime % 60;
        
        int totHours = data.totalPlaytime / 3600;
        int totMins = (data.totalPlaytime % 3600) / 60;

        player.m_213846_(Component.m_237113_(
            "§6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 §e§lDEINE SPIELZEIT §6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n" +
            "§fVerbleibende Spielzeit heute: §b" + remHours + "h " + remMins + "m " + remSecs + "s\n" +
            "§fGesamte Spielzeit auf dem Server: §e" + totHours + "h " + totMins + "m\n" +
            "§fStatus: " + (data.isPaused ? "§ePausiert" : (isTimeLimitEnabled() ? "§aAktiv" : "§7Deaktiviert")) + "\n" +
            "§6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"
        ));
        return 1;
    }

    /**
     * Works like the self view but for a chosen online target, and creates an entry if the target
     * has none. Its reply passes false as the second argument, while the commands that change data
     * pass true.
     */
    private static int executeCheckOther(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
        PlayerData data = getPlayerData(target.m_20148_(), target.m_36316_().getName());
        
        int remHours = data.remainingPlaytime / 3600;
        int remMins = (data.remainingPlaytime % 3600) / 60;
        int remSecs = data.remainingPlaytime % 60;
        
        ctx.getSource().m_288197_(() -> Component.m_237113_("§6[Hero Attack] §e" + target.m_36316_().getName() + " §fhat noch §b" + remHours + "h " + remMins + "m " + remSecs + "s §fSpielzeit für heute. (Gesamt: §e" + (data.totalPlaytime/3600) + "h " + (data.totalPlaytime%3600)/60 + "m§f)"), false);
        return 1;
    }

    /**
     * Converts minutes to seconds, and the 1440-minute cap keeps the product at most 86400.
     */
    private static int executeAddMinutes(CommandContext<CommandSourceStack> ctx, ServerPlayer target, int minutes) {
        addPlaytime(target.m_20148_(), minutes * 60);
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Hero Attack] §b+" + minutes + " Minuten §fzu §e" + target.m_36316_().getName() + " §fhinzugefügt."), true);
        target.m_213846_(Component.m_237113_("§a[Hero Attack] Du hast §b+" + minutes + " Minuten Spielzeit §ferhalten!"));
        return 1;
    }

    private static int executeRemoveMinutes(CommandContext<CommandSourceStack> ctx, ServerPlayer target, int minutes) {
        // Removal clamps at zero, so removing more than is left just empties the budget, while
        // both messages still state the requested minutes.
        removePlaytime(target.m_20148_(), minutes * 60);
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Hero Attack] §c-" + minutes + " Minuten §fvon §e" + target.m_36316_().getName() + " §fabgezogen."), true);
        target.m_213846_(Component.m_237113_("§c[Hero Attack] Dir wurden §c-" + minutes + " Minuten Spielzeit §fabgezogen."));
        return 1;
    }

    private static int executeSetMinutes(CommandContext<CommandSourceStack> ctx, ServerPlayer target, int minutes) {
        // Setting 0 minutes empties the budget. While the limit is on and the timer not paused,
        // this leads to a disconnect on the next counted second unless the player is exempt.
        setPlaytime(target.m_20148_(), minutes * 60);
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Hero Attack] Spielzeit von §e" + target.m_36316_().getName() + " §fauf §b" + minutes + " Minuten §fgesetzt."), true);
        target.m_213846_(Component.m_237113_("§a[Hero Attack] Deine Spielzeit wurde auf §b" + minutes + " Minuten §fgesetzt!"));
        return 1;
    }

    private static int executePause(CommandContext<CommandSourceStack> ctx, ServerPlayer target, boolean pause) {
        // pausePlaytime saves the paused flag immediately. The status word is shared by both
        // messages.
        pausePlaytime(target.m_20148_(), pause);
        String status = pause ? "§epausiert" : "§afortgesetzt";
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Hero Attack] Spielzeit-Timer von §e" + target.m_36316_().getName() + " §fwurde " + status + "§f."), true);
        target.m_213846_(Component.m_237113_("§6[Hero Attack] Dein Spielzeit-Timer wurde " + status + "§6."));
        return 1;
    }

    private static int executeToggle(CommandContext<CommandSourceStack> ctx) {
        // Flips the config flag that isTimeLimitEnabled reads, so the tick loop, the login check
        // and the status display follow it straight away. Stored budgets are left unchanged.
        boolean newState = !isTimeLimitEnabled();
        setTimeLimitEnabled(newState);
        String status = newState ? "§aaktiviert" : "§cdeaktiviert";
        ctx.getSource().m_288197_(() -> Component.m_237113_("§6[Hero Attack] Tägliches Spielzeitlimit wurde " + status + " §7(dauerhaft gespeichert)§6."), true);
        return 1;
    }

    private static int executeResetAll(CommandContext<CommandSourceStack> ctx) {
        // This resets every stored player to the configured daily amount and records today as the
        // reset date, so the automatic reset will not fire again today.
        dailyReset();
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Hero Attack] Tägliche Spielzeit für alle Spieler wurde zurückgesetzt!"), true);
        return 1;
    }

    // --- Persistence ---
    private static void save() {
        // The file is overwritten in place. A write failure is logged, and the previous contents
        // may be truncated.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            // Gson writes each UUID key in its string form and each PlayerData as an object, which
            // is the map type load() reads back.
            GSON.toJson(PLAYER_DATA_MAP, writer);
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Spielzeit konnte nicht gespeichert werden: ", e);
        }
    }

    private static void load() {
        // Without a file, lastResetDate keeps its initial value of today, so no reset fires on the
        // first pass.
        if (!FILE.exists()) return;
        // The file's modification time, in the system zone, stands for the date of the last save.
        // It is set before parsing, so it holds even if parsing fails. For example, a file last
        // written yesterday evening makes the first per-second pass today refill every player.
        lastResetDate = Instant.ofEpochMilli(FILE.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate();
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            // The TypeToken keeps the generic key and value types, so Gson builds UUID keys and
            // PlayerData values instead of plain maps.
            Type type = new TypeToken<Map<UUID, PlayerData>>() {}.getType();
            Map<UUID, PlayerData> loaded = GSON.fromJson(reader, type);
            // An empty or null parse keeps the current map. Otherwise the loaded data fully
            // replaces it, and a parse error leaves it unchanged and moves the file aside, so the
            // next save does not overwrite it.
            if (loaded != null) {
                PLAYER_DATA_MAP.clear();
                PLAYER_DATA_MAP.putAll(loaded);
            }
        } catch (Exception e) {
            File broken = new File(FILE.getPath() + ".broken");
            AntiCheatMod.LOGGER.error("[GrimForge] Spielzeit konnte nicht geladen werden, Datei verschoben nach {}: ", broken.getPath(), e);
            FILE.renameTo(broken);
        }
    }
}
