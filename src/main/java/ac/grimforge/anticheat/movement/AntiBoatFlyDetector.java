package ac.grimforge.anticheat.movement;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server-side detector that flags players whose boat stays airborne without dropping, teleports
 * the boat back to its last supported position and can dismount, notify admins or disconnect.
 */
public class AntiBoatFlyDetector {

    /**
     * Keyed by the boat's UUID, not the driver's, so tracking follows the boat across drivers;
     * an entry is removed when its boat is discarded as punishment.
     */
    private static final Map<UUID, BoatTrackingData> BOAT_DATA = new ConcurrentHashMap<>();

    /**
     * Per-boat state; lastWaterGroundPos is the setback target and is refreshed on every supported
     * tick.
     */
    private static class BoatTrackingData {
        Vec3 lastPos;
        Vec3 lastWaterGroundPos;
        int airTicks = 0;
        int violationLevel = 0;

        BoatTrackingData(Entity boat) {
            this.lastPos = boat.m_20182_();
            this.lastWaterGroundPos = boat.m_20182_();
        }
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new AntiBoatFlyDetector());
        AntiCheatMod.LOGGER.info("[GrimForge] Anti-BoatFly Engine geladen!");
    }

    /**
     * Fires for every living entity each tick, so only server players driving a boat get past the
     * guards.
     */
    @SubscribeEvent
    public void onPlayerTickInVehicle(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!AntiMovementConfig.get().boatflyCheckEnabled) return;
        if (player.m_7500_() || player.m_5833_()) return;

        Entity vehicle = player.m_20202_();
        if (!(vehicle instanceof Boat boat)) return;
        // Only the driver's tick measures the boat, so a second rider does not count it twice.
        if (boat.m_6688_() != player) return;

        UUID boatId = boat.m_20148_();
        // A new entry starts at the current position, so deltaY is 0 on the first tick.
        BoatTrackingData data = BOAT_DATA.computeIfAbsent(boatId, k -> new BoatTrackingData(boat));

        Vec3 currentPos = boat.m_20182_();
        // Positive when rising; a boat hovering in place gives 0, which still counts as not
        // sinking.
        double deltaY = currentPos.f_82480_ - data.lastPos.f_82480_;

        // Prüfe ob Boot im Wasser, in Lava oder nahe festem Boden ist
        boolean onWaterOrLand = boat.m_20069_() || boat.m_20077_() || MovementUtil.isNearSolidOrSpecialBlock(boat.m_9236_(), boat.m_20191_());

        if (onWaterOrLand) {
            // Any tick on water, lava or near a block clears the air streak, so a flag needs more
            // than maxVehicleAirTimeTicks consecutive airborne ticks.
            data.airTicks = 0;
            data.lastWaterGroundPos = currentPos;
            if (data.violationLevel > 0) {
                // Decays by one per supported tick with no cooldown, unlike the on-foot detector.
                data.violationLevel = Math.max(0, data.violationLevel - 1);
            }
        } else {
            data.airTicks++;
            AntiMovementConfig cfg = AntiMovementConfig.get();

            // Zu lange in der Luft und sinkt nicht merklich ab
            if (data.airTicks > cfg.maxVehicleAirTimeTicks && deltaY >= -cfg.vehicleVerticalTolerance) {
                // Each flagged tick adds 3, so violationLevel stays a multiple of 3 until decay
                // breaks that.
                data.violationLevel += 3;
                handleBoatFlyViolation(player, boat, data, deltaY);
            }
        }

        // Updated last so the next tick measures deltaY against this tick's position.
        data.lastPos = currentPos;
    }

    private void handleBoatFlyViolation(ServerPlayer driver, Boat boat, BoatTrackingData data, double deltaY) {
        AntiMovementConfig cfg = AntiMovementConfig.get();
        String name = driver.m_36316_().getName();

        if (data.violationLevel >= cfg.boatSetbackThreshold) {
            // Boot in die letzte sichere Position zurückteleportieren
            boat.m_6021_(data.lastWaterGroundPos.f_82479_, data.lastWaterGroundPos.f_82480_, data.lastWaterGroundPos.f_82481_);
            boat.m_20334_(0, -0.2, 0); // Boot weich auf Wasser/Boden fallen lassen

            if (cfg.dismountOnViolation) {
                driver.m_8127_(); // Spieler dismounten
                driver.m_6021_(data.lastWaterGroundPos.f_82479_, data.lastWaterGroundPos.f_82480_ + 0.5, data.lastWaterGroundPos.f_82481_);
            }
        }

        // Since increments are 3, this notifies on every flag until decay leaves a remainder,
        // after which notifications stop until the level realigns.
        if (data.violationLevel % 3 == 0) {
            String msg = String.format("Anti-BoatFly Flag für %s (AirTicks: %d, DeltaY: %.3f, VL: %d)", name, data.airTicks, deltaY, data.violationLevel);
            AntiCheatMod.LOGGER.warn("[GrimForge] {}", msg);

            // Admin Warnung
            for (ServerPlayer admin : driver.m_20194_().m_6846_().m_11314_()) {
                if (admin.m_20310_(cfg.adminNotifyPermission)) {
                    admin.m_213846_(Component.m_237113_("§c§l[Anti-BoatFly] §e" + name + " §7nutzt Boat-Fly! §8[VL: " + data.violationLevel + "]"));
                }
            }
            DiscordWebhook.send(GrimConfig.get().getWebhookUrl(), name, msg);
        }

        // Checked after setback and notification so the punished flag is still logged and
        // announced first.
        if (data.violationLevel >= cfg.boatPunishmentThreshold) {
            driver.m_8127_();
            // The boat is removed only after the driver is dismounted.
            boat.m_146870_();
            BOAT_DATA.remove(boat.m_20148_());
            driver.f_8906_.m_9942_(Component.m_237113_("§c[GrimForge AntiCheat]\n\n§fBoat-Fly / Vehicle-Noclip Exploit erkannt."));
        }
    }
}
