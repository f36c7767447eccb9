package ac.grimforge.anticheat.combat;

import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.vanish.VanishManager;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class CombatManager {

    // Time tracking for combat. Key: Player UUID, Value: combat expiry timestamp
    private static final Map<UUID, Long> COMBAT_TAGS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> COMBAT_EXTRA_HITS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> LAST_ATTACKERS = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> WAS_IN_COMBAT = new ConcurrentHashMap<>();
    
    // Map to store the exact player motion during the tick preceding our physics-filter
    private static final Map<UUID, Vec3> PRE_TICK_MOTION = new ConcurrentHashMap<>();

    // Threshold for normal jump/walk jumps. Leaping stronger than this while in combat is flagged.
    private static final double MAX_NORMAL_Y = 0.42; 
    // Max allowed absolute horizontal speed.
    private static final double MAX_NORMAL_XZ = 0.35; 

    public CombatManager() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new CombatManager());
    }

    /**
     * Scales combat duration based on the number of hits.
     * 1st hit in combat: 30s
     * Next 5 hits: 5s each
     * Next 5 hits: 10s each
     * Any hits after: 20s each
     */
    private static long getAddedDurationForHit(int extraHitIndex) {
        // Indexes of 0 or below also fall into the 5 s step.
        if (extraHitIndex <= 5) return 5000L;
        if (extraHitIndex <= 10) return 10000L;
        return 20000L;
    }
    public static final long INITIAL_COMBAT_DURATION_MS = 30000L;
    public static final long MAX_COMBAT_DURATION_MS = 320000L; // Max 320 seconds (~5.3 minutes)

    /**
     * Checks if a player is currently flagged as in combat.
     */
    public static boolean isInCombat(UUID uuid) {
        Long expireTime = COMBAT_TAGS.get(uuid);
        if (expireTime == null) return false;
        // Expiry is strict: at exactly the expiry millisecond the player still counts as in
        // combat. An expired entry is left for onServerTick, which removes it and sends the notice.
        if (System.currentTimeMillis() > expireTime) {
            return false;
        }
        return true;
    }

    /**
     * Retrieves how many seconds remain in combat. Returns 0 if not in combat.
     */
    public static int getRemainingCombatSeconds(UUID uuid) {
        Long expireTime = COMBAT_TAGS.get(uuid);
        if (expireTime == null) return 0;
        long remainingMs = expireTime - System.currentTimeMillis();
        // Rounds up, so 1 ms left shows as 1 s. Example: 4001 ms shows as 5 s.
        return remainingMs > 0 ? (int) Math.ceil(remainingMs / 1000.0) : 0;
    }

    /**
     * Retrieves the UUID of the last attacker who caused combat.
     * Returns null if the victim is not in combat.
     */
    public static UUID getLastAttackerUuid(UUID victimUuid) {
        // An expired tag counts as out of combat, so this returns null after timeout.
        if (!isInCombat(victimUuid)) return null;
        return LAST_ATTACKERS.get(victimUuid);
    }

    /**
     * Mark two players in combat.
     */
    public static void tagCombat(ServerPlayer attacker, ServerPlayer victim) {
        // If combat tagging is disabled, skip tagging entirely
        if (!GrimConfig.get().isCombatEnabled()) {
            return;
        }
        // Self-damage never tags.
        if (attacker == null || victim == null || attacker.m_20148_().equals(victim.m_20148_())) return;
        
        long now = System.currentTimeMillis();
        // Both states are read before any map is written, so the first-engage chat message below
        // is based on the state before this hit.
        boolean victimWasInCombat = isInCombat(victim.m_20148_());
        boolean attackerWasInCombat = isInCombat(attacker.m_20148_());

        long victimExpire;
        if (victimWasInCombat) {
            // Each hit while still tagged raises the counter and adds time to what remains, capped
            // at MAX_COMBAT_DURATION_MS. Example: 12 s left plus the 3rd extra hit (5 s) gives 17
            // s. At 318 s left, a 20 s step gives 320 s.
            int extraHits = COMBAT_EXTRA_HITS.getOrDefault(victim.m_20148_(), 0) + 1;
            COMBAT_EXTRA_HITS.put(victim.m_20148_(), extraHits);
            long step = getAddedDurationForHit(extraHits);
            // Never negative. The tag can expire between isInCombat and this read.
            long currentVictimRemaining = Math.max(0, COMBAT_TAGS.get(victim.m_20148_()) - now);
            victimExpire = now + Math.min(MAX_COMBAT_DURATION_MS, currentVictimRemaining + step);
        } else {
            // A fresh engagement resets the counter, so the escalation starts again from the first
            // step.
            COMBAT_EXTRA_HITS.put(victim.m_20148_(), 0);
            victimExpire = now + INITIAL_COMBAT_DURATION_MS; // First hit: 30s
        }

        long attackerExpire;
        if (attackerWasInCombat) {
            int extraHits = COMBAT_EXTRA_HITS.getOrDefault(attacker.m_20148_(), 0) + 1;
            COMBAT_EXTRA_HITS.put(attacker.m_20148_(), extraHits);
            long step = getAddedDurationForHit(extraHits);
            long currentAttackerRemaining = Math.max(0, COMBAT_TAGS.get(attacker.m_20148_()) - now);
            attackerExpire = now + Math.min(MAX_COMBAT_DURATION_MS, currentAttackerRemaining + step);
        } else {
            COMBAT_EXTRA_HITS.put(attacker.m_20148_(), 0);
            attackerExpire = now + INITIAL_COMBAT_DURATION_MS; // First hit: 30s
        }

        COMBAT_TAGS.put(victim.m_20148_(), victimExpire);
        COMBAT_TAGS.put(attacker.m_20148_(), attackerExpire);
        // Only the victim records an attacker. The attacker's own last-attacker entry is left
        // unchanged.
        LAST_ATTACKERS.put(victim.m_20148_(), attacker.m_20148_());
        
        // Reset tracking status so we broadcast when combat fully concludes
        WAS_IN_COMBAT.put(victim.m_20148_(), true);
        WAS_IN_COMBAT.put(attacker.m_20148_(), true);
        
        int victimSecs = (int) Math.ceil((victimExpire - now) / 1000.0);
        int attackerSecs = (int) Math.ceil((attackerExpire - now) / 1000.0);
        
        // Action Bar notifications
        victim.m_5661_(Component.m_237113_("§cIm Kampf! §7(" + victimSecs + " s übrig)"), true);
        attacker.m_5661_(Component.m_237113_("§cIm Kampf! §7(" + attackerSecs + " s übrig)"), true);
        
        // Send chat notification on first engage
        if (!victimWasInCombat) {
            // A hidden attacker is shown to the victim as "Unknown".
            String attackerDisplayName = VanishManager.isHidden(attacker) ? "Unknown" : attacker.m_36316_().getName();
            victim.m_213846_(Component.m_237113_("§c[Hero Attack] Angriff von §e" + attackerDisplayName + "§c! Überlebe §e" + victimSecs + "§c Sekunden!"));
            victim.m_6330_(SoundEvents.f_215762_, SoundSource.PLAYERS, 0.8f, 1.0f);
        }
        
        if (!attackerWasInCombat) {
            attacker.m_213846_(Component.m_237113_("§c[Hero Attack] Du hast §e" + victim.m_36316_().getName() + "§c angegriffen! Du bist für §e" + attackerSecs + "§c Sekunden im Kampf!"));
        }
    }

    /**
     * Tag a player in combat for a custom duration in milliseconds.
     */
    public static void tagCombatCustom(ServerPlayer player, long durationMs) {
        if (player == null) return;
        long now = System.currentTimeMillis();
        // This replaces any existing expiry even if it is later, and it does not reset the hit
        // counter or record an attacker.
        long expire = now + durationMs;
        COMBAT_TAGS.put(player.m_20148_(), expire);
        WAS_IN_COMBAT.put(player.m_20148_(), true);
        
        // Truncates, so 1500 ms is shown as 1 s.
        int secs = (int) (durationMs / 1000L);
        player.m_213846_(Component.m_237113_("§c§l[Combat] §fDu wurdest für §e" + secs + " Sekunden §fim Kampf markiert!"));
        player.m_5661_(Component.m_237113_("§cIm Kampf! §7(" + secs + " s übrig)"), true);
        player.m_6330_(SoundEvents.f_215762_, SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    /**
     * Remove a player from combat immediately.
     */
    public static void removeCombat(UUID uuid) {
        COMBAT_TAGS.remove(uuid);
        COMBAT_EXTRA_HITS.remove(uuid);
        LAST_ATTACKERS.remove(uuid);
        WAS_IN_COMBAT.remove(uuid);
        PRE_TICK_MOTION.remove(uuid);
    }

    /**
     * Checks if an ItemStack is Alex's Mobs Flying Fish Boots.
     */
    public static boolean isFlyingFishBoots(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        
        // 1. Resolve registry name (e.g. "alexsmobs:flying_fish_boots")
        ResourceLocation loc = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (loc != null) {
            String fullId = loc.toString().toLowerCase(Locale.ROOT);
            // The "flying_fish" substring also matches any registry id containing it, not only the
            // boots.
            if (fullId.contains("flying_fish_boots") || fullId.contains("flying_fish")) {
                return true;
            }
        }
        
        // 2. Fallback to check the displayed item name
        String name = stack.m_41786_().getString().toLowerCase(Locale.ROOT);
        return name.contains("flying fish") || name.contains("fliegender fisch");
    }

    /**
     * Captures the player movement velocity state during the tick start phase.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingTickPre(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isInCombat(player.m_20148_())) return;

        ItemStack feet = player.m_6844_(EquipmentSlot.FEET);
        if (isFlyingFishBoots(feet)) {
            // Motion is stored only while in combat with the boots equipped. It stays in the map
            // until removeCombat, so an older sample can be reused later.
            PRE_TICK_MOTION.put(player.m_20148_(), player.m_20184_());
        }
    }

    /**
     * Filters physics mutation triggered by Alex's Mobs Flying Fish Boots while in combat.
     * Runs late in the tick to preserve and clamp accumulated mutations.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingTickPost(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isInCombat(player.m_20148_())) return;

        ItemStack feet = player.m_6844_(EquipmentSlot.FEET);
        if (!isFlyingFishBoots(feet)) return;

        // 1. Stop elytra-style fall flying and return the player to a standing pose.
        if (player.m_21255_() || player.m_20089_() == Pose.FALL_FLYING) {
            player.m_36321_();
            player.m_20124_(Pose.STANDING);
        }
        
        // 2. Strip active, mutating boost tags from the player to stop server-side passive speedup updates during combat.
        try {
            CompoundTag pd = player.getPersistentData();
            killBoostTag(pd);
            // Also scans one level of nested compound tags, because the boost value may be stored
            // under any top-level key. Type id 10 is the compound tag type.
            for (String key : pd.m_128431_()) {
                if (pd.m_128435_(key) == 10) { // TAG_COMPOUND
                    killBoostTag(pd.m_128469_(key));
                }
            }
        } catch (Throwable ignored) {}

        // 3. Intercept physics velocity mutation and restrict to normal player constraints.
        Vec3 preMotion = PRE_TICK_MOTION.get(player.m_20148_());
        Vec3 currentMotion = player.m_20184_();

        if (preMotion != null) {
            double safeX = currentMotion.f_82479_;
            double safeY = currentMotion.f_82480_;
            double safeZ = currentMotion.f_82481_;
            boolean changed = false;

            // Filter extreme vertical "rocketing" leap speeds
            if (safeY > preMotion.f_82480_ + 0.1 && safeY > MAX_NORMAL_Y) {
                safeY = Math.min(preMotion.f_82480_, MAX_NORMAL_Y);
                changed = true;
            }

            // Filter horizontal extreme physics boosts
            if (Math.abs(safeX) > Math.abs(preMotion.f_82479_) + 0.15 && Math.abs(safeX) > MAX_NORMAL_XZ) {
                safeX = preMotion.f_82479_;
                changed = true;
            }
            if (Math.abs(safeZ) > Math.abs(preMotion.f_82481_) + 0.15 && Math.abs(safeZ) > MAX_NORMAL_XZ) {
                safeZ = preMotion.f_82481_;
                changed = true;
            }

            if (changed) {
                player.m_20334_(safeX, safeY, safeZ);
                // Without this flag the client keeps its own velocity and the clamp is not seen.
                player.f_19864_ = true; // Sync position/motion to client
            }
        } else {
            // Fallback: Check absolute max without last-tick reference
            boolean capped = false;
            double newX = currentMotion.f_82479_;
            double newY = currentMotion.f_82480_;
            double newZ = currentMotion.f_82481_;

            if (newY > MAX_NORMAL_Y) {
                newY = MAX_NORMAL_Y;
                capped = true;
            }
            if (Math.abs(newX) > MAX_NORMAL_XZ) {
                newX = Math.signum(newX) * MAX_NORMAL_XZ;
                capped = true;
            }
            if (Math.abs(newZ) > MAX_NORMAL_XZ) {
                newZ = Math.signum(newZ) * MAX_NORMAL_XZ;
                capped = true;
            }

            if (capped) {
                player.m_20334_(newX, newY, newZ);
                player.f_19864_ = true;
            }
        }
    }

    private static void killBoostTag(CompoundTag tag) {
        if (tag == null) return;
        if (tag.m_128441_("FlyingFishBoostAlexsMobs")) {
            tag.m_128405_("FlyingFishBoostAlexsMobs", 0);
        }
        if (tag.m_128441_("CitadelData")) {
            CompoundTag citadel = tag.m_128469_("CitadelData");
            if (citadel.m_128441_("FlyingFishBoostAlexsMobs")) {
                citadel.m_128405_("FlyingFishBoostAlexsMobs", 0);
            }
        }
    }

    /**
     * Clear tags when a player logs out.
     */
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            removeCombat(player.m_20148_());
        }
    }

    /**
     * Listen for player combat interactions (Melee and Projectiles).
     */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // Checked here as well as in tagCombat so no work is done when tagging is disabled.
        if (!GrimConfig.get().isCombatEnabled()) return;
        if (event.getEntity() instanceof ServerPlayer victim) {
            // Uses the source's causing entity, so projectiles fired by a player also tag the
            // shooter.
            if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
                tagCombat(attacker, victim);
            }
        }
    }

    /**
     * Update action bar and clean up expired combat tags every server tick.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, at the end phase only.
        if (event.phase != TickEvent.Phase.END) return;
        long now = System.currentTimeMillis();
        
        // Entries are removed while iterating, which the concurrent map's iterator tolerates.
        for (Map.Entry<UUID, Long> entry : COMBAT_TAGS.entrySet()) {
            UUID uuid = entry.getKey();
            long expireTime = entry.getValue();
            
            if (now > expireTime) {
                // If the player just exited combat, notify them
                if (WAS_IN_COMBAT.getOrDefault(uuid, false)) {
                    WAS_IN_COMBAT.put(uuid, false);
                    
                    if (event.getServer() != null) {
                        ServerPlayer player = event.getServer().m_6846_().m_11259_(uuid);
                        if (player != null) {
                            player.m_213846_(Component.m_237113_("§a[Hero Attack] Du bist wieder sicher. Der Kampf ist vorbei!"));
                            player.m_5661_(Component.m_237113_("§a✔ Kampf beendet ✔"), true);
                            player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8f, 1.2f);
                        }
                    }
                }
                removeCombat(uuid);
            } else {
                // Refresh action bar countdown (without sending spam message back)
                long remainingMs = expireTime - now;
                int remainingSeconds = (int) Math.ceil(remainingMs / 1000.0);
                
                if (event.getServer() != null) {
                    ServerPlayer player = event.getServer().m_6846_().m_11259_(uuid);
                    // The player-list lookup returns null for offline players. Those entries stay
                    // in the map until they expire or the player logs out.
                    if (player != null && !player.m_9232_()) {
                        player.m_5661_(Component.m_237113_("§cIm Kampf! §7(" + remainingSeconds + " s übrig)"), true);
                    }
                }
            }
        }
    }
}
