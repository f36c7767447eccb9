/*
 * Lets an admin drive another online player. startControl stores the admin in a SavedState, links
 * the two UUIDs both ways, then puts the admin in creative and moves them onto the target. At the
 * END phase of each server tick, the target gets the admin's rotation, level, position and motion,
 * the m_6144_ and m_20142_ states, and the selected hotbar slot. Teleport packets go to the target
 * and to players near it. Left clicks on air are relayed from client to server and replayed as a
 * main-hand swing of the target. stopControl reverses a session and is called when either side
 * logs out, when a lookup fails, and before a new player or mob session.
 */
package ac.grimforge.anticheat.control;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.network.NetworkHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PlayerControlManager {

    // Mappt Admin UUID -> Target UUID
    private static final Map<UUID, UUID> CONTROLLER_TO_TARGET = new ConcurrentHashMap<>();
    // Mappt Target UUID -> Admin UUID
    private static final Map<UUID, UUID> TARGET_TO_CONTROLLER = new ConcurrentHashMap<>();

    // Mappt Admin UUID zu seinem alten GameType & Position
    private static final Map<UUID, SavedState> SAVED_STATES = new ConcurrentHashMap<>();

    /**
     * Same fields as MobControlManager's snapshot, and the level is kept so the admin can be
     * returned into a different level.
     */
    private static class SavedState {
        final double x;
        final double y;
        final double z;
        final float yRot;
        final float xRot;
        final GameType gameType;
        final ServerLevel level;

        SavedState(ServerPlayer player) {
            this.x = player.m_20185_();
            this.y = player.m_20186_();
            this.z = player.m_20189_();
            this.yRot = player.m_146908_();
            this.xRot = player.m_146909_();
            this.gameType = player.f_8941_.m_9290_();
            this.level = player.m_284548_();
        }
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new PlayerControlManager());
        AntiCheatMod.LOGGER.info("[GrimForge] PlayerControlManager (Puppet Mode) registriert!");
    }

    public static boolean isControlling(UUID adminUuid) {
        return CONTROLLER_TO_TARGET.containsKey(adminUuid);
    }

    /**
     * Reads the reverse map, which holds only the most recent admin written for a target.
     */
    public static boolean isBeingControlled(UUID targetUuid) {
        return TARGET_TO_CONTROLLER.containsKey(targetUuid);
    }

    public static UUID getControlledTarget(UUID adminUuid) {
        return CONTROLLER_TO_TARGET.get(adminUuid);
    }

    /**
     * Refuses null players and refuses self-control with a message, because pinning a player to
     * itself would do nothing. An existing player or mob control is stopped first so the snapshot
     * holds the admin's real position.
     */
    public static boolean startControl(ServerPlayer admin, ServerPlayer target) {
        if (admin == null || target == null) return false;
        if (admin.m_20148_().equals(target.m_20148_())) {
            admin.m_213846_(Component.m_237113_("\u00a7c[GrimControl] Du kannst dich nicht selbst kontrollieren!"));
            return false;
        }

        if (isControlling(admin.m_20148_())) {
            stopControl(admin, false);
        }
        if (MobControlManager.isControllingMob(admin.m_20148_())) {
            MobControlManager.stopControlMob(admin, false);
        }

        // Merke Admins Status vor dem Ghost-Modus
        SAVED_STATES.put(admin.m_20148_(), new SavedState(admin));

        // A target already driven by another admin is not refused: the reverse entry is
        // overwritten while the other admin's forward entry stays, so both keep driving it in the
        // tick loop.
        CONTROLLER_TO_TARGET.put(admin.m_20148_(), target.m_20148_());
        TARGET_TO_CONTROLLER.put(target.m_20148_(), admin.m_20148_());

        // Admin in Creative Mode versetzen und zum Ziel teleportieren
        admin.m_143403_(GameType.CREATIVE);
        // Unlike the mob version, this teleport always runs, using the target's ServerLevel
        // directly.
        admin.m_8999_(target.m_284548_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), 
                target.m_146908_(), target.m_146909_());

        admin.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
        admin.m_213846_(Component.m_237113_("\u00a7a\u00a7l[GrimControl] \u00a7fVolle Kontrolle \u00fcber \u00a7e\u00a7l" + target.m_36316_().getName() + " \u00a7aaktiviert!"));
        admin.m_213846_(Component.m_237113_("\u00a77\u2726 Deine Bewegung, Blickrichtung, Springen, Schleichen & Hotbar steuern das Ziel."));
        admin.m_213846_(Component.m_237113_("\u00a77\u2726 Zum Beenden tippe: \u00a7e/grim control \u00a77oder \u00a7e/grim control stop"));
        admin.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));

        admin.m_6330_(SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F, 1.2F);
        return true;
    }

    /**
     * Returns false and changes nothing when the admin has no session, so repeated calls are
     * harmless. remove(key, value) on the reverse map keeps an entry that now points to a
     * different admin.
     */
    public static boolean stopControl(ServerPlayer admin, boolean notify) {
        if (admin == null) return false;

        UUID targetUuid = CONTROLLER_TO_TARGET.remove(admin.m_20148_());
        if (targetUuid == null) return false;

        TARGET_TO_CONTROLLER.remove(targetUuid, admin.m_20148_());
        SavedState state = SAVED_STATES.remove(admin.m_20148_());

        if (state != null) {
            // Teleportiere Admin zurück und stelle GameType wieder her
            admin.m_8999_(state.level, state.x, state.y, state.z, state.yRot, state.xRot);
            admin.m_143403_(state.gameType);
        }

        if (notify) {
            admin.m_213846_(Component.m_237113_("\u00a7a[GrimControl] \u00a7fKontrolle erfolgreich beendet. Zur\u00fcck an deiner Position."));
            admin.m_6330_(SoundEvents.f_11738_, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        return true;
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at END only, and does nothing while no session is active.
        if (event.phase != TickEvent.Phase.END) return;
        if (CONTROLLER_TO_TARGET.isEmpty()) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Wir iterieren über alle aktiven Kontroll-Paare
        for (Map.Entry<UUID, UUID> entry : CONTROLLER_TO_TARGET.entrySet()) {
            UUID adminUuid = entry.getKey();
            UUID targetUuid = entry.getValue();

            ServerPlayer admin = server.m_6846_().m_11259_(adminUuid);
            ServerPlayer target = server.m_6846_().m_11259_(targetUuid);

            // Either side missing or failing m_9232_ ends the session with a message. If only the
            // admin is offline there is no ServerPlayer to restore, so the entry waits for
            // onPlayerLogout.
            if (admin == null || target == null || admin.m_9232_() || target.m_9232_()) {
                if (admin != null) {
                    stopControl(admin, true);
                }
                continue;
            }

            // Übertrage Admin Rotation auf das Target-Puppet
            float yaw = admin.m_146908_();
            float pitch = admin.m_146909_();
            float headYaw = admin.m_6080_();

            target.m_146922_(yaw);
            target.m_146926_(pitch);
            target.m_5616_(headYaw);
            target.m_5618_(yaw);

            // Übertrage Admin Position exakt auf Target
            double tx = admin.m_20185_();
            double ty = admin.m_20186_();
            double tz = admin.m_20189_();
            Vec3 delta = admin.m_20184_();

            // Zustände synchronisieren
            target.m_8999_(admin.m_284548_(), tx, ty, tz, yaw, pitch);
            target.m_20256_(delta);
            target.m_20260_(admin.m_6144_());
            target.m_6858_(admin.m_20142_());
            target.f_19789_ = 0.0F; // Verhindere Fallschaden

            // Wichtig: Hotbar / selektierten Slot synchronisieren, damit das Ziel Ausrüstung wechseln kann!
            int selected = admin.m_150109_().f_35977_;
            // Slot and packet are updated only on a change: admin picks slot 3 while the target
            // holds 0, so one packet goes out; on later ticks the slots match and nothing is sent.
            if (target.m_150109_().f_35977_ != selected) {
                target.m_150109_().f_35977_ = selected;
                target.f_8906_.m_9829_(new ClientboundSetCarriedItemPacket(selected));
            }

            // Die Client-State-Synchronisation erzwingen
            target.f_8906_.m_9829_(new ClientboundTeleportEntityPacket(target));

            // Broadcaste die Bewegung an umstehende Spieler der Welt
            ServerLevel level = admin.m_284548_();
            // Players returned for the target's chunk get the same teleport packet the target
            // received above.
            level.m_7726_().f_8325_.m_183262_(target.m_146902_(), false).forEach(p -> 
                p.f_8906_.m_9829_(new ClientboundTeleportEntityPacket(target))
            );
        }
    }

    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent.LeftClickEmpty event) {
        // Erkennt Linksklick des Admins und führt Schlagbewegung des Targets aus
        if (!(event.getEntity() instanceof ServerPlayer admin)) {
            // Forge raises this event only on the client. The click is sent on once, from here,
            // and the server raises it again with the admin for this handler and MobControlManager.
            NetworkHandler.sendLeftClickEmpty();
            // On the client the relay is the only work, since there is no session map to read
            // there.
            return;
        }
        if (!isControlling(admin.m_20148_())) return;

        UUID targetUuid = getControlledTarget(admin.m_20148_());
        if (targetUuid == null) return;

        MinecraftServer server = admin.m_20194_();
        if (server == null) return;

        ServerPlayer target = server.m_6846_().m_11259_(targetUuid);
        // A target that is offline does nothing here; the tick loop or logout handler ends the
        // session.
        if (target == null) return;

        // Lasse den Avatar schwingen (Schlagen)
        target.m_21011_(InteractionHand.MAIN_HAND, true);

        // Action 0 is the main-hand swing, broadcast so nearby players see it.
        ServerLevel level = target.m_284548_();
        level.m_7726_().f_8325_.m_183262_(target.m_146902_(), false).forEach(p -> 
            p.f_8906_.m_9829_(new ClientboundAnimatePacket(target, 0)) // 0 = MAIN_HAND
        );
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID uuid = player.m_20148_();

        // Wenn der Admin disconnectet
        if (CONTROLLER_TO_TARGET.containsKey(uuid)) {
            // No message, since the admin is leaving; the stored position and game type are still
            // restored.
            stopControl(player, false);
        }

        // Wenn das Ziel disconnectet
        if (TARGET_TO_CONTROLLER.containsKey(uuid)) {
            // The admin found through the reverse map gets the red notice and then the notify
            // message from stopControl, and is returned to their snapshot; if that admin is
            // offline, nothing happens here.
            UUID adminUuid = TARGET_TO_CONTROLLER.get(uuid);
            if (player.m_20194_() != null) {
                ServerPlayer admin = player.m_20194_().m_6846_().m_11259_(adminUuid);
                if (admin != null) {
                    admin.m_213846_(Component.m_237113_("\u00a7c[GrimControl] Das Ziel hat das Spiel verlassen. Kontrolle beendet."));
                    stopControl(admin, true);
                }
            }
        }
    }
}
