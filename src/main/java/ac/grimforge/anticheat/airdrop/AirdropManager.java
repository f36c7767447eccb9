/*
 * Runs a single server-wide airdrop: at most one chest position is tracked at a time in static
 * state. The chest is placed through spawnAirdrop or by the server-tick timer, filled with random
 * loot and announced, and a particle beam marks it until a player breaks it. Each spawn removes
 * any previous airdrop, sets the event compass target and hands compasses to online players, while
 * clearing removes the chest, the target and every online player's compasses. Handlers registered
 * by register keep compasses in step on join, logout and item toss. The active position and last
 * spawn time are written to a JSON file after each spawn or clear, and read back once at
 * registration.
 */
package ac.grimforge.anticheat.airdrop;

import ac.grimforge.anticheat.helden.EventCompassItem;
import ac.grimforge.anticheat.helden.HeldenModItems;
import ac.grimforge.anticheat.util.GrimForgePaths;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class AirdropManager {

    /**
     * Holds the active position under keys x, y and z, present only while an airdrop exists, plus
     * lastTime; save rewrites the whole file and load reads it once.
     */
    private static final File DATA_FILE = GrimForgePaths.getFile("grimforge_airdrops.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Compasses handed out per player
    private static final Map<UUID, ItemStack> AIRDROP_COMPASSES = new ConcurrentHashMap<>();
    /**
     * Null means no airdrop is active; it gates the particle beam, the timed spawn, the break
     * handler and the join message.
     */
    private static BlockPos currentAirdropPos = null;
    /**
     * Set only in spawnAirdrop, so the interval counts from the last spawn, not from when the
     * chest was found. Starting at 0 makes the first timed check spawn at once unless load
     * restored a value.
     */
    private static long lastAirdropTime = 0;
    private static final long AIRDROP_INTERVAL_MS = 60 * 60 * 1000; // 60 minutes

    // Tick counters for particles and spawn checks
    private static int tickCounter = 0;
    /**
     * Counts ticks only while an airdrop is active and resets at 10, so the beam is drawn every
     * tenth tick.
     */
    private static int particleCounter = 0;

    /**
     * The tick, break, join, logout and toss handlers are instance methods, so an instance is
     * registered on the Forge bus; load then restores the saved state.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(new AirdropManager());
        load();
    }

    /**
     * Spawns an airdrop chest at the specified location with legendary loot.
     */
    public static void spawnAirdrop(ServerLevel level, BlockPos pos) {
        // The old airdrop is cleared first, so its chest and the compasses it handed out are gone
        // before new ones are given; without this step the old chest would stay and players would
        // receive a second compass.
        if (currentAirdropPos != null) {
            clearAirdrop(level);
        }

        currentAirdropPos = pos.m_7949_();
        // A manual call to this public method also restarts the timed interval.
        lastAirdropTime = System.currentTimeMillis();

        // Place the chest
        level.m_7731_(pos, Blocks.f_50087_.m_49966_(), 3);

        // Fill with legendary loot
        BlockEntity blockEntity = level.m_7702_(pos);
        // Loot is only added if a chest block entity is found at pos.
        if (blockEntity instanceof ChestBlockEntity chest) {
            fillAirdropChest(chest);
        }

        // Register as event location for all compasses
        EventCompassItem.setEventLocation(pos, level.m_46472_().m_135782_().m_135815_(), "§6Airdrop Supply Drop");

        // Give compasses to all online players
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            // Players who fail the inventory check in giveEventCompass get a message instead of a
            // compass.
            giveEventCompass(player);
        }

        // Broadcast
        level.m_7654_().m_6846_().m_240416_(
                Component.m_237113_("§6§l[AIRDROP] §fEin Supply Drop ist gelandet! §eNutze deinen Event Kompass!"),
                false
        );

        // Play sound
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            player.m_6330_(SoundEvents.f_11894_, SoundSource.MASTER, 0.8f, 1.0f);
        }

        // Persists the new position and spawn time; when an old airdrop existed, clearAirdrop has
        // already saved once.
        save();
    }

    /**
     * Fills a chest with legendary airdrop loot.
     */
    private static void fillAirdropChest(ChestBlockEntity chest) {
        // A fresh Random per call; the counts below use nextInt(n), which yields 0 to n-1.
        Random rand = new Random();
        List<ItemStack> loot = new ArrayList<>();

        // Guaranteed items
        loot.add(new ItemStack(Items.f_42416_, 8 + rand.nextInt(8)));  // 8-15
        loot.add(new ItemStack(Items.f_42417_, 4 + rand.nextInt(6)));  // 4-9
        loot.add(new ItemStack(Items.f_42415_, 2 + rand.nextInt(3)));  // 2-4
        loot.add(new ItemStack(Items.f_42580_, 8 + rand.nextInt(8)));  // 8-15
        loot.add(new ItemStack(Items.f_42436_, 1 + rand.nextInt(2)));  // 1-2
        loot.add(new ItemStack(Items.f_42612_, 8 + rand.nextInt(12)));  // 8-19

        // Random utility items
        List<ItemStack> utilityPool = new ArrayList<>();
        utilityPool.add(new ItemStack(Items.f_42584_, 4 + rand.nextInt(4)));  // 4-7
        utilityPool.add(new ItemStack(Items.f_41999_, 8 + rand.nextInt(8)));  // 8-15
        utilityPool.add(new ItemStack(Items.f_42146_, 1));
        utilityPool.add(new ItemStack(Items.f_42100_, 1));
        utilityPool.add(new ItemStack(Items.f_42108_, 1));
        utilityPool.add(new ItemStack(Items.f_42265_, 1));
        utilityPool.add(new ItemStack(Items.f_41960_, 2));
        utilityPool.add(new ItemStack(Items.f_41962_, 2));
        utilityPool.add(new ItemStack(Items.f_42770_, 1));
        utilityPool.add(new ItemStack(Items.f_42775_, 1));
        utilityPool.add(new ItemStack(Items.f_42773_, 1));
        utilityPool.add(new ItemStack(Items.f_42065_, 1));
        utilityPool.add(new ItemStack(Items.f_42767_, 1));
        utilityPool.add(new ItemStack(Items.f_42790_, 1));
        utilityPool.add(new ItemStack(Items.f_41996_, 8 + rand.nextInt(8)));
        utilityPool.add(new ItemStack(Items.f_42409_, 1));
        utilityPool.add(new ItemStack(Items.f_42447_, 2));
        utilityPool.add(new ItemStack(Items.f_42448_, 2));
        utilityPool.add(new ItemStack(Items.f_42340_, 16 + rand.nextInt(32)));
        utilityPool.add(new ItemStack(Items.f_42155_, 4 + rand.nextInt(4)));

        // Add 3-5 random utility items
        Collections.shuffle(utilityPool);
        // Yields 3, 4 or 5. The 20-entry pool is shuffled first, so this takes that many distinct
        // random entries; the min guard only matters if the pool ever holds fewer than 5.
        int utilityCount = 3 + rand.nextInt(3);
        for (int i = 0; i < Math.min(utilityCount, utilityPool.size()); i++) {
            loot.add(utilityPool.get(i));
        }

        // Random rare drops (10% chance each)
        if (rand.nextInt(10) == 0) loot.add(new ItemStack(Items.f_42437_, 1));
        if (rand.nextInt(10) == 0) loot.add(new ItemStack(Items.f_42419_, 1));
        if (rand.nextInt(10) == 0) loot.add(new ItemStack(Items.f_42747_, 1));

        // Shuffle and add to chest
        Collections.shuffle(loot);
        // At most 6 + 5 + 3 = 14 stacks are built, so the 27-slot cap never trims anything here;
        // after the shuffle the stacks fill slots 0 upward in random order.
        for (int i = 0; i < Math.min(loot.size(), 27); i++) {
            chest.m_6836_(i, loot.get(i));
        }
    }

    /**
     * Gives an event compass to a player.
     */
    public static void giveEventCompass(ServerPlayer player) {
        // A new stack per call, so each player gets their own compass instance, which is the one
        // stored in the map.
        ItemStack compass = new ItemStack(HeldenModItems.EVENT_COMPASS.get());

        // Only when this check passes is the compass added and recorded; otherwise the player is
        // just told to free space.
        if (player.m_150109_().m_36062_() >= 0) {
            player.m_150109_().m_36054_(compass);
            AIRDROP_COMPASSES.put(player.m_20148_(), compass);
            player.m_213846_(Component.m_237113_("§b[AIRDROP] §fDu hast einen §b✦ Event Kompass §ferhalten!"));
        } else {
            player.m_213846_(Component.m_237113_("§c[AIRDROP] Dein Inventar ist voll! Mach Platz für den Event Kompass!"));
        }
    }

    /**
     * Clears the current airdrop.
     */
    public static void clearAirdrop(ServerLevel level) {
        // Does nothing when no airdrop is active, and does not save in that case.
        if (currentAirdropPos == null) return;

        // Remove the chest
        level.m_7731_(currentAirdropPos, Blocks.f_50016_.m_49966_(), 3);

        // Clear from compasses
        currentAirdropPos = null;
        EventCompassItem.clearEventLocation();

        // Remove compasses from players
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            // Only online players are swept. Anyone offline keeps their compass; onPlayerJoin then
            // sees no active airdrop and leaves it alone.
            removeEventCompass(player);
        }
        // Also drops entries for players whose removal was skipped because they were offline.
        AIRDROP_COMPASSES.clear();

        save();
    }

    /**
     * Removes event compass from player inventory.
     */
    public static void removeEventCompass(ServerPlayer player) {
        // Every slot is scanned and each matching stack is emptied, so all duplicate compasses are
        // removed, not just the first.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (isEventCompass(stack)) {
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            }
        }
        AIRDROP_COMPASSES.remove(player.m_20148_());
    }

    /**
     * Checks if the given ItemStack is an event compass.
     */
    public static boolean isEventCompass(ItemStack stack) {
        // Empty stacks short-circuit to false before the item comparison.
        if (stack.m_41619_()) return false;
        return stack.m_150930_(HeldenModItems.EVENT_COMPASS.get());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Handling only the END phase keeps both counters at one step per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        tickCounter++;

        // Spawn particle beam if airdrop is active
        if (currentAirdropPos != null) {
            particleCounter++;
            // Every tenth active tick runs 50 iterations with two particle calls each. Particles
            // are offset up to one block in x and z from the block centre, and rise 1 to 11 and 1
            // to 9 blocks above the chest.
            if (particleCounter >= 10) {
                particleCounter = 0;
                // Particles use the same fixed level key that timed spawns and load use.
                ServerLevel level = server.m_129880_(Level.f_46428_);
                if (level != null) {
                    // Particle column rising above the chest
                    for (int i = 0; i < 50; i++) {
                        double offsetX = (Math.random() - 0.5) * 2.0;
                        double offsetZ = (Math.random() - 0.5) * 2.0;
                        level.m_8767_(ParticleTypes.f_123755_,
                                currentAirdropPos.m_123341_() + 0.5 + offsetX,
                                currentAirdropPos.m_123342_() + 1 + Math.random() * 10,
                                currentAirdropPos.m_123343_() + 0.5 + offsetZ,
                                1, 0, 0.5, 0, 0.02);
                        level.m_8767_(ParticleTypes.f_123744_,
                                currentAirdropPos.m_123341_() + 0.5 + offsetX,
                                currentAirdropPos.m_123342_() + 1 + Math.random() * 8,
                                currentAirdropPos.m_123343_() + 0.5 + offsetZ,
                                1, 0, 0.3, 0, 0.01);
                    }
                }
            }
        }

        // Check for automatic airdrop spawn (every 60 seconds)
        if (tickCounter % 1200 == 0) {
            long now = System.currentTimeMillis();
            if (currentAirdropPos == null && (now - lastAirdropTime) >= AIRDROP_INTERVAL_MS) {
                ServerLevel level = server.m_129880_(Level.f_46428_);
                if (level != null) {
                    BlockPos randomPos = findRandomAirdropLocation(level);
                    // A null result (50 failed tries) skips this check, and the next try comes
                    // 1200 ticks later.
                    if (randomPos != null) {
                        spawnAirdrop(level, randomPos);
                    }
                }
            }
        }
    }

    private static BlockPos findRandomAirdropLocation(ServerLevel level) {
        Random rand = new Random();
        // Tries up to 50 random columns, with x and z each in -2000..1999.
        for (int attempts = 0; attempts < 50; attempts++) {
            int x = rand.nextInt(4000) - 2000;
            int z = rand.nextInt(4000) - 2000;
            int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);

            // Only surface heights from 61 to 119 pass; then two block-state checks, one on the
            // block below and one on pos itself, must both hold.
            if (y > 60 && y < 120) {
                BlockPos pos = new BlockPos(x, y, z);
                if (level.m_8055_(pos.m_7495_()).m_280296_() &&
                        level.m_8055_(pos).m_60795_()) {
                    return pos;
                }
            }
        }
        return null;
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        // Only the tracked position counts; breaking any other block passes through untouched.
        if (currentAirdropPos != null && event.getPos().equals(currentAirdropPos)) {
            if (event.getPlayer() instanceof ServerPlayer player) {
                player.m_213846_(Component.m_237113_("§a§l[AIRDROP] §fDu hast den Airdrop gefunden! §6Legendary Loot erhalten!"));
                player.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0f, 1.0f);

                if (player.m_20194_() != null) {
                    player.m_20194_().m_6846_().m_240416_(
                            Component.m_237113_("§6§l[AIRDROP] §e" + player.m_36316_().getName() + " §fhat den Airdrop gefunden!"),
                            false
                    );
                }
            }

            // Clearing here removes the chest, the target and all online compasses, then saves,
            // which lets the tick timer spawn the next airdrop.
            if (event.getLevel() instanceof ServerLevel level) {
                clearAirdrop(level);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (currentAirdropPos != null) {
                // A player who still holds a compass from before the logout gets no second one.
                boolean hasCompass = false;
                for (int i = 0; i < player.m_150109_().m_6643_(); i++) hasCompass |= isEventCompass(player.m_150109_().m_8020_(i));
                // A player with no compass goes through giveEventCompass, which can refuse on a
                // full inventory; the join message below is sent either way.
                if (!hasCompass) giveEventCompass(player);
                player.m_213846_(Component.m_237113_("§6§l[AIRDROP] §fEin aktiver Airdrop ist auf der Map! §eNutze deinen Event Kompass!"));
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only the map entry goes; the compass stays in the inventory, which is why
            // onPlayerJoin scans slots before giving another.
            AIRDROP_COMPASSES.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public void onItemDrop(ItemTossEvent event) {
        // The tossed entity is discarded so the compass never lands in the world, and the player's
        // remaining compasses are removed as well.
        if (isEventCompass(event.getEntity().m_32055_())) {
            event.getEntity().m_146870_();
            if (event.getPlayer() instanceof ServerPlayer player) {
                removeEventCompass(player);
                player.m_213846_(Component.m_237113_("§c[AIRDROP] Event Kompass entfernt!"));
            }
        }
    }

    private static void save() {
        try {
            // Creates the parent folder on first save.
            if (!DATA_FILE.getParentFile().exists()) {
                DATA_FILE.getParentFile().mkdirs();
            }
            Map<String, Object> data = new HashMap<>();
            // When no airdrop is active the coordinate keys are left out, and load reads their
            // absence as no active airdrop.
            if (currentAirdropPos != null) {
                data.put("x", currentAirdropPos.m_123341_());
                data.put("y", currentAirdropPos.m_123342_());
                data.put("z", currentAirdropPos.m_123343_());
            }
            // lastTime is always written, so the spawn interval survives a restart.
            data.put("lastTime", lastAirdropTime);

            try (Writer writer = new OutputStreamWriter(new FileOutputStream(DATA_FILE), StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so a write error never stops the spawn or
            // clear that called save.
            e.printStackTrace();
        }
    }

    private static void load() {
        if (!DATA_FILE.exists()) return;

        try (Reader reader = new InputStreamReader(new FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
            // Gson reads an untyped map with every number as a Double, which is why the values are
            // cast to Double below.
            Map<String, Object> data = GSON.fromJson(reader, Map.class);
            if (data != null) {
                // All three keys must be present; partial coordinates leave no active airdrop.
                if (data.containsKey("x") && data.containsKey("y") && data.containsKey("z")) {
                    int x = ((Double) data.get("x")).intValue();
                    int y = ((Double) data.get("y")).intValue();
                    int z = ((Double) data.get("z")).intValue();
                    currentAirdropPos = new BlockPos(x, y, z);
                    // The compass target is restored too, using the same fixed level key the tick
                    // handler uses.
                    EventCompassItem.setEventLocation(currentAirdropPos, Level.f_46428_.m_135782_().m_135815_(), "§6Airdrop Supply Drop");
                }
                if (data.containsKey("lastTime")) {
                    // longValue truncates the Double back to the stored milliseconds.
                    lastAirdropTime = ((Double) data.get("lastTime")).longValue();
                }
            }
        } catch (Exception e) {
            // An unreadable file leaves the defaults in place: no airdrop, and lastAirdropTime at
            // 0 unless it was already read.
            e.printStackTrace();
        }
    }
}
