/*
 * Runs a server-wide zombie wave event around a surface point. startEvent records the level and
 * center, hands out event compasses and spawns the first wave, and the Forge handlers added by
 * register then drive it from there. All state is static and shared by those handlers, so only one
 * event exists at a time. onServerTick switches between ACTIVE_WAVE and WAVE_BREAK until
 * finishEvent places a reward chest after MAX_WAVES cleared waves, while onEntityLeave and
 * onLivingDeath keep the tracked mob set current. A lucky death drop ends the event early through
 * stopEvent, which removes tracked mobs, chests and compasses and resets the shared fields.
 */
package ac.grimforge.anticheat.helden.event;

import ac.grimforge.anticheat.helden.EventCompassItem;
import ac.grimforge.anticheat.helden.HeldenModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class DungeonWaveEventManager {

    /**
     * isEventRunning treats both ACTIVE_WAVE and WAVE_BREAK as running, so compasses are handed
     * out during breaks too.
     */
    public enum EventState {
        IDLE, ACTIVE_WAVE, WAVE_BREAK
    }

    private static EventState state = EventState.IDLE;
    /**
     * Set by startEvent and nulled only by stopEvent; finishEvent leaves it set, which lets a
     * later stopEvent still pass its early check and remove the reward chest.
     */
    private static BlockPos eventCenter = null;
    private static ServerLevel eventLevel = null;
    /**
     * Holds the path part of the level's dimension key and is passed to the compass together with
     * the center.
     */
    private static String currentDimension = "overworld"; 
    
    /**
     * Counts cleared waves, from 0 up to MAX_WAVES; the message for a starting wave therefore
     * shows currentWave + 1.
     */
    private static int currentWave = 0;
    private static final int MAX_WAVES = 10;
    private static int breakTicksLeft = 0;
    /**
     * At 20 ticks per second, 200 ticks give the 10 seconds shown in the break message.
     */
    private static final int WAVE_BREAK_TICKS = 200;
    /**
     * Incremented only while a wave is active and never reset, so the every-15-ticks check keeps
     * its phase across waves and events.
     */
    private static int checkTicks = 0;

    /**
     * UUIDs of the current wave's mobs. It is emptied when a wave spawns and pruned by the tick
     * check and onEntityLeave; an empty set means the wave is cleared.
     */
    private static final Set<UUID> activeWaveMobs = ConcurrentHashMap.newKeySet();
    /**
     * Positions of placed reward chests; stopEvent only clears a position if the block placed
     * there is still present.
     */
    private static final List<BlockPos> temporaryChestPositions = new ArrayList<>();

    /**
     * Each call registers another instance, and every handler would then run once per registered
     * instance for the same event.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(new DungeonWaveEventManager());
    }

    public static boolean isEventRunning() {
        return state != EventState.IDLE;
    }

    public static int getCurrentWave() {
        return currentWave;
    }

    /**
     * Only the X and Z of groundCenter are used: the Y comes from the WORLD_SURFACE heightmap, so
     * (100, 5, -40) becomes (100, surface height, -40).
     */
    public static void startEvent(ServerLevel level, BlockPos groundCenter, String name) {
        eventLevel = level;
        int surfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, groundCenter.m_123341_(), groundCenter.m_123343_());
        eventCenter = new BlockPos(groundCenter.m_123341_(), surfaceY, groundCenter.m_123343_());
        currentDimension = level.m_46472_().m_135782_().m_135815_();
        
        // Counters and tracking are reset before the state turns ACTIVE_WAVE, so the first tick
        // check sees only this event's mobs.
        currentWave = 0;
        activeWaveMobs.clear();
        temporaryChestPositions.clear();
        
        // Koordinaten und Dimension für den Event-Kompass hinterlegen
        EventCompassItem.setEventLocation(eventCenter, currentDimension, name != null ? name : "Helden Wave Event");
        state = EventState.ACTIVE_WAVE;

        // Every player on the server gets a compass, including players in other levels, unless
        // their inventory already holds one.
        if (level.m_7654_() != null) {
            for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
                giveEventCompassIfMissing(player);
            }
        }

        // Erste Zombie-Welle spawnen
        spawnFreshZombies();

        // Spielerweiter Broadcast bei Eventstart
        level.m_7654_().m_6846_().m_240416_(Component.m_237113_(
                "\n\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7e\u00a7lHERO EVENT GESTARTET \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n" +
                "\u00a7fEin Monster-Wellen-Event wurde gestartet!\n" +
                "\u00a7e\u00a7l\ud83d\udccd KOORDINATEN: \u00a7bX: " + eventCenter.m_123341_() + " \u00a77| \u00a7bY: " + eventCenter.m_123342_() + " \u00a77| \u00a7bZ: " + eventCenter.m_123343_() + "\n" +
                "\u00a7e\u2694 Zombies haben eine \u00a7b1% Chance\u00a7e ein \u00a7bSeelenamulett (Lifesaver) \u00a7ezu droppen!\n" +
                "\u00a7b\u2726 Alle Spieler haben einen Event-Kompass erhalten!\n" +
                "\u00a77Lauft zu den Koordinaten oder folgt eurem \u00a7bEvent-Kompass\u00a77!\n" +
                "\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"
        ), false);
    }

    /**
     * Scans every inventory slot for an EventCompassItem. Only when none is found is a new compass
     * added; if the inventory has no room it is dropped at the player instead. The message and
     * sound are sent only on that path.
     */
    private static void giveEventCompassIfMissing(ServerPlayer player) {
        if (player == null) return;
        boolean hasCompass = false;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack item = player.m_150109_().m_8020_(i);
            if (!item.m_41619_() && item.m_41720_() instanceof EventCompassItem) {
                hasCompass = true;
                break;
            }
        }
        if (!hasCompass) {
            ItemStack compass = new ItemStack(HeldenModItems.EVENT_COMPASS.get());
            boolean added = player.m_150109_().m_36054_(compass);
            if (!added) {
                player.m_36176_(compass, false);
            }
            player.m_213846_(Component.m_237113_(
                "§b✦ Du hast einen Event-Kompass für das aktive Event erhalten!"
            ));
            player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8f, 1.0f);
        }
    }

    /**
     * Empties every slot holding an EventCompassItem, not only the first, so duplicate compasses
     * are removed too.
     */
    private static void removeEventCompass(ServerPlayer player) {
        if (player == null) return;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack item = player.m_150109_().m_8020_(i);
            if (!item.m_41619_() && item.m_41720_() instanceof EventCompassItem) {
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Players who join get a compass only while the event is running. A compass left from an
        // event that ended while they were offline is taken, unless an airdrop has set its own.
        if (event.getEntity() instanceof ServerPlayer player && isEventRunning()) {
            giveEventCompassIfMissing(player);
        } else if (event.getEntity() instanceof ServerPlayer player && !EventCompassItem.hasEvent()) {
            removeEventCompass(player);
        }
    }

    /**
     * Returns false only when there is nothing to undo: idle state, no center and no compass
     * location. Because the check also reads EventCompassItem.hasEvent(), a call with no wave
     * event still clears a compass location set elsewhere.
     */
    public static boolean stopEvent(boolean broadcast) {
        if (state == EventState.IDLE && eventCenter == null && !EventCompassItem.hasEvent()) return false;
        
        state = EventState.IDLE;
        currentWave = 0;
        
        // Without a level only the shared fields are reset; mobs, chests and compasses stay.
        if (eventLevel != null) {
            // Mobs are looked up by UUID in eventLevel; one that cannot be found there is not
            // discarded, but the set is still cleared below.
            for (UUID mobUuid : activeWaveMobs) {
                Entity entity = eventLevel.m_8791_(mobUuid);
                if (entity != null && entity.m_6084_()) {
                    entity.m_146870_();
                }
            }
            for (BlockPos chestPos : temporaryChestPositions) {
                if (eventLevel.m_8055_(chestPos).m_60713_(Blocks.f_50087_)) {
                    eventLevel.m_7731_(chestPos, Blocks.f_50016_.m_49966_(), 2);
                }
            }
            if (eventLevel.m_7654_() != null) {
                for (ServerPlayer player : eventLevel.m_7654_().m_6846_().m_11314_()) {
                    removeEventCompass(player);
                }
            }
        }
        
        activeWaveMobs.clear();
        temporaryChestPositions.clear();
        eventCenter = null;
        EventCompassItem.clearEventLocation();

        // onLivingDeath passes false because it sends its own message before stopping.
        if (broadcast && eventLevel != null && eventLevel.m_7654_() != null) {
            eventLevel.m_7654_().m_6846_().m_240416_(Component.m_237113_(
                    "\n\u00a7c\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a74\u00a7lHERO EVENT GESTOPPT \u00a7c\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n" +
                    "\u00a7cDas aktive Monster-Wellen Event wurde beendet.\n" +
                    "\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"
            ), false);
        }
        return true;
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the wave logic runs once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (state == EventState.IDLE) return;
        if (eventLevel == null || eventCenter == null) return;

        MinecraftServer server = eventLevel.m_7654_();
        if (server == null) return;

        if (state == EventState.ACTIVE_WAVE) {
            checkTicks++;
            // The wave is checked every 15 server ticks, not every tick. Dead mobs are pruned
            // first, so the count shown and the empty test only see living wave members. A mob in
            // an unloaded chunk is not found here but stays tracked; onEntityLeave drops the ones
            // that left for good.
            if (checkTicks % 15 == 0) {
                activeWaveMobs.removeIf(uuid -> {
                    Entity ent = eventLevel.m_8791_(uuid);
                    return ent != null && !ent.m_6084_();
                });

                // A cleared wave counts up. After MAX_WAVES the reward chest is placed and the
                // event ends; before that a break of WAVE_BREAK_TICKS leads to the next wave.
                if (activeWaveMobs.isEmpty()) {
                    currentWave++;
                    // The tenth clear makes currentWave 10, which reaches MAX_WAVES and finishes
                    // the event instead of starting a break.
                    if (currentWave >= MAX_WAVES) {
                        finishEvent(server);
                    } else {
                        state = EventState.WAVE_BREAK;
                        breakTicksLeft = WAVE_BREAK_TICKS;
                        // WAVE_BREAK_TICKS / 20 gives 200 / 20 = 10 seconds in the message.
                        server.m_6846_().m_240416_(Component.m_237113_("§a§l[Hero Attack] §fWelle §e" + currentWave + "/" + MAX_WAVES
                                + " §fgeschafft! §7Die nächste Welle kommt in §e" + (WAVE_BREAK_TICKS / 20) + " Sekunden§7."), false);
                    }
                } else {
                    // 3600 is 60 squared, so only players within 60 blocks of the center see the
                    // remaining count in their action bar.
                    int remaining = activeWaveMobs.size();
                    for (ServerPlayer player : eventLevel.m_8795_(p -> 
                            p.m_20275_(eventCenter.m_123341_(), eventCenter.m_123342_(), eventCenter.m_123343_()) <= 3600)) {
                        player.m_5661_(Component.m_237113_("§e⚔ " + remaining + " Zombies übrig"), true);
                    }
                }
            }
            return;
        }

        // The pre-decrement counts the break down from 200; on the 200th tick it reaches 0 and the
        // next wave spawns. After clearing wave 3, currentWave is 3 and the message reads 4/10.
        if (state == EventState.WAVE_BREAK && --breakTicksLeft <= 0) {
            state = EventState.ACTIVE_WAVE;
            spawnFreshZombies();
            server.m_6846_().m_240416_(Component.m_237113_("§c§l[Hero Attack] §fWelle §e" + (currentWave + 1) + "/" + MAX_WAVES + " §fbeginnt!"), false);
        }
    }

    /**
     * A wave mob that was killed, discarded or moved to another dimension is no longer tracked.
     * One that is only unloaded with its chunk is saved with it and comes back, so it stays. Only
     * the event level counts, not the client's copies of the mobs.
     */
    @SubscribeEvent
    public void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel() == eventLevel && !event.getEntity().m_146911_().m_146966_()) {
            activeWaveMobs.remove(event.getEntity().m_20148_());
        }
    }

    /**
     * The reward chest stays in temporaryChestPositions, so a later stopEvent can still remove it.
     */
    private static void finishEvent(MinecraftServer server) {
        placeEndRewardChest(eventLevel, eventCenter);
        // eventCenter is still set here, so the broadcast below can read it after the compass
        // location is cleared.
        state = EventState.IDLE;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            removeEventCompass(player);
        }
        EventCompassItem.clearEventLocation();
        server.m_6846_().m_240416_(Component.m_237113_("§6§l[Hero Attack] §aAlle " + MAX_WAVES + " Wellen besiegt! §fDie Belohnungskiste steht bei §bX: "
                + eventCenter.m_123341_() + " §7| §bZ: " + eventCenter.m_123343_() + "§f!"), false);
    }

    /**
     * Does nothing without a level and center. The set is cleared first so only this wave's UUIDs
     * are tracked. If every zombie creation returns null, the set stays empty and the next tick
     * check counts the wave as cleared.
     */
    private static void spawnFreshZombies() {
        if (eventLevel == null || eventCenter == null) return;
        activeWaveMobs.clear();

        Random rand = new Random();
        
        // Erzeuge eine Welle bestehend aus 6 bis 10 Zombies
        int mobCount = 6 + rand.nextInt(5); 
        boolean spawnBoss = rand.nextInt(10) == 0; // Jede Welle hat eine 10% Chance auf einen Boss

        // 1. Spawne die normalen Zombies
        for (int i = 0; i < mobCount; i++) {
            // nextInt(25) - 12 gives offsets from -12 to 12, a 25 by 25 block square around the
            // center.
            int dx = rand.nextInt(25) - 12; 
            int dz = rand.nextInt(25) - 12;
            int y = eventLevel.m_6924_(Heightmap.Types.WORLD_SURFACE, eventCenter.m_123341_() + dx, eventCenter.m_123343_() + dz);
            BlockPos spawnPos = new BlockPos(eventCenter.m_123341_() + dx, y, eventCenter.m_123343_() + dz);

            Zombie zombie = EntityType.f_20501_.m_20615_(eventLevel);
            if (zombie != null) {
                // Adding 0.5 puts the zombie in the middle of the block column rather than on its
                // corner.
                zombie.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, rand.nextFloat() * 360.0F, 0.0F);
                zombie.m_21530_(); 

                // Lebenspunkte normaler Zombies auf 20 setzen
                zombie.m_21051_(Attributes.f_22276_).m_22100_(20.0D);
                // Current health is set to the same 20 as the new maximum, so the zombie starts at
                // full health.
                zombie.m_21153_(20.0F);

                // Unzerstörbaren Helm aufsetzen
                ItemStack helmet = new ItemStack(Items.f_42407_);
                helmet.m_41784_().m_128379_("Unbreakable", true);
                zombie.m_8061_(EquipmentSlot.HEAD, helmet);

                // Drop-Wahrscheinlichkeiten der Ausrüstung auf 0% setzen
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    zombie.m_21409_(slot, 0.0F);
                }

                eventLevel.m_7967_(zombie);
                // The UUID is tracked only after the zombie was added to the level, so tracked
                // mobs are always ones that were spawned.
                activeWaveMobs.add(zombie.m_20148_());
            }
        }

        // 2. Boss-Spawn bei 10% Wahrscheinlichkeit
        if (spawnBoss) {
            // nextInt(10) - 5 gives offsets from -5 to 4, so the boss spawns closer to the center
            // than normal zombies.
            int dx = rand.nextInt(10) - 5; 
            int dz = rand.nextInt(10) - 5;
            int y = eventLevel.m_6924_(Heightmap.Types.WORLD_SURFACE, eventCenter.m_123341_() + dx, eventCenter.m_123343_() + dz);
            BlockPos spawnPos = new BlockPos(eventCenter.m_123341_() + dx, y, eventCenter.m_123343_() + dz);

            Zombie boss = EntityType.f_20501_.m_20615_(eventLevel);
            if (boss != null) {
                boss.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, rand.nextFloat() * 360.0F, 0.0F);
                boss.m_21530_();
                
                // onLivingDeath finds the boss by the WaveBoss mark, not by this name, so a name
                // tag neither makes a zombie a boss nor takes the boss's 10% chance.
                boss.m_6593_(Component.m_237113_("§4§lHero Boss Zombie"));
                boss.getPersistentData().m_128379_("WaveBoss", true);
                boss.m_20340_(true); // Name immer über dem Kopf anzeigen

                // Lebenspunkte auf 60.0 HP (3x so viel wie normale Zombies)
                boss.m_21051_(Attributes.f_22276_).m_22100_(60.0D);
                boss.m_21153_(60.0F);

                // Unzerstörbare Rüstung verleihen
                ItemStack bossHelm = new ItemStack(Items.f_42472_);
                bossHelm.m_41784_().m_128379_("Unbreakable", true);
                ItemStack bossChest = new ItemStack(Items.f_42473_);
                bossChest.m_41784_().m_128379_("Unbreakable", true);
                ItemStack bossLegs = new ItemStack(Items.f_42474_);
                bossLegs.m_41784_().m_128379_("Unbreakable", true);
                ItemStack bossBoots = new ItemStack(Items.f_42475_);
                bossBoots.m_41784_().m_128379_("Unbreakable", true);

                boss.m_8061_(EquipmentSlot.HEAD, bossHelm);
                boss.m_8061_(EquipmentSlot.CHEST, bossChest);
                boss.m_8061_(EquipmentSlot.LEGS, bossLegs);
                boss.m_8061_(EquipmentSlot.FEET, bossBoots);
                
                // Waffe in die Hand geben
                boss.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42388_));

                // Drop-Wahrscheinlichkeiten aller Slots des Bosses ebenfalls auf 0% setzen
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    boss.m_21409_(slot, 0.0F);
                }

                eventLevel.m_7967_(boss);
                // The boss sits in the same set, so the wave is not cleared until the boss is gone
                // as well.
                activeWaveMobs.add(boss.m_20148_());

                // Boss-Spawn an Spieler im Umkreis von 60 Blöcken melden
                broadcastNearbyPlayers(eventLevel, eventCenter, 60.0, Component.m_237113_(
                        "§4§l☠ Ein mächtiger Hero Boss Zombie ist erschienen! ☠"
                ));
            }
        }
    }

    /**
     * The chest goes on the surface of the center column as it is at call time, which can differ
     * from eventCenter's Y if the terrain changed. Its position is recorded before filling, and it
     * is filled only if the block entity there is a ChestBlockEntity.
     */
    private static void placeEndRewardChest(ServerLevel level, BlockPos center) {
        int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, center.m_123341_(), center.m_123343_());
        BlockPos chestPos = new BlockPos(center.m_123341_(), y, center.m_123343_());

        level.m_7731_(chestPos, Blocks.f_50087_.m_49966_(), 2);
        temporaryChestPositions.add(chestPos);

        BlockEntity blockEntity = level.m_7702_(chestPos);
        if (blockEntity instanceof ChestBlockEntity chest) {
            // Any previous contents are removed before the fixed slots are filled.
            chest.m_6211_(); 
            Random rand = new Random();
            // 6 + nextInt(5) gives a stack of 6 to 10 in the first slot.
            chest.m_6836_(0, new ItemStack(Items.f_42415_, 6 + rand.nextInt(5)));
            chest.m_6836_(4, new ItemStack(Items.f_42419_, 1));
            chest.m_6836_(8, new ItemStack(Items.f_42436_, 2));
            chest.m_6836_(11, new ItemStack(Items.f_42580_, 16));
            chest.m_6836_(13, new ItemStack(Items.f_42584_, 4));
            chest.m_6836_(15, new ItemStack(Items.f_42612_, 12));
            chest.m_6836_(22, new ItemStack(Items.f_42416_, 8));
        }
    }

    /**
     * Beobachtet, wenn Event-Zombies sterben. 
     * Lassen sie das Seelenamulett fallen (1%, beim Boss 10%), wird das Event erfolgreich abgeschlossen.
     */
    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Zombie zombie) {
            UUID deadUuid = zombie.m_20148_();
            // Only tracked wave mobs roll, so ordinary zombies elsewhere never drop the amulet or
            // end the event.
            if (activeWaveMobs.contains(deadUuid)) {
                // Boss an seiner Markierung erkennen
                boolean isBoss = zombie.getPersistentData().m_128471_("WaveBoss");
                
                // Basis-Chance 1%, beim Boss 10%
                int roll = new Random().nextInt(100);
                // roll is 0 to 99: a boss wins on 10 of those 100 values (0 to 9), a normal zombie
                // only on 0.
                boolean gotLifesaver = isBoss ? (roll < 10) : (roll == 0);

                if (gotLifesaver) {
                    ItemStack lifesaver = new ItemStack(HeldenModItems.LIFESAVER.get());
                    zombie.m_19983_(lifesaver);
                    
                    if (zombie.m_9236_() instanceof ServerLevel serverLevel) {
                        String sourceText = isBoss ? "Der Hero Boss Zombie hat mit §e10% Chance" : "Ein Zombie hat mit §e1% Chance";
                        
                        serverLevel.m_7654_().m_6846_().m_240416_(Component.m_237113_(
                                "\n\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7a\u00a7lSEELENAMULETT ERBEUTET! \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n" +
                                "\u00a7b\u2726 " + sourceText + " das Seelenamulett (Lifesaver) gedroppt! \u2726\n" +
                                "\u00a7aDas Event wurde damit erfolgreich beendet!\n" +
                                "\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"
                        ), false);
                        
                        serverLevel.m_5594_(null, zombie.m_20183_(), SoundEvents.f_12496_, SoundSource.PLAYERS, 1.5f, 1.0f);
                    }
                    
                    // Ends the whole event without the stop broadcast: the other tracked mobs are
                    // discarded and all compasses are taken.
                    stopEvent(false);
                }
            }
        }
    }

    /**
     * Squared distance is compared with the squared radius, e.g. 60 gives 3600, and is measured to
     * the center's integer block coordinates. Matching players get the message and a sound.
     */
    private static void broadcastNearbyPlayers(ServerLevel level, BlockPos center, double radius, Component message) {
        double rSq = radius * radius;
        for (ServerPlayer player : level.m_8795_(p -> p.m_20275_(center.m_123341_(), center.m_123342_(), center.m_123343_()) <= rSq)) {
            player.m_213846_(message);
            player.m_6330_(SoundEvents.f_12216_.get(), SoundSource.PLAYERS, 1.0f, 1.2f);
        }
    }
}
