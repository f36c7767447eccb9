/*
 * Lets an admin puppet a living non-player entity. startControlMob stores the admin's position,
 * rotation, game type and level in a SavedState and records the pair in two UUID maps. It then
 * switches the admin to creative and moves them onto the mob. At the END phase of each server
 * tick, onServerTick copies the admin's rotation, position and motion onto the mob and sends a
 * teleport packet for it, so the mob follows the admin. A left click on empty air makes the mob
 * swing and hit along its look line. stopControlMob clears the maps, restores the snapshot, and
 * runs on logout, when the mob is gone, or before a new session.
 */
package ac.grimforge.anticheat.control;

import ac.grimforge.anticheat.AntiCheatMod;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MobControlManager {

    /**
     * ADMIN_TO_MOB is the session record that isControllingMob and the tick loop read.
     * MOB_TO_ADMIN is written with it and removed with remove(key, value), so if a second admin
     * took over the same mob, the first admin stopping does not unmap the mob from the second.
     */
    private static final Map<UUID, UUID> ADMIN_TO_MOB = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> MOB_TO_ADMIN = new ConcurrentHashMap<>();
    /**
     * Keyed by admin UUID; an entry exists from startControlMob until stopControlMob removes it.
     */
    private static final Map<UUID, SavedState> SAVED_STATES = new ConcurrentHashMap<>();

    /**
     * Captured before the admin is switched to creative and moved, and keeps the level so
     * stopControlMob can send the admin back into a different level.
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
        MinecraftForge.EVENT_BUS.register(new MobControlManager());
        AntiCheatMod.LOGGER.info("[GrimForge] MobControlManager (Mob Puppet Mode) registriert!");
    }

    public static boolean isControllingMob(UUID adminUuid) {
        return ADMIN_TO_MOB.containsKey(adminUuid);
    }

    public static UUID getControlledMob(UUID adminUuid) {
        return ADMIN_TO_MOB.get(adminUuid);
    }

    public static LivingEntity findNearestMob(ServerPlayer admin, double maxRadius, String typeFilter) {
        ServerLevel level = admin.m_284548_();
        // Growing the admin's box by maxRadius on every side gives a cube, and distance is not
        // checked against maxRadius afterwards; with maxRadius 10, a mob about 10 out on two axes
        // (roughly 14 away) still counts.
        AABB searchBox = admin.m_20191_().m_82400_(maxRadius);
        
        List<Entity> entities = level.m_6249_(admin, searchBox, e -> {
            if (e instanceof LivingEntity && !(e instanceof ServerPlayer) && e.m_6084_()) {
                // A null, empty or "nearest" (any case) filter accepts every type; otherwise it is
                // a case-insensitive substring test on the registry key or display name, so "zomb"
                // matches both "minecraft:zombie" and "minecraft:zombie_villager".
                if (typeFilter != null && !typeFilter.isEmpty() && !typeFilter.equalsIgnoreCase("nearest")) {
                    String typeKey = BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()).toString().toLowerCase();
                    String name = e.m_6095_().m_20676_().getString().toLowerCase();
                    return typeKey.contains(typeFilter.toLowerCase()) || name.contains(typeFilter.toLowerCase());
                }
                return true;
            }
            return false;
        });

        if (entities.isEmpty()) return null;

        // Ascending by m_20280_ to the admin, so index 0 is the smallest value; List.sort is
        // stable, so ties keep query order.
        entities.sort(Comparator.comparingDouble(e -> e.m_20280_(admin)));
        return (LivingEntity) entities.get(0);
    }

    /**
     * Returns false on null arguments or a mob failing m_6084_. An existing mob or player session
     * is stopped first, so the snapshot below records the admin's own place and not a puppet
     * position.
     */
    public static boolean startControlMob(ServerPlayer admin, LivingEntity mob) {
        if (admin == null || mob == null || !mob.m_6084_()) return false;

        if (isControllingMob(admin.m_20148_())) {
            stopControlMob(admin, false);
        }

        if (PlayerControlManager.isControlling(admin.m_20148_())) {
            PlayerControlManager.stopControl(admin, false);
        }

        // Must run before the game type change and teleport, or stop would restore creative and
        // the mob's spot.
        SAVED_STATES.put(admin.m_20148_(), new SavedState(admin));
        ADMIN_TO_MOB.put(admin.m_20148_(), mob.m_20148_());
        MOB_TO_ADMIN.put(mob.m_20148_(), admin.m_20148_());

        admin.m_143403_(GameType.CREATIVE);
        // Only a ServerLevel can be a teleport target; otherwise the session is still recorded but
        // the admin stays where they are.
        if (mob.m_9236_() instanceof ServerLevel mobServerLevel) {
            admin.m_8999_(mobServerLevel, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), mob.m_146908_(), mob.m_146909_());
        }

        String mobName = mob.m_5446_().getString();
        String mobType = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()).m_135815_();
        // Rounds to one decimal: 17.456 becomes 174.56, Math.round gives 175, and dividing by 10f
        // gives 17.5.
        float hp = Math.round(mob.m_21223_() * 10f) / 10f;
        float maxHp = Math.round(mob.m_21233_() * 10f) / 10f;

        admin.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
        admin.m_213846_(Component.m_237113_("\u00a7a\u00a7l[GrimControl] \u00a7fVolle Kontrolle \u00fcber Mob \u00a7e\u00a7l" + mobName + " \u00a77(" + mobType + ") \u00a7aaktiviert!"));
        admin.m_213846_(Component.m_237113_("\u00a7e\u2726 Leben: \u00a7c" + hp + " \u00a77/ \u00a7c" + maxHp + " HP"));
        admin.m_213846_(Component.m_237113_("\u00a77\u2726 Steuerung: \u00a7fBewegung (WASD), Blickrichtung, Springen, Schlagen (Linksklick)"));
        admin.m_213846_(Component.m_237113_("\u00a77\u2726 Zum Beenden tippe: \u00a7e/grim controlmob \u00a77oder \u00a7e/grim controlmob stop"));
        admin.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));

        admin.m_6330_(SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F, 1.3F);
        return true;
    }

    public static boolean stopControlMob(ServerPlayer admin, boolean notify) {
        if (admin == null) return false;

        // The removed value tells whether a session existed; returning false on null makes a
        // second stop a no-op.
        UUID mobUuid = ADMIN_TO_MOB.remove(admin.m_20148_());
        if (mobUuid == null) return false;

        MOB_TO_ADMIN.remove(mobUuid, admin.m_20148_());
        // The flag the tick loop sets on the mob is cleared again, so the mob does not keep it
        // after control ends.
        if (admin.m_284548_().m_8791_(mobUuid) instanceof Mob m) m.m_21561_(false);
        SavedState state = SAVED_STATES.remove(admin.m_20148_());

        if (state != null) {
            // Position and level are restored before the game type, and only when a snapshot
            // exists.
            admin.m_8999_(state.level, state.x, state.y, state.z, state.yRot, state.xRot);
            admin.m_143403_(state.gameType);
        }

        if (notify) {
            admin.m_213846_(Component.m_237113_("\u00a7a[GrimControl] \u00a7fMob-Kontrolle beendet. Zur\u00fcck an deiner Ausgangsposition."));
            admin.m_6330_(SoundEvents.f_11738_, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        return true;
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at END only, and skips the lookup entirely when no session is
        // active.
        if (event.phase != TickEvent.Phase.END) return;
        if (ADMIN_TO_MOB.isEmpty()) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // ConcurrentHashMap iteration is weakly consistent, so stopControlMob removing the current
        // entry inside the loop does not throw.
        for (Map.Entry<UUID, UUID> entry : ADMIN_TO_MOB.entrySet()) {
            UUID adminUuid = entry.getKey();
            UUID mobUuid = entry.getValue();

            ServerPlayer admin = server.m_6846_().m_11259_(adminUuid);
            // An offline admin (null) is skipped without cleanup and is left to onPlayerLogout;
            // when m_9232_ is true the session ends silently.
            if (admin == null || admin.m_9232_()) {
                if (admin != null) stopControlMob(admin, false);
                continue;
            }

            // The mob is looked up in the admin's current level, so a mob in another level reads
            // as gone and ends control.
            Entity entity = admin.m_284548_().m_8791_(mobUuid);
            // The admin then sees two messages: this notice and the one stopControlMob sends with
            // notify true.
            if (!(entity instanceof LivingEntity mob && mob.m_6084_())) {
                admin.m_213846_(Component.m_237113_("\u00a7c[GrimControl] Der kontrollierte Mob ist gestorben oder verschwunden."));
                stopControlMob(admin, true);
                continue;
            }

            float yaw = admin.m_146908_();
            float pitch = admin.m_146909_();
            float headYaw = admin.m_6080_();

            mob.m_146922_(yaw);
            mob.m_146926_(pitch);
            mob.m_5616_(headYaw);
            mob.m_5618_(yaw);

            double tx = admin.m_20185_();
            double ty = admin.m_20186_();
            double tz = admin.m_20189_();
            Vec3 delta = admin.m_20184_();

            // The mob is placed on the admin's exact coordinates and given the admin's motion each
            // tick; f_19789_ is zeroed as in PlayerControlManager, where it is marked as
            // preventing fall damage.
            mob.m_6021_(tx, ty, tz);
            mob.m_20256_(delta);
            mob.f_19789_ = 0.0F;

            // Set on every tick of control and cleared by stopControlMob.
            if (mob instanceof Mob m) {
                m.m_21561_(true);
            }

            // Neue Mob-Position an alle Spieler senden, die den Chunk sehen
            ServerLevel level = admin.m_284548_();
            // Each player returned for the mob's chunk position gets a teleport packet for the mob
            // every tick.
            level.m_7726_().f_8325_.m_183262_(mob.m_146902_(), false).forEach(p ->
                p.f_8906_.m_9829_(new ClientboundTeleportEntityPacket(mob))
            );
        }
    }

    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent.LeftClickEmpty event) {
        // Only the server-side event carries a ServerPlayer; PlayerControlManager relays client
        // clicks so this handler sees them.
        if (!(event.getEntity() instanceof ServerPlayer admin)) return;
        if (!isControllingMob(admin.m_20148_())) return;

        UUID mobUuid = getControlledMob(admin.m_20148_());
        if (mobUuid == null) return;

        MinecraftServer server = admin.m_20194_();
        if (server == null) return;

        Entity entity = admin.m_284548_().m_8791_(mobUuid);
        if (!(entity instanceof LivingEntity mob && mob.m_6084_())) return;

        mob.m_21011_(InteractionHand.MAIN_HAND, true);

        Vec3 look = mob.m_20154_();
        Vec3 start = mob.m_146892_();
        // The hit segment runs from m_146892_ to 3 units along the m_20154_ vector.
        Vec3 end = start.m_82549_(look.m_82490_(3.0));

        // Candidate box: the mob's box stretched 3 along the look vector, then grown by 1 on every
        // side; e.g. look (0,0,1) stretches it 3 in +z. Exact hits come from the clip test below.
        AABB reachBox = mob.m_20191_().m_82369_(look.m_82490_(3.0)).m_82400_(1.0);
        // The admin stands on the mob's coordinates, so excluding them keeps the admin from being
        // hit; the break stops after the first hit in query order, which is not sorted by
        // distance.
        for (Entity target : mob.m_9236_().m_6249_(mob, reachBox, e -> e instanceof LivingEntity && e != admin && e.m_6084_())) {
            if (target.m_20191_().m_82371_(start, end).isPresent()) {
                // A Mob uses its own attack; any other living entity deals a fixed 5.0 with a
                // damage source built from the mob.
                if (mob instanceof Mob m) {
                    m.m_7327_(target);
                } else {
                    target.m_6469_(mob.m_269291_().m_269333_(mob), 5.0f);
                }
                break;
            }
        }

        // Action 0 is the main-hand swing, sent to each player returned for the mob's chunk.
        if (mob.m_9236_() instanceof ServerLevel mobServerLevel) {
            mobServerLevel.m_7726_().f_8325_.m_183262_(mob.m_146902_(), false).forEach(p ->
                p.f_8906_.m_9829_(new ClientboundAnimatePacket(mob, 0))
            );
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        
        // Ends the session without messages, so the admin's stored position and game type are put
        // back before the player leaves.
        if (ADMIN_TO_MOB.containsKey(player.m_20148_())) {
            stopControlMob(player, false);
        }
    }
}
