/*
 * Checks each server player once per tick for hovering: it counts ticks spent away from any block
 * that MovementUtil.isNearSolidOrSpecialBlock accepts, and raises a per-UUID violation level when
 * that count passes maxAirTimeTicks while deltaY is not falling faster than the configured
 * tolerance. onPlayerTick keeps the shared DATA map current and hands each flag to
 * handleFlyViolation, which sets the player back, sends notices and punishes according to
 * configured thresholds. register loads AntiMovementConfig before subscribing, so the handlers can
 * read it from their first event.
 */
package ac.grimforge.anticheat.movement;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class AntiFlyDetector {

    /**
     * Static and keyed by player UUID, so every handler instance shares one entry per player until
     * onLogout removes it.
     */
    private static final Map<UUID, PlayerMovementData> DATA = new ConcurrentHashMap<>();

    private static class PlayerMovementData {
        Vec3 lastPos;
        Vec3 lastGroundPos; // Für Setback
        int airTicks = 0;
        int violationLevel = 0;
        long lastViolationTime = 0;

        PlayerMovementData(ServerPlayer p) {
            this.lastPos = p.m_20182_();
            this.lastGroundPos = p.m_20182_();
        }
    }

    public static void register() {
        AntiMovementConfig.load();
        MinecraftForge.EVENT_BUS.register(new AntiFlyDetector());
        AntiCheatMod.LOGGER.info("[GrimForge] Anti-Fly Engine geladen!");
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase passes, so each tick adds at most one air tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!AntiMovementConfig.get().flyCheckEnabled) return;
        if (player.m_20159_()) return;

        UUID uuid = player.m_20148_();
        // A new entry seeds both positions with the current spot, so its first deltaY is 0.
        PlayerMovementData data = DATA.computeIfAbsent(uuid, k -> new PlayerMovementData(player));

        // 1. Prüfe ob ein erlaubter Status vorliegt (Creative, Elytra, Levitation, ...)
        if (MovementUtil.hasLegitFlight(player)) {
            // Moving both anchors here means that when allowed flight ends, deltaY starts from
            // this tick and a later setback lands here, not where the flight began.
            data.airTicks = 0;
            data.lastPos = player.m_20182_();
            data.lastGroundPos = player.m_20182_();
            return;
        }

        // 2. Prüfe ob Spieler in Lava, Wasser oder auf festem Boden steht
        boolean nearGround = MovementUtil.isNearSolidOrSpecialBlock(player.m_9236_(), player.m_20191_());
        
        Vec3 currentPos = player.m_20182_();
        double deltaY = currentPos.f_82480_ - data.lastPos.f_82480_;

        if (nearGround) {
            data.airTicks = 0;
            data.lastGroundPos = currentPos;
            // Violation langsam abbauen wenn sauber am Boden
            if (data.violationLevel > 0 && System.currentTimeMillis() - data.lastViolationTime > 2000) {
                data.violationLevel = Math.max(0, data.violationLevel - 1);
            }
        } else {
            // In der Luft
            data.airTicks++;
            AntiMovementConfig cfg = AntiMovementConfig.get();

            // Wenn der Spieler länger als maxAirTime in der Luft ist UND sich nicht aktiv runterbewegt
            if (data.airTicks > cfg.maxAirTimeTicks && deltaY >= -cfg.verticalToleranceThreshold) {
                // Increments of 2 keep the level's parity; the % 4 check below then fires on
                // every second flag, also once a decay step has made the level odd.
                data.violationLevel += 2;
                data.lastViolationTime = System.currentTimeMillis();
                handleFlyViolation(player, data, deltaY);
            }
        }

        data.lastPos = currentPos;
    }

    private void handleFlyViolation(ServerPlayer player, PlayerMovementData data, double deltaY) {
        AntiMovementConfig cfg = AntiMovementConfig.get();
        String name = player.m_36316_().getName();

        // Setback durchführen (Zurück zum letzten Grund)
        if (data.violationLevel >= cfg.flySetbackThreshold) {
            player.m_6021_(data.lastGroundPos.f_82479_, data.lastGroundPos.f_82480_, data.lastGroundPos.f_82481_);
            player.m_20334_(0, -0.1, 0); // Sanft nach unten stoßen
            player.f_19789_ = 0;
        }

        // Even levels alternate: 4 and 8 report, 2 and 6 do not; after a decay to odd, 5 and 9
        // report, 7 does not.
        if (data.violationLevel % 4 < 2) {
            String msg = String.format("Anti-Fly Flag für %s (AirTicks: %d, DeltaY: %.3f, VL: %d)", name, data.airTicks, deltaY, data.violationLevel);
            AntiCheatMod.LOGGER.warn("[GrimForge] {}", msg);

            // Admin Warnung
            for (ServerPlayer admin : player.m_20194_().m_6846_().m_11314_()) {
                if (admin.m_20310_(cfg.adminNotifyPermission)) {
                    admin.m_213846_(Component.m_237113_("§c§l[Anti-Fly] §e" + name + " §7schwebt/fliegt! §8[VL: " + data.violationLevel + "]"));
                }
            }

            DiscordWebhook.send(GrimConfig.get().getWebhookUrl(), name, msg);
        }

        // This runs after the setback and the notices, so the flag that reaches the threshold is
        // still set back and, if it passes the check above, reported.
        if (data.violationLevel >= cfg.flyPunishmentThreshold) {
            player.f_8906_.m_9942_(Component.m_237113_("§c[GrimForge AntiCheat]\n\n§fUnerlaubtes Fliegen / Hover-Cheat erkannt."));
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the entry keeps the map to online players and gives a rejoining player fresh
        // positions and a level of 0.
        DATA.remove(event.getEntity().m_20148_());
    }
}
