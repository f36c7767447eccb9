/*
 * Runs one-on-one duels between online players, each on its own temporary platform. A challenge is
 * stored per target by sendRequest and consumed by acceptDuel, which snapshots both players'
 * positions and lives, claims an arena slot, builds the platform and teleports them in. The shared
 * maps ACTIVE_DUELS and OCCUPIED_ARENAS link every later step. Forge event handlers turn lethal or
 * final damage into a call to handleDuelVictory, and a logout into a win for the remaining player.
 * Both paths go through endDuel, which clears the mappings and the arena before each player's
 * saved state is restored.
 */
package ac.grimforge.anticheat.duel;

import ac.grimforge.anticheat.helden.LivesManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Core duel management system for isolated duel arenas.
 *
 * <h3>Arena Allocation</h3>
 * Each duel gets its own platform on a grid (X=0, Z=10000, Y=200, with 200 block
 * spacing per slot), so concurrent duels never overlap each other.
 *
 * <h3>State Isolation</h3>
 * On duel start:
 * <ul>
 *   <li>Each player's location and Helden lives are saved.</li>
 *   <li>Players are teleported to their private arena spawn (facing each other).</li>
 *   <li>Health is restored to full, fire is extinguished and all effects are removed.</li>
 * </ul>
 *
 * On duel end (victory or defeat):
 * <ul>
 *   <li>Both players are healed, extinguished, cleared of effects and teleported back
 *       to their original spots.</li>
 *   <li>Both players' Helden lives are restored to their saved values.</li>
 * </ul>
 *
 * <h3>Disconnect Handling</h3>
 * When a dueling player disconnects, the remaining opponent wins and gets their Helden
 * lives restored. The leaver is teleported back to their original position on their
 * next server join.
 */
public class DuelManager {

    // ====================================================================
    // INNER DATA CLASSES
    // ====================================================================

    /**
     * Stores a snapshot of player position and dimension for instant travel back.
     */
    public static class PlayerLocation {
        /**
         * Stored in full so that teleportBack can put the player back in the same dimension, at
         * the same position and with the same view direction.
         */
        public final ResourceKey<Level> dimension;
        public final double x, y, z;
        public final float yaw, pitch;

        /**
         * Copies the player's current level key, coordinates and rotation at construction time, so
         * it must be built before the player is moved into the arena.
         */
        public PlayerLocation(ServerPlayer player) {
            this.dimension = player.m_9236_().m_46472_();
            this.x = player.m_20185_();
            this.y = player.m_20186_();
            this.z = player.m_20189_();
            this.yaw = player.m_146908_();
            this.pitch = player.m_146909_();
        }

        /**
         * Moves the player back to the snapshot. It does nothing if the player or its server is
         * null.
         */
        public void teleportBack(ServerPlayer player) {
            if (player == null || player.m_20194_() == null) return;
            ServerLevel targetLevel = player.m_20194_().m_129880_(this.dimension);
            // If the saved dimension is no longer available on the server, the player is moved to
            // the stored coordinates in whatever level they are in now.
            if (targetLevel == null) {
                targetLevel = player.m_284548_();
            }
            player.m_8999_(targetLevel, this.x, this.y, this.z, this.yaw, this.pitch);
            // Reset falling distance to prevent fall damage after teleportation.
            player.f_19789_ = 0f;
        }
    }

    /**
     * Temporary duel request from one player to another. Expires after 60 seconds.
     */
    public static class DuelRequest {
        public final UUID sender;
        public final UUID target;
        /**
         * Wall-clock milliseconds at creation. acceptDuel compares this against the current time
         * to enforce the 60 000 ms expiry.
         */
        public final long timestamp;

        public DuelRequest(UUID sender, UUID target) {
            this.sender = sender;
            this.target = target;
            this.timestamp = System.currentTimeMillis();
        }
    }

    /**
     * Holds all state data for an active duel session.
     * Each duel has its own allocated arena and saved player states.
     */
    public static class ActiveDuel {
        /**
         * Slot index from allocateArenaSlot. endDuel hands it back to freeArenaSlot, so each
         * ActiveDuel must be ended exactly once to keep the slot set accurate.
         */
        public final int arenaId;
        /**
         * World coordinates of the platform's floor centre, derived from arenaId. They are kept
         * here so that teardown removes the same blocks that were placed.
         */
        public final int centerX, centerY, centerZ;
        public final UUID player1, player2;
        public final PlayerLocation p1StartLoc, p2StartLoc;
        /** Helden lives saved before the duel started for Player 1. */
        public final int p1SavedLives;
        /** Helden lives saved before the duel started for Player 2. */
        public final int p2SavedLives;
        public final long startTime;
        /**
         * Set to 3000 ms after construction. onLivingDamage cancels all damage to either
         * participant until this moment passes.
         */
        public final long graceEndTime;

        public ActiveDuel(int arenaId, int centerX, int centerY, int centerZ,
                          UUID player1, UUID player2,
                          PlayerLocation p1StartLoc, PlayerLocation p2StartLoc,
                          int p1SavedLives, int p2SavedLives) {
            this.arenaId = arenaId;
            this.centerX = centerX;
            this.centerY = centerY;
            this.centerZ = centerZ;
            this.player1 = player1;
            this.player2 = player2;
            this.p1StartLoc = p1StartLoc;
            this.p2StartLoc = p2StartLoc;
            this.p1SavedLives = p1SavedLives;
            this.p2SavedLives = p2SavedLives;
            this.startTime = System.currentTimeMillis();
            this.graceEndTime = System.currentTimeMillis() + 3000; // 3 seconds in milliseconds
        }

        /**
         * Uses equals on player1 and player2, so a null uuid returns false rather than throwing.
         */
        public boolean contains(UUID uuid) {
            return player1.equals(uuid) || player2.equals(uuid);
        }

        /**
         * Returns null when uuid belongs to neither participant. Every caller checks for null
         * before using the result.
         */
        public UUID getOpponent(UUID uuid) {
            if (player1.equals(uuid)) return player2;
            if (player2.equals(uuid)) return player1;
            return null;
        }

        public PlayerLocation getOriginalLocation(UUID uuid) {
            if (player1.equals(uuid)) return p1StartLoc;
            if (player2.equals(uuid)) return p2StartLoc;
            return null;
        }

        /**
         * A uuid that is not in this duel gets LivesManager.MAX_LIVES rather than an error.
         */
        public int getSavedLives(UUID uuid) {
            if (player1.equals(uuid)) return p1SavedLives;
            if (player2.equals(uuid)) return p2SavedLives;
            return LivesManager.MAX_LIVES;
        }

        /**
         * Evaluated on each call against the current time, so the grace window simply lapses with
         * no timer or cleanup.
         */
        public boolean isGracePeriod() {
            return System.currentTimeMillis() < graceEndTime;
        }
    }

    // ====================================================================
    // REGISTRIES & STATE
    // ====================================================================

    // Pending request cache: target UUID -> request
    private static final Map<UUID, DuelRequest> PENDING_REQUESTS = new ConcurrentHashMap<>();

    // Active duels cache: participant UUIDs -> shared duel instance
    private static final Map<UUID, ActiveDuel> ACTIVE_DUELS = new ConcurrentHashMap<>();

    // Synchronized set of occupied arena slots
    private static final Set<Integer> OCCUPIED_ARENAS = Collections.synchronizedSet(new HashSet<>());

    // Grid configuration to prevent duel collisions
    private static final int BASE_ARENA_X = 0;
    /**
     * All arenas share this height. Only X and Z are offset per slot.
     */
    private static final int BASE_ARENA_Y = 200;
    private static final int BASE_ARENA_Z = 10000;
    /**
     * Slot n is centred at X = 0 + n·200 and Z = 10000 + n·200. With a platform radius of 10,
     * neighbouring platforms are far apart. For example, slot 2 sits at (400, 200, 10400).
     */
    private static final int ARENA_SPACING = 200; // 200 block spacing between arenas

    // ====================================================================
    // INITIALIZATION
    // ====================================================================

    public static void register() {
        // Registers an instance rather than the class, because the @SubscribeEvent handlers below
        // are instance methods.
        MinecraftForge.EVENT_BUS.register(new DuelManager());
    }

    // ====================================================================
    // ARENA SLOT ALLOCATION
    // ====================================================================

    private static synchronized int allocateArenaSlot() {
        // Linear search for the lowest free slot, so freed slots are reused first. With {0, 1, 3}
        // occupied it returns 2 and marks it taken. Both this method and freeArenaSlot are
        // synchronized on the class, so the check and the add happen as one step.
        int slot = 0;
        while (OCCUPIED_ARENAS.contains(slot)) {
            slot++;
        }
        OCCUPIED_ARENAS.add(slot);
        return slot;
    }

    private static synchronized void freeArenaSlot(int slot) {
        // Removes the slot by value. Removing a slot that is not in the set has no effect.
        OCCUPIED_ARENAS.remove(slot);
    }

    // ====================================================================
    // NOTIFICATIONS & INVITATIONS
    // ====================================================================

    public static boolean sendRequest(ServerPlayer sender, ServerPlayer target) {
        // Validates the pair, records the request under the target's UUID and notifies both
        // players. It returns false without storing anything when a check fails.
        UUID sUuid = sender.m_20148_();
        UUID tUuid = target.m_20148_();

        // Challenging yourself is rejected first, so the duel checks below always involve two
        // distinct players.
        if (sUuid.equals(tUuid)) {
            sender.m_213846_(Component.m_237113_("§cDu kannst dich nicht selbst herausfordern!"));
            return false;
        }

        if (isInDuel(sUuid)) {
            sender.m_213846_(Component.m_237113_("§cDu bist bereits in einem aktiven Duell!"));
            return false;
        }

        if (isInDuel(tUuid)) {
            sender.m_213846_(Component.m_237113_("§cDieser Spieler ist bereits in einem Duell!"));
            return false;
        }

        // Register pending request (override previous request if exists)
        PENDING_REQUESTS.put(tUuid, new DuelRequest(sUuid, tUuid));

        // Names are read from the player profiles only for the chat text. Requests are always
        // tracked by UUID.
        String senderName = sender.m_36316_().getName();
        String targetName = target.m_36316_().getName();

        sender.m_213846_(Component.m_237113_("§6[Duel] §fDuell-Anfrage an §e" + targetName + " §fgesendet! §7(Warte auf Annahme...)"));
        sender.m_6330_(SoundEvents.f_12216_.get(), SoundSource.PLAYERS, 1.0F, 1.2F);

        // Send clickable button to target
        Component acceptBtn = Component.m_237113_("§a§l[✔ DUELL ANNEHMEN]")
                .m_6270_(Style.f_131099_
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/accept"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("§aKlicke hier oder tippe /accept"))));

        // The target's chat message is built as one component chain. Only the acceptBtn part
        // carries a click action, which runs /accept, plus hover text.
        Component requestMsg = Component.m_237113_("\n\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7e\u00a7lDUELL ANFRAGE \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n")
                .m_7220_(Component.m_237113_("§e§l" + senderName + " §fhat dir eine Duell-Anfrage gesendet!\n\n"))
                .m_7220_(acceptBtn)
                .m_7220_(Component.m_237113_("\n§7(Tippe §a/accept §7oder klicke auf den Button)\n"))
                .m_7220_(Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"));

        // The request is already stored before this message is sent, so /accept works as soon as
        // the target sees it.
        target.m_213846_(requestMsg);
        target.m_6330_(SoundEvents.f_12210_.get(), SoundSource.PLAYERS, 1.0F, 1.0F);

        return true;
    }

    /**
     * Only checks that a key exists. An expired request still counts as pending until acceptDuel
     * removes it.
     */
    public static boolean hasPendingRequest(UUID target) {
        return PENDING_REQUESTS.containsKey(target);
    }

    public static boolean acceptDuel(ServerPlayer target) {
        UUID tUuid = target.m_20148_();
        // The request is removed before it is checked. A request that is expired, whose sender has
        // left, or whose players are busy is therefore consumed and needs to be sent again.
        DuelRequest req = PENDING_REQUESTS.remove(tUuid);

        if (req == null || (System.currentTimeMillis() - req.timestamp) > 60000) {
            target.m_213846_(Component.m_237113_("§cDu hast keine offene Duell-Anfrage (oder sie ist abgelaufen)."));
            return false;
        }

        // Verify Sender still online
        ServerPlayer sender = target.m_20194_().m_6846_().m_11259_(req.sender);
        // The sender is looked up by UUID in the server's player list. A null result or the
        // m_9232_ flag on the player causes a refusal.
        if (sender == null || sender.m_9232_()) {
            target.m_213846_(Component.m_237113_("§cDer Herausforderer ist nicht mehr online."));
            return false;
        }

        // Are either of them in another duel already?
        if (isInDuel(sender.m_20148_()) || isInDuel(target.m_20148_())) {
            target.m_213846_(Component.m_237113_("§cEiner von euch ist bereits in einem Duell!"));
            return false;
        }

        // Create saved locations
        PlayerLocation p1Loc = new PlayerLocation(sender);
        // Both snapshots are taken before any teleport so that they record where the players stood
        // when the duel was accepted.
        PlayerLocation p2Loc = new PlayerLocation(target);

        // Save Helden lives before the duel begins — these will be restored on duel end
        int p1Lives = getHeldenLives(sender);
        int p2Lives = getHeldenLives(target);

        // Allocate private arena coordinate
        int arenaSlot = allocateArenaSlot();
        // The slot index is turned into the arena centre using the grid constants. Slot 0 maps to
        // (0, 200, 10000) and slot 1 to (200, 200, 10200).
        int arenaX = BASE_ARENA_X + (arenaSlot * ARENA_SPACING);
        int arenaY = BASE_ARENA_Y;
        int arenaZ = BASE_ARENA_Z + (arenaSlot * ARENA_SPACING);

        // Register active duel
        ActiveDuel duel = new ActiveDuel(arenaSlot, arenaX, arenaY, arenaZ,
                sender.m_20148_(), target.m_20148_(),
                p1Loc, p2Loc,
                p1Lives, p2Lives);
        
        // Link participants to the same duel instance
        ACTIVE_DUELS.put(sender.m_20148_(), duel);
        // Both UUIDs point to the same ActiveDuel object, so either player's lookup sees the same
        // arena, saved data and grace deadline.
        ACTIVE_DUELS.put(target.m_20148_(), duel);

        // Launch sequence: Get dimension level
        ServerLevel arenaWorld = sender.m_20194_().m_129880_(Level.f_46428_);
        // The arena is placed in the level that the server returns for Level.f_46428_. If that
        // lookup gives null, the sender's current level is used instead.
        if (arenaWorld == null) arenaWorld = sender.m_284548_();

        // Ensure border coordinates do not clip
        WorldBorder border = arenaWorld.m_6857_();
        // If the arena centre lies outside the border, the border size is raised to at least twice
        // the larger of |X| and |Z|, plus 200. For slot 0 that is 10000·2 + 200 = 20200. The
        // border is never shrunk.
        if (!border.m_61937_(new BlockPos(arenaX, arenaY, arenaZ))) {
            double needed = Math.max(Math.abs(arenaX), Math.abs(arenaZ)) * 2.0 + 200.0;
            if (border.m_61959_() < needed) {
                border.m_61917_(needed);
            }
        }

        // Force-loads the chunk holding the arena centre before blocks are placed. For slot 2, X
        // 400 and Z 10400 shift to chunk (25, 650).
        arenaWorld.m_7726_().m_62227_(arenaX >> 4, arenaZ >> 4, true);

        // Build arena platform
        buildArenaPlatform(arenaWorld, arenaX, arenaY, arenaZ);
        
        // Spawn players facing each other
        sender.f_19789_ = 0;
        target.f_19789_ = 0;
        // Players are set 8.5 blocks either side of the centre on the X axis, both at Z + 0.5.
        // This is inside the 9-block interior, 1.2 above the floor, with opposite yaws of -90 and
        // 90 so they face each other.
        sender.m_8999_(arenaWorld, arenaX - 8.5, arenaY + 1.2, arenaZ + 0.5, -90f, 0f);
        target.m_8999_(arenaWorld, arenaX + 8.5, arenaY + 1.2, arenaZ + 0.5, 90f, 0f);
        // Fall distance is cleared both before and after the teleport so that any fall accumulated
        // on either side of the move is dropped.
        sender.f_19789_ = 0;
        target.f_19789_ = 0;
        
        // Heal and clear
        sender.m_21153_(sender.m_21233_());
        // Each player's health is set to its maximum.
        target.m_21153_(target.m_21233_());
        sender.m_20095_();
        target.m_20095_();

        // Clear all potion effects
        sender.m_21219_();
        target.m_21219_();

        // Send notifications
        String sName = sender.m_36316_().getName();
        String tName = target.m_36316_().getName();

        // Both players get the same component object. The arena number shown is the slot index
        // plus one.
        Component startMsg = Component.m_237113_("\n\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7a\u00a7lDUELL GESTARTET \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n")
                .m_7220_(Component.m_237113_("§e§l" + sName + " §f⚔ §e§l" + tName + "\n\n"))
                .m_7220_(Component.m_237113_("§a✔ Eigene Duell-Arena #" + (arenaSlot + 1) + " betreten!\n"))
                .m_7220_(Component.m_237113_("§7• Isolierte Arena (keine anderen Spieler)\n"))
                .m_7220_(Component.m_237113_("§7• Keine Item-Verluste bei Niederlage\n"))
                .m_7220_(Component.m_237113_("§7• Keine verlorenen Leben / Herzen\n"))
                .m_7220_(Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"));

        sender.m_213846_(startMsg);
        target.m_213846_(startMsg);

        sender.m_6330_(SoundEvents.f_11894_, SoundSource.PLAYERS, 0.7f, 1.2f);
        target.m_6330_(SoundEvents.f_11894_, SoundSource.PLAYERS, 0.7f, 1.2f);

        return true;
    }

    /**
     * Test command helper: teleports an operator to the base arena position and builds the platform.
     */
    public static void teleportToTestArena(ServerPlayer player) {
        if (!player.m_20310_(4)) { // 4 is Op/Level 4
            player.m_213846_(Component.m_237113_("§cDu hast keine Berechtigung für diesen Befehl."));
            return;
        }

        ServerLevel arenaWorld = player.m_20194_().m_129880_(Level.f_46428_);
        if (arenaWorld == null) arenaWorld = player.m_284548_();

        // Test arena at the base arena coordinates
        int testX = BASE_ARENA_X;
        int testY = BASE_ARENA_Y;
        int testZ = BASE_ARENA_Z;

        // Ensure world border allows this
        WorldBorder border = arenaWorld.m_6857_();
        if (!border.m_61937_(new BlockPos(testX, testY, testZ))) {
            // The same border expansion as in acceptDuel, fixed at slot 0. This always yields a
            // target size of 20200.
            double needed = Math.max(Math.abs(testX), Math.abs(testZ)) * 2.0 + 200.0;
            if (border.m_61959_() < needed) {
                border.m_61917_(needed);
            }
        }

        // Force-load the arena chunk
        arenaWorld.m_7726_().m_62227_(testX >> 4, testZ >> 4, true);

        // Build sequence
        buildArenaPlatform(arenaWorld, testX, testY, testZ);

        // Teleport player
        player.f_19789_ = 0;
        // Unlike in a duel, the operator lands on the platform centre itself, 1.2 above the floor.
        player.m_8999_(arenaWorld, testX + 0.5, testY + 1.2, testZ + 0.5, 0f, 0f);
        player.f_19789_ = 0;
        
        player.m_213846_(Component.m_237113_("§a[Duel] Du wurdest zur Duell-Arena teleportiert! (X: " + testX + ", Y: " + testY + ", Z: " + testZ + ")"));
        player.m_6330_(SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * Builds a 21×21 square of columns around the centre, each from the floor at centerY up to 4
     * blocks above it. That is 441 columns and 2205 block placements, which matches the area that
     * removeArenaPlatform clears.
     */
    private static void buildArenaPlatform(ServerLevel level, int centerX, int centerY, int centerZ) {
        BlockState floorState = Blocks.f_50470_.m_49966_();
        BlockState borderState = Blocks.f_50141_.m_49966_();
        BlockState barrierState = Blocks.f_50375_.m_49966_();

        int radius = 10;
        BlockPos center = new BlockPos(centerX, centerY, centerZ);

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                BlockPos floorPos = center.m_7918_(x, 0, z);
                // Columns where x or z is ±10 form the outer ring of 80 columns. These get
                // borderState at floor level with barrierState stacked 4 high above it, which
                // walls in the 19×19 interior.
                if (Math.abs(x) == radius || Math.abs(z) == radius) {
                    level.m_7731_(floorPos, borderState, 3);
                    for (int y = 1; y <= 4; y++) {
                        level.m_7731_(floorPos.m_6630_(y), barrierState, 3);
                    }
                } else {
                    // Interior columns get the floor block, and the 4 blocks above are set to air.
                    // This clears any leftover blocks from an earlier build at the same slot.
                    level.m_7731_(floorPos, floorState, 3);
                    for (int y = 1; y <= 4; y++) {
                        level.m_7731_(floorPos.m_6630_(y), Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
    }

    /**
     * Sets every position that buildArenaPlatform touches to air: 21×21 columns, floor plus 4
     * above. It uses the same radius, so the two methods must change together.
     */
    private static void removeArenaPlatform(ServerLevel level, int centerX, int centerY, int centerZ) {
        BlockState airState = Blocks.f_50016_.m_49966_();
        
        int radius = 10;
        BlockPos center = new BlockPos(centerX, centerY, centerZ);

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                BlockPos floorPos = center.m_7918_(x, 0, z);
                level.m_7731_(floorPos, airState, 3);
                for (int y = 1; y <= 4; y++) {
                    level.m_7731_(floorPos.m_6630_(y), airState, 3);
                }
            }
        }
    }

    /**
     * A player counts as dueling from the ACTIVE_DUELS put in acceptDuel until the removal in
     * endDuel.
     */
    public static boolean isInDuel(UUID uuid) {
        return ACTIVE_DUELS.containsKey(uuid);
    }

    public static ActiveDuel getActiveDuel(UUID uuid) {
        return ACTIVE_DUELS.get(uuid);
    }

    /**
     * Dissolves the bookkeeping and then the arena. After the map removals, the damage, death and
     * logout handlers ignore both players. The slot is freed before the blocks are removed, and
     * when level is null only the bookkeeping is cleared.
     */
    public static void endDuel(ActiveDuel duel, ServerLevel level) {
        if (duel == null) return;
        ACTIVE_DUELS.remove(duel.player1);
        ACTIVE_DUELS.remove(duel.player2);
        freeArenaSlot(duel.arenaId);
        
        // The platform is cleared in the level passed in, so callers must pass the level that
        // holds the arena.
        if (level != null) {
            removeArenaPlatform(level, duel.centerX, duel.centerY, duel.centerZ);
        }
    }

    // ====================================================================
    // HANDLE DUEL VICTORY / RESTORATION
    // ====================================================================

    /**
     * Intercepts damage to dueling players: blocks damage during the grace period and from
     * third parties, and turns lethal damage into a duel result instead of a death.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingDamage(LivingDamageEvent event) {
        // Only server players found in ACTIVE_DUELS are touched. Damage to everyone else passes
        // through unchanged.
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;

        ActiveDuel duel = ACTIVE_DUELS.get(victim.m_20148_());
        if (duel == null) return;

        // Purge all incoming damage during the 3-second grace period
        if (duel.isGracePeriod()) {
            // Both canceling the event and zeroing the amount stop the damage, and the fall
            // distance is reset as well. This covers spawn-in damage during the first 3000 ms
            // after the duel starts.
            event.setCanceled(true);
            event.setAmount(0f);
            victim.f_19789_ = 0f;
            return;
        }

        UUID opponentUuid = duel.getOpponent(victim.m_20148_());
        // Damage passes through if no opponent can be resolved.
        if (opponentUuid == null) return;

        ServerPlayer opponent = victim.m_20194_().m_6846_().m_11259_(opponentUuid);
        // If the opponent is offline, this handler leaves the damage unchanged.
        if (opponent == null) return;

        // Determine if the damage came from the opponent
        Entity attackerEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        
        boolean isOpponentAttack = false;
        
        // A hit counts as the opponent's when the source's attacker entity is the opponent, or
        // when the direct entity is a projectile whose owner is the opponent. Arrows and similar
        // projectiles are credited this way.
        if (attackerEntity != null && attackerEntity.m_20148_().equals(opponentUuid)) {
            isOpponentAttack = true;
        } else if (directEntity instanceof Projectile proj && proj.m_19749_() != null && proj.m_19749_().m_20148_().equals(opponentUuid)) {
            isOpponentAttack = true;
        }

        // Block third-party interference (only allow damage from the designated opponent)
        if (attackerEntity instanceof ServerPlayer attackerPlayer) {
            // Only a player attacker who is not the opponent is blocked here. Mob and
            // environmental damage is not filtered by this check.
            if (!attackerPlayer.m_20148_().equals(opponentUuid)) {
                // Damage is from a third player; nullify it
                event.setCanceled(true);
                event.setAmount(0f);
                return;
            }
        }

        // Check if the attack would be lethal
        if (event.getAmount() >= victim.m_21223_()) {
            // Nullify damage to prevent death screen
            event.setCanceled(true);
            // Damage is lethal when it is at least the victim's current health. For example, with
            // 4 health and 6 damage the hit is cancelled and the duel is resolved instead.
            event.setAmount(0f);

            // Only the opponent can win a duel this way. Lethal damage from any other source, such
            // as falling, leaves the victim at 1 health and the duel keeps going.
            if (isOpponentAttack) {
                // Opponent wins the duel
                handleDuelVictory(opponent, victim, duel);
            } else {
                // Lethal damage not caused by the opponent: keep the player alive
                victim.m_21153_(1.0f);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingDeath(LivingDeathEvent event) {
        // Backup for deaths that get past onLivingDamage. A participant's death is cancelled and
        // turned into the opponent's win.
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;

        ActiveDuel duel = ACTIVE_DUELS.get(victim.m_20148_());
        if (duel == null) return;

        UUID opponentUuid = duel.getOpponent(victim.m_20148_());
        if (opponentUuid == null) return;

        ServerPlayer killer = victim.m_20194_().m_6846_().m_11259_(opponentUuid);
        // If the opponent is offline, the death is not cancelled and proceeds normally.
        if (killer == null) return;

        // Prevent actual death
        event.setCanceled(true);

        // Execute duel victory handling
        handleDuelVictory(killer, victim, duel);
    }

    /**
     * Reads the loser's and winner's saved lives and start positions from the duel, ends the duel,
     * then heals both players, restores their lives, sends them home and notifies them.
     */
    private static void handleDuelVictory(ServerPlayer winner, ServerPlayer loser, ActiveDuel duel) {
        // Save saved lives and locations before teardown
        int loserLives = duel.getSavedLives(loser.m_20148_());
        int winnerLives = duel.getSavedLives(winner.m_20148_());
        
        PlayerLocation winnerStart = duel.getOriginalLocation(winner.m_20148_());
        PlayerLocation loserStart = duel.getOriginalLocation(loser.m_20148_());

        // Dissolve state mapping and clear platform
        ServerLevel level = winner.m_284548_();
        // The winner is still in the arena at this point, so their level is the one holding the
        // platform. endDuel must therefore run before the teleports below.
        endDuel(duel, level);

        // Restoration: Restore health, fire, effects
        loser.m_21153_(loser.m_21233_());
        loser.m_20095_();
        loser.m_21219_();
        loser.f_19789_ = 0f;
        
        winner.m_21153_(winner.m_21233_());
        winner.m_20095_();
        winner.m_21219_();
        winner.f_19789_ = 0f;

        // Restore saved Helden lives
        restoreHeldenLives(loser, loserLives);
        // Each player's lives are set back to the value saved at acceptance, so any change to
        // lives during the duel is undone.
        restoreHeldenLives(winner, winnerLives);

        // Teleport back to original spots
        if (winnerStart != null) {
            // The null checks guard against a participant without a snapshot. For a genuine
            // participant, getOriginalLocation returns their snapshot.
            winnerStart.teleportBack(winner);
        }
        if (loserStart != null) {
            loserStart.teleportBack(loser);
        }

        // Send feedback
        String winnerName = winner.m_36316_().getName();
        String loserName = loser.m_36316_().getName();

        // Victory message
        winner.m_213846_(Component.m_237113_("\n\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7a\u00a7lDUELL GEWONNEN \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n\u00a7a\u00a7lHERZLICHEN GL\u00dcCKWUNSCH! \u00a7fDu hast \u00a7e"
                + loserName
                + " \u00a7fim Duell besiegt!\n\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"));
        // Each side gets its own chat text and sound.
        winner.m_6330_(SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0f, 1.0f);

        // Defeat message
        loser.m_213846_(Component.m_237113_("\n\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7c\u00a7lDUELL VERLOREN \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n\u00a7c\u00a7lDU WURDEST BESIEGT! \u00a7e"
                + winnerName
                + " \u00a7fhat das Duell gewonnen!\n\u00a7a\u2714 Du hast keine Items und kein Leben verloren.\n\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"));
        loser.m_6330_(SoundEvents.f_12556_, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    // ====================================================================
    // DISCONNECT HANDLING
    // ====================================================================

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The duel ends as soon as either participant logs out. The leaver's return is deferred to
        // their next login, and the remaining player is restored right away if online.
        if (!(event.getEntity() instanceof ServerPlayer leaver)) return;

        ActiveDuel duel = ACTIVE_DUELS.get(leaver.m_20148_());
        if (duel == null) return;

        // Register opponent victory
        UUID remainingUuid = duel.getOpponent(leaver.m_20148_());
        // The remaining player may also be offline, in which case winner is null and only the
        // leaver's return data is written.
        ServerPlayer winner = leaver.m_20194_().m_6846_().m_11259_(remainingUuid);

        // Fetch saved lifecycle attributes
        int leaverLives = duel.getSavedLives(leaver.m_20148_());
        int winnerLives = duel.getSavedLives(remainingUuid);
        PlayerLocation winnerStart = duel.getOriginalLocation(remainingUuid);
        PlayerLocation leaverStart = duel.getOriginalLocation(leaver.m_20148_());

        // Get current world before dismantling
        ServerLevel level = winner != null ? winner.m_284548_() : leaver.m_284548_();
        // Teardown uses the winner's level when they are online. Otherwise it uses the level the
        // leaver was in when logging out.
        endDuel(duel, level);

        // Schedule leaver return
        if (leaverStart != null) {
            // The return position is written into the leaver's persistent data so that it survives
            // until onPlayerLogin. Only the position and dimension string are stored, not the
            // rotation.
            CompoundTag data = leaver.getPersistentData();
            data.m_128347_("DuelReturnX", leaverStart.x);
            data.m_128347_("DuelReturnY", leaverStart.y);
            data.m_128347_("DuelReturnZ", leaverStart.z);
            data.m_128359_("DuelReturnDim", leaverStart.dimension.m_135782_().toString());
        }

        // Restore the remaining player
        if (winner != null) {
            // This is the same restoration as handleDuelVictory, applied to the remaining player
            // only. The leaver's saved lives are read but not restored here.
            winner.m_21153_(winner.m_21233_());
            winner.m_20095_();
            winner.m_21219_();
            winner.f_19789_ = 0f;
            
            restoreHeldenLives(winner, winnerLives);
            
            if (winnerStart != null) {
                winnerStart.teleportBack(winner);
            }

            winner.m_213846_(Component.m_237113_("\n\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7a\u00a7lDUELL BEENDET \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n\u00a7a\u00a7lSIEG DURCH DISCONNECT! \u00a7e"
                    + leaver.m_36316_().getName()
                    + " \u00a7fhat den Server verlassen.\n\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"));
            winner.m_6330_(SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Completes the deferred return for a player who logged out mid-duel. This only happens if
        // onPlayerLogout stored DuelReturnDim.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag data = player.getPersistentData();
        // Presence of DuelReturnDim alone triggers the return. The X, Y and Z values are read
        // along with it.
        if (data.m_128441_("DuelReturnDim")) {
            String dimStr = data.m_128461_("DuelReturnDim");
            double x = data.m_128459_("DuelReturnX");
            double y = data.m_128459_("DuelReturnY");
            double z = data.m_128459_("DuelReturnZ");

            // Remove return data
            data.m_128473_("DuelReturnDim");
            // The keys are removed before the teleport, so the return happens on one login only.
            data.m_128473_("DuelReturnX");
            data.m_128473_("DuelReturnY");
            data.m_128473_("DuelReturnZ");

            // Teleport back to saved position
            ServerLevel targetLevel = player.m_284548_();
            // The saved dimension string is matched against each loaded level's key. If nothing
            // matches, the player stays in their current level at the saved coordinates.
            for (ServerLevel lvl : player.m_20194_().m_129785_()) {
                if (lvl.m_46472_().m_135782_().toString().equals(dimStr)) {
                    targetLevel = lvl;
                    break;
                }
            }

            // Rotation was not saved at logout, so the player arrives with yaw and pitch set to 0.
            player.m_8999_(targetLevel, x, y, z, 0f, 0f);
            player.m_213846_(Component.m_237113_("§e[Duel] Du wurdest nach deinem Disconnect an deinen ursprünglichen Ort zurückteleportiert."));
        }
    }

    // ====================================================================
    // HELDEN COMPATIBILITY HELPERS
    // ====================================================================

    private static int getHeldenLives(ServerPlayer player) {
        // Reads lives from LivesManager. Together with restoreHeldenLives, this is this class's
        // only link to the lives system.
        return LivesManager.getLives(player);
    }

    private static void restoreHeldenLives(ServerPlayer player, int lives) {
        // Overwrites the player's lives in LivesManager with the saved value.
        LivesManager.setLives(player, lives);
    }
}
