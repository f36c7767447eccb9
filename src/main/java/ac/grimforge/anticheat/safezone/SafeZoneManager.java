/*
 * Holds the PvP-free zones in a concurrent map keyed by lowercased name, writes that whole map as
 * JSON on every change and reloads it once in register before the event handler is attached. Three
 * highest-priority damage handlers (melee attack, attack and hurt) all go through shouldBlockPvP,
 * which applies the clan rule first, then the combat exemption, then the zone test. A player tick
 * handler samples position every 10 ticks and remembers per player whether they were inside, so
 * enter and leave messages appear only on a change. An active EndZone switches off the zone tests
 * and the clan rule alike.
 */
package ac.grimforge.anticheat.safezone;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.clan.Clan;
import ac.grimforge.anticheat.clan.ClanManager;
import ac.grimforge.anticheat.combat.CombatManager;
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
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Verwaltet alle SafeZones (Zonen ohne PvP) persistent und blockiert PvP darin, außer einer der
 * beiden Spieler ist im Kampf. Mitglieder desselben Clans können sich nicht angreifen, solange die EndZone nicht aktiv ist.
 */
public class SafeZoneManager {

    private static final File FILE = GrimForgePaths.getFile("grimforge_safezones.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Plain data record that Gson writes and reads by field name; its public fields are exactly
     * what the JSON file holds.
     */
    public static class SafeZone {
        public String name;
        public String dimension; // z. B. "minecraft:overworld"
        public int centerX, centerY, centerZ;
        public int radius;

        public SafeZone(String name, String dimension, int centerX, int centerY, int centerZ, int radius) {
            this.name = name;
            this.dimension = dimension;
            this.centerX = centerX;
            this.centerY = centerY;
            this.centerZ = centerZ;
            this.radius = radius;
        }

        /**
         * A zone with a null dimension matches every world; otherwise the given key must equal the
         * stored one ignoring case or be a suffix of it, so a stored minecraft:overworld also
         * matches a plain overworld. The test is a vertical cylinder, for example center (0, 0),
         * radius 10 and point (6, 8) gives 36 + 64 = 100, which lies on the boundary and so counts
         * as inside.
         */
        public boolean contains(String dim, double x, double y, double z) {
            if (dimension != null && !dimension.equalsIgnoreCase(dim) && !dimension.endsWith(dim)) {
                return false;
            }
            double dx = x - centerX;
            // Wir ignorieren Y-Achse für Kollision (nur 2D Radius)
            double dz = z - centerZ;
            double distSq = dx * dx + dz * dz;
            // Squaring as a double keeps the largest command radius of 50000 exact, where
            // 2,500,000,000 would overflow an int.
            return distSq <= (double) radius * radius;
        }
    }

    /**
     * Keys are lowercased names and values the zones that list shows and every hit is checked
     * against; loops over this concurrent map never throw when entries change mid-loop.
     */
    private static final Map<String, SafeZone> SAFEZONES = new ConcurrentHashMap<>();
    // Speichert den aktuellen Status in SafeZone für Spieler, um Nachrichten-Spam zu verhindern
    private static final Map<UUID, Boolean> PLAYER_IN_SAFEZONE = new ConcurrentHashMap<>();

    /**
     * Loading runs before the handler is registered so events see the persisted zones from the
     * start; the registered instance is what receives the non-static event methods.
     */
    public static void register() {
        load();
        MinecraftForge.EVENT_BUS.register(new SafeZoneManager());
    }

    /**
     * An existing zone with the same name in any casing is replaced rather than duplicated, and
     * the whole map is rewritten to disk.
     */
    public static void addSafeZone(SafeZone zone) {
        SAFEZONES.put(zone.name.toLowerCase(Locale.ROOT), zone);
        save();
    }

    /**
     * Only a real removal triggers a save; a missing name leaves the file untouched and returns
     * false.
     */
    public static boolean removeSafeZone(String name) {
        SafeZone removed = SAFEZONES.remove(name.toLowerCase(Locale.ROOT));
        if (removed != null) {
            save();
            return true;
        }
        return false;
    }

    public static void clearSafeZones() {
        SAFEZONES.clear();
        save();
    }

    /**
     * The view is read-only but live, so it reflects later additions and removals.
     */
    public static Collection<SafeZone> getSafeZones() {
        return Collections.unmodifiableCollection(SAFEZONES.values());
    }

    /**
     * Returns false for every entity while the EndZone is active, before looking at the entity at
     * all, so callers need no separate EndZone check; a null entity or one without a level also
     * counts as outside.
     */
    public static boolean isInSafeZone(Entity entity) {
        // Wenn EndZone aktiv ist, sind keine SafeZones wirksam
        if (GrimConfig.get().isEndzoneActive()) return false;
        if (entity == null || entity.m_9236_() == null) return false;
        String dim = entity.m_9236_().m_46472_().m_135782_().toString();
        double x = entity.m_20185_();
        double y = entity.m_20186_();
        double z = entity.m_20189_();
        for (SafeZone zone : SAFEZONES.values()) {
            if (zone.contains(dim, x, y, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test for a bare position, for callers that have no entity.
     */
    public static boolean isInSafeZone(String dim, double x, double y, double z) {
        if (GrimConfig.get().isEndzoneActive()) return false;
        for (SafeZone zone : SAFEZONES.values()) {
            if (zone.contains(dim, x, y, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sperrt PvP in SafeZones, außer Angreifer oder Opfer sind im Kampf.
     * Angriffe auf Mitglieder des eigenen Clans werden immer gesperrt.
     */
    private boolean shouldBlockPvP(ServerPlayer attacker, ServerPlayer victim) {
        if (GrimConfig.get().isEndzoneActive()) return false; // EndZone hebt jeden Schutz auf
        if (attacker == null || victim == null) return false;

        // Clan-Check: Mitglieder desselben Clans dürfen sich nie angreifen
        Clan attackerClan = ClanManager.getClanByPlayer(attacker.m_20148_());
        Clan victimClan = ClanManager.getClanByPlayer(victim.m_20148_());

        // A shared clan blocks the hit anywhere, not only inside a zone, and also during combat;
        // this check must stay ahead of the combat check. Damage a player does to themself
        // (own arrow, firework, explosive) is not a hit on a clan member.
        if (!attacker.m_20148_().equals(victim.m_20148_()) && attackerClan != null && victimClan != null && attackerClan.getId().equals(victimClan.getId())) {
            return true; // Absolutes PvP-Verbot im eigenen Clan (gilt auch im Kampf)
        }

        // Kampf-Check: Ist einer der beiden im Kampf, schützt die SafeZone nicht
        boolean inCombat = CombatManager.isInCombat(victim.m_20148_()) || CombatManager.isInCombat(attacker.m_20148_());
        // Combat on either side is enough, so an attacker in combat may hit a victim standing in a
        // zone and a victim in combat may be hit from outside. Past this point protection holds
        // when either player stands in a zone, so nobody outside can hit someone inside and nobody
        // inside can hit out.
        if (inCombat) {
            return false; // Schaden erlaubt
        }

        // Standard SafeZone-Schutz
        return isInSafeZone(victim) || isInSafeZone(attacker);
    }

    /**
     * Cancels melee hits between two players before lower-priority handlers run; both sides must
     * be ServerPlayer instances, so hits on other entities pass through.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer attacker)) return;
        if (!(event.getTarget() instanceof ServerPlayer victim)) return;

        if (shouldBlockPvP(attacker, victim)) {
            event.setCanceled(true);
            // Feedback an Angreifer
            Clan attackerClan = ClanManager.getClanByPlayer(attacker.m_20148_());
            Clan victimClan = ClanManager.getClanByPlayer(victim.m_20148_());
            
            // Repeats the clan comparison only to choose which reason to show; any other blocked
            // hit is reported as a zone block.
            if (attackerClan != null && victimClan != null && attackerClan.getId().equals(victimClan.getId())) {
                attacker.m_5661_(Component.m_237113_("§c§l✖ Du kannst deine eigenen Clan-Mitglieder nicht angreifen!"), true);
            } else {
                attacker.m_5661_(Component.m_237113_("§a§l🛡 SAFEZONE 🛡 §7PvP ist hier deaktiviert!"), true);
            }
            attacker.m_6330_(SoundEvents.f_12346_, SoundSource.PLAYERS, 0.7f, 1.2f);
        }
    }

    /**
     * Covers damage with a player behind it that is not a direct melee swing, such as an arrow, by
     * resolving the player through getAttackerPlayer.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;

        ServerPlayer attacker = getAttackerPlayer(event.getSource().m_7639_(), event.getSource().m_7640_());
        if (attacker == null) return;

        if (shouldBlockPvP(attacker, victim)) {
            event.setCanceled(true);
            
            // Feedback an Angreifer (falls noch nicht durch AttackEntityEvent abgefangen)
            Clan attackerClan = ClanManager.getClanByPlayer(attacker.m_20148_());
            Clan victimClan = ClanManager.getClanByPlayer(victim.m_20148_());
            // The self check matters here: a player hit by their own projectile shares their own
            // clan, yet shouldBlockPvP skips the clan rule for self-damage, so such a block can
            // only come from a zone and gets the zone text.
            if (!attacker.m_20148_().equals(victim.m_20148_()) && attackerClan != null && victimClan != null && attackerClan.getId().equals(victimClan.getId())) {
                attacker.m_5661_(Component.m_237113_("§c§l✖ Du kannst deine eigenen Clan-Mitglieder nicht angreifen!"), true);
            } else {
                attacker.m_5661_(Component.m_237113_("§a§l🛡 SAFEZONE 🛡 §7PvP ist hier deaktiviert!"), true);
            }
            attacker.m_6330_(SoundEvents.f_12346_, SoundSource.PLAYERS, 0.7f, 1.2f);
        }
    }

    /**
     * Second cancellation point without any feedback, so a blocked hit that reaches this stage is
     * stopped silently.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;

        ServerPlayer attacker = getAttackerPlayer(event.getSource().m_7639_(), event.getSource().m_7640_());
        if (attacker == null) return;

        if (shouldBlockPvP(attacker, victim)) {
            event.setCanceled(true);
        }
    }

    /**
     * Prefers the first entity, then the second, then the m_19749_ value of a projectile passed as
     * the second, so a player's arrow yields that player through the last branch. Anything else,
     * such as damage from a mob or with no entity at all, yields null and the handlers let it
     * through.
     */
    private ServerPlayer getAttackerPlayer(Entity source, Entity direct) {
        if (source instanceof ServerPlayer sourcePlayer) return sourcePlayer;
        if (direct instanceof ServerPlayer directPlayer) return directPlayer;
        if (direct instanceof Projectile projectile && projectile.m_19749_() instanceof ServerPlayer projectilePlayer) {
            return projectilePlayer;
        }
        return null;
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of a ServerPlayer is handled, so each check runs at most once per
        // tick per player.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Nur alle 10 Ticks (0.5s) prüfen
        if (player.f_19797_ % 10 != 0) return;

        UUID uuid = player.m_20148_();
        boolean currentlyInSafeZone = isInSafeZone(player);
        // Unknown players default to outside, so someone first seen inside gets the enter message
        // and someone first seen outside gets none.
        boolean previouslyInSafeZone = PLAYER_IN_SAFEZONE.getOrDefault(uuid, false);

        if (currentlyInSafeZone != previouslyInSafeZone) {
            PLAYER_IN_SAFEZONE.put(uuid, currentlyInSafeZone);

            if (currentlyInSafeZone) {
                // Entering while in combat shows a warning instead, because combat lifts the
                // zone's protection.
                if (CombatManager.isInCombat(player.m_20148_())) {
                    player.m_5661_(Component.m_237113_("§c§l⚔ DU BIST IM KAMPF! §7SafeZone schützt dich nicht!"), true);
                    player.m_6330_(SoundEvents.f_215762_, SoundSource.PLAYERS, 0.7f, 1.2f);
                } else {
                    player.m_5661_(Component.m_237113_("§a§l🛡 Du hast die SAFEZONE betreten! §7(Kein PvP)"), true);
                    player.m_6330_(SoundEvents.f_11736_, SoundSource.PLAYERS, 0.6f, 1.4f);
                }
            } else {
                // This branch also fires for everyone inside a zone once the EndZone becomes
                // active, since isInSafeZone then reports false.
                player.m_5661_(Component.m_237113_("§c§l⚔ Du hast die SAFEZONE verlassen! §7(PvP Aktiv)"), true);
                player.m_6330_(SoundEvents.f_11738_, SoundSource.PLAYERS, 0.6f, 1.0f);
            }
        }
    }

    /**
     * Rewrites the full map on each change; a failure is only logged and the in-memory zones keep
     * applying until the next restart.
     */
    private static void save() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(SAFEZONES, writer);
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] SafeZones konnten nicht gespeichert werden: ", e);
        }
    }

    private static void load() {
        // Without a file the map simply stays empty.
        if (!FILE.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            Type type = new TypeToken<Map<String, SafeZone>>(){}.getType();
            Map<String, SafeZone> loaded = GSON.fromJson(reader, type);
            // Gson returns null for an empty file, and the current map is then kept instead of
            // cleared. Keys are taken from the file as stored, so they match lookups only if they
            // were lowercased when written, which addSafeZone does.
            if (loaded != null) {
                SAFEZONES.clear();
                SAFEZONES.putAll(loaded);
            }
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] SafeZones konnten nicht geladen werden: ", e);
        }
    }
}
