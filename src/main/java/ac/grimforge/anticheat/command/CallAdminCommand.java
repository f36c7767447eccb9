/*
 * Lets any player call online admins, with an optional free-text reason, limited to one call per
 * player per hour. Cooldowns are kept in a static map from UUID to millisecond timestamp. The map
 * is filled from grimforge_calladmin.json at registration and written back after every accepted
 * call, so the limits survive restarts. An accepted call broadcasts a public notice, sends level-4
 * players the location with clickable teleport and inventory buttons and a ping sound, posts a
 * report to the configured Discord webhook, and plays a confirmation sound to the caller.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.util.GrimForgePaths;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class CallAdminCommand {

    /**
     * The file location is resolved once, when the class loads, and is reused for every load and
     * save.
     */
    private static final File FILE = GrimForgePaths.getFile("grimforge_calladmin.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Cooldown: 1 hour (60 minutes = 3600000 ms)
    private static final long COOLDOWN_1H_MS = 3_600_000L;
    
    // Cooldown storage: Player UUID -> Last call timestamp (ms)
    private static Map<UUID, Long> LAST_CALLS = new ConcurrentHashMap<>();

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Stored cooldowns are loaded before the command exists, so a player who called just
        // before a restart is still blocked after it.
        load();

        // No requires filter is set, so anyone can run it. The bare form uses the default reason
        // "Braucht Hilfe". greedyString takes the rest of the line, spaces included.
        dispatcher.register(Commands.m_82127_("calladmin")
            .executes(ctx -> executeCallAdmin(ctx, "Braucht Hilfe"))
            .then(Commands.m_82129_("grund", StringArgumentType.greedyString())
                .executes(ctx -> executeCallAdmin(ctx, StringArgumentType.getString(ctx, "grund")))));
    }

    private static int executeCallAdmin(CommandContext<CommandSourceStack> ctx, String reason) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer player = source.m_81375_();
        MinecraftServer server = source.m_81377_();
        UUID uuid = player.m_20148_();
        String playerName = player.m_36316_().getName();
        long now = System.currentTimeMillis();

        // Check cooldown (1h limit)
        Long lastCall = LAST_CALLS.get(uuid);
        // Example: if the last call was 20 minutes ago, 1,200,000 ms have elapsed, which leaves
        // 2,400,000 ms. 2,400,000 / 60000 is 40, and the +1 makes it 41 minutes. The +1 means the
        // message never says 0 minutes.
        if (lastCall != null && (now - lastCall) < COOLDOWN_1H_MS) {
            long remainingMs = COOLDOWN_1H_MS - (now - lastCall);
            long minutes = (remainingMs / 60000) + 1;
            source.m_81352_(Component.m_237113_("§c§l✖ Du kannst /calladmin nur 1x pro Stunde nutzen!\n§7Nächster Notruf möglich in: §e" + minutes + " Minuten"));
            player.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0F, 1.0F);
            return 0;
        }

        // The timestamp is stored and saved before any message or webhook call, so a call still
        // uses up the cooldown even if a later step throws.
        LAST_CALLS.put(uuid, now);
        save();

        // The location is the dimension path plus coordinates cut to int. The cast truncates
        // toward zero, so X = -12.7 becomes -12.
        String location = player.m_9236_().m_46472_().m_135782_().m_135815_() + 
                        " (" + (int) player.m_20185_() + ", " + (int) player.m_20186_() + ", " + (int) player.m_20189_() + ")";

        // 1. Broadcast public help message
        Component publicMsg = Component.m_237113_("\n§c§l[HILFE] §e§l" + playerName + " §fhat einen §c§lAdmin §fgerufen! §7(Grund: §f" + reason + "§7)\n");
        server.m_6846_().m_240416_(publicMsg, false);

        // 2. Alert online admins with clickable teleport and inventory buttons
        Component tpButton = Component.m_237113_("§a§l[ZU IHM TELEPORTIEREN]")
            .m_6270_(Style.f_131099_
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tp " + playerName))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("§aKlicke um dich direkt zu §e" + playerName + " §azu teleportieren"))));

        Component invButton = Component.m_237113_("§e§l[INVENTAR]")
            .m_6270_(Style.f_131099_
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/inv " + playerName))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("§eKlicke um das Inventar zu prüfen"))));

        Component adminAlert = Component.m_237113_("  §7Ort: §b" + location + "  ")
            .m_7220_(tpButton)
            .m_7220_(Component.m_237113_("  "))
            .m_7220_(invButton);

        // Goes through every online player and alerts only those that pass the level-4 check. That
        // includes the caller if they qualify.
        for (ServerPlayer admin : server.m_6846_().m_11314_()) {
            if (admin.m_20310_(4)) { // Permission level 4
                admin.m_213846_(adminAlert);
                // Ping sound for admins
                admin.m_6330_(SoundEvents.f_11699_, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }

        // 3. Discord Webhook Notification
        DiscordWebhook.sendPlayerReport(
            GrimConfig.get().getReportWebhookUrl(),
            playerName,
            "ADMIN NOTRUF (/calladmin)",
            uuid.toString(),
            location,
            "Grund: " + reason
        );

        // Success sound to caller
        player.m_6330_(SoundEvents.f_12216_.get(), SoundSource.PLAYERS, 1.0F, 1.8F);

        return 1;
    }

    private static void save() {
        // The whole map is written over the file each time. Failures are only logged, so an
        // accepted call still succeeds even if the cooldown could not be saved.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(LAST_CALLS, writer);
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] CallAdmin Cooldowns konnten nicht gespeichert werden: ", e);
        }
    }

    private static void load() {
        if (!FILE.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            // The TypeToken carries the generic types, so Gson parses the keys back into UUIDs and
            // the values into Longs.
            Type type = new TypeToken<Map<UUID, Long>>() {}.getType();
            Map<UUID, Long> loaded = GSON.fromJson(reader, type);
            // A null result, for example from an empty file, keeps the existing map. Otherwise the
            // loaded entries are copied into a new ConcurrentHashMap that replaces the static map.
            if (loaded != null) {
                LAST_CALLS = new ConcurrentHashMap<>(loaded);
            }
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] CallAdmin Cooldowns konnten nicht geladen werden: ", e);
        }
    }
}
