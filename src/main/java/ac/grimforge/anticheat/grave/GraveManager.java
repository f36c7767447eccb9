/*
 * Keeps a dead player's items in a gravestone block instead of letting them drop, and hands them
 * back when the grave is used. On a player's death, onLivingDeath empties the inventory into a
 * GraveRecord, places the block at a position from findSafeGravePos and stores the record in
 * ACTIVE_GRAVES under a dimension-and-position key. Right-clicking that position lets the owner or
 * a player passing the m_20310_(4) check claim the items into their inventory, while breaking it
 * lets anyone spill them on the ground. Every change to ACTIVE_GRAVES is followed by save(), which
 * rewrites the JSON file that load() reads back at startup.
 */
package ac.grimforge.anticheat.grave;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.duel.DuelManager;
import ac.grimforge.anticheat.util.GrimForgePaths;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.maxhenkel.gravestone.blocks.GraveStoneBlock;
import de.maxhenkel.gravestone.corelib.death.Death;
import de.maxhenkel.gravestone.corelib.death.PlayerDeathEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class GraveManager {

    /**
     * Single JSON file holding the whole ACTIVE_GRAVES map, so each save() replaces its full
     * content.
     */
    private static final File FILE = GrimForgePaths.getFile("grimforge_graves.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // -------------------------------------------------------
    // RECORD DATEN
    // -------------------------------------------------------
    public static class GraveRecord {
        /**
         * Random per-grave identifier; the map key is the string from posKey, not this id.
         */
        public String id;
        public String ownerUuid;
        public String ownerName;
        public String dimension;
        public int x;
        public int y;
        public int z;
        public long timestamp;
        /**
         * Each entry is the toString() of an item's CompoundTag, which loadItems parses back with
         * TagParser.
         */
        public List<String> itemNbtList = new ArrayList<>();

        // KEIN-ARG konstruktor für Gson!
        public GraveRecord() {}

        /**
         * Captures owner data, position and time, and stores only stacks that are non-null and for
         * which m_41619_ returns false, keeping their list order.
         */
        public GraveRecord(ServerPlayer player, BlockPos pos, List<ItemStack> items) {
            this.id = UUID.randomUUID().toString();
            this.ownerUuid = player.m_20148_().toString();
            this.ownerName = player.m_36316_().getName();
            this.dimension = player.m_9236_().m_46472_().m_135782_().toString();
            this.x = pos.m_123341_();
            this.y = pos.m_123342_();
            this.z = pos.m_123343_();
            this.timestamp = System.currentTimeMillis();

            for (ItemStack stack : items) {
                if (stack != null && !stack.m_41619_()) {
                    CompoundTag itemTag = stack.m_41739_(new CompoundTag());
                    this.itemNbtList.add(itemTag.toString());
                }
            }
        }

        /**
         * Builds a new BlockPos from the stored x, y and z on each call.
         */
        public BlockPos getPos() {
            return new BlockPos(x, y, z);
        }

        /**
         * Parses each stored string on its own, so an entry that fails to parse is logged and
         * skipped while the rest still load; parsed stacks for which m_41619_ is true are left
         * out. A fresh list is built on each call.
         */
        public List<ItemStack> loadItems() {
            List<ItemStack> list = new ArrayList<>();
            for (String nbtStr : itemNbtList) {
                try {
                    CompoundTag tag = TagParser.m_129359_(nbtStr);
                    ItemStack stack = ItemStack.m_41712_(tag);
                    if (!stack.m_41619_()) {
                        list.add(stack);
                    }
                } catch (Exception e) {
                    AntiCheatMod.LOGGER.error("[GrimForge] Fehler beim Laden von Grab-Item: {}", nbtStr, e);
                }
            }
            return list;
        }
    }

    // In-Memory Speicher der aktiven Gräber
    private static final Map<String, GraveRecord> ACTIVE_GRAVES = new ConcurrentHashMap<>();

    // Deferred Register für unseren Grabstein-Block
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "grimforge");
    /**
     * The Block behind this object only exists once BLOCKS has been registered on the mod bus, so
     * get() is only reached lazily from the item supplier and the death handler.
     */
    public static final RegistryObject<Block> GRAVESTONE_BLOCK = BLOCKS.register("gravestone", GraveStoneBlock::new);

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "grimforge");
    /**
     * The supplier calls GRAVESTONE_BLOCK.get() when the item is created, which relies on the
     * block having been registered before it.
     */
    public static final RegistryObject<Item> GRAVESTONE_ITEM = ITEMS.register("gravestone", () -> new BlockItem(GRAVESTONE_BLOCK.get(), new Item.Properties()));

    /**
     * Attaches both deferred registers, fills ACTIVE_GRAVES from disk, and only then subscribes
     * the handlers, so the first click or break event already sees graves from the earlier run.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        load(); // Lädt die Gräber aus der JSON
        MinecraftForge.EVENT_BUS.register(new GraveManager());
    }

    /**
     * Joins dimension and coordinates with underscores, for example dimension string D at (10, 64,
     * -5) gives "D_10_64_-5"; storing, looking up and removing a grave must all build it from
     * matching dimension strings.
     */
    private static String posKey(String dimension, BlockPos pos) {
        return dimension + "_" + pos.m_123341_() + "_" + pos.m_123342_() + "_" + pos.m_123343_();
    }

    // -------------------------------------------------------
    // EVENT: ENTITY DEATH (HIGH, after the lives and duel listeners) -> ERSTELLT SICHERES GRAB
    // -------------------------------------------------------
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onLivingDeath(LivingDeathEvent event) {
        // Only ServerPlayer deaths create a grave; other entities pass through untouched.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Im Duell? Kein Grab erstellen
        if (DuelManager.isInDuel(player.m_20148_())) {
            // Leaves the inventory of a player in a duel as it is and creates no grave or record
            // for them.
            return;
        }

        // 1. Spieler-Inventar komplett leeren und Items sichern
        List<ItemStack> itemsToSave = new ArrayList<>();

        // Gesamtes Inventory (inkl. Hotbar, Rüstung und zweiter Hand)
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            // Walks every index of m_150109_ up to its m_6643_ size.
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_()) {
                itemsToSave.add(stack.m_41777_());
                // The copy is saved before the slot is set to ItemStack.f_41583_, so the stored
                // stack is a separate object from what the inventory held.
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            }
        }

        // Rüstungs-Inventory explizit prüfen (sicherstellen, dass alles geleert wurde)
        for (int i = 0; i < player.m_150109_().f_35975_.size(); i++) {
            // Entries already replaced in the first loop give true for m_41619_ and are skipped
            // here, so a stack is not saved twice.
            ItemStack stack = player.m_150109_().f_35975_.get(i);
            if (!stack.m_41619_()) {
                itemsToSave.add(stack.m_41777_());
                player.m_150109_().f_35975_.set(i, ItemStack.f_41583_);
            }
        }

        // Off-hand (zweite Hand / Schild) prüfen
        ItemStack offhandStack = player.m_21206_();
        // Same copy-then-clear step for the stack from m_21206_, written back through m_21008_
        // with InteractionHand.OFF_HAND.
        if (!offhandStack.m_41619_()) {
            itemsToSave.add(offhandStack.m_41777_());
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        }

        // 1% Chance, einen individuellen Spielerkopf in das Grab zu legen
        if (new Random().nextInt(100) == 0) {
            // Wir erzeugen einen Spielerkopf mit der Textur des Spielers
            ItemStack playerSkull = new ItemStack(Items.f_42680_);
            CompoundTag skullTag = new CompoundTag();
            skullTag.m_128359_("Name", player.m_36316_().getName());
            skullTag.m_128362_("Id", player.m_20148_());
            // Stores Name and Id in a tag placed under the key "SkullOwner" in the skull's tag
            // from m_41784_.
            playerSkull.m_41784_().m_128365_("SkullOwner", skullTag);
            
            // Benenne den Kopf schön
            playerSkull.m_41714_(Component.m_237113_("§6§lKopf von §e" + player.m_36316_().getName()));

            // Added after the inventory items, so the skull is saved in the grave and counted in
            // the chat message's item total.
            itemsToSave.add(playerSkull);
            AntiCheatMod.LOGGER.info("[GrimForge] 1% Kopf-Drop Chance ausgelöst für {}", player.m_36316_().getName());
        }

        // 2. Grabstein platzieren
        ServerLevel level = player.m_284548_();
        BlockPos deathPos = player.m_20183_();

        // Fall-Sicherheit: Sicherstellen, dass das Grab nicht in der Luft schwebt oder im Boden steckt
        BlockPos gravePos = findSafeGravePos(level, deathPos);

        // Grabstein-Block setzen; schlägt das fehl, wird als Rückfall ein Vanilla-Block platziert
        BlockState gravestoneState;
        // If building the gravestone state throws, the fallback block state from Blocks.f_152555_
        // is placed instead, so a block is always written at gravePos.
        try {
            gravestoneState = GRAVESTONE_BLOCK.get().m_49966_()
                    .m_61124_(GraveStoneBlock.FACING, player.m_6350_().m_122424_());
        } catch (Exception e) {
            // Rückfall auf Vanilla-Block
            gravestoneState = Blocks.f_152555_.m_49966_();
        }
        
        // Overwrites whatever is at gravePos; findSafeGravePos has already moved upward past
        // blocks for which m_60795_ is false.
        level.m_7731_(gravePos, gravestoneState, 3);

        // Grab-Daten in der JSON anlegen
        GraveRecord record = new GraveRecord(player, gravePos, itemsToSave);
        // The key comes from record.dimension, the same string the click and break handlers build
        // from the interacting player's level.
        ACTIVE_GRAVES.put(posKey(record.dimension, gravePos), record);
        // Writes to disk right after adding, so a grave exists in the file before the custom event
        // or chat message goes out.
        save();

        // PlayerDeathEvent feuern
        Death death = new Death(
                player.m_20148_(),
                player.m_36316_().getName(),
                gravePos,
                itemsToSave
        );
        // Listeners get the same itemsToSave list, but the record has already turned the items
        // into strings, so changes to these stacks do not alter what the grave returns.
        PlayerDeathEvent customEvent = new PlayerDeathEvent(death, player, event.getSource());
        MinecraftForge.EVENT_BUS.post(customEvent);

        // 3. Chatnachricht mit der Position des Grabsteins
        player.m_213846_(Component.m_237113_(
                "\n§6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 §e§lGRABSTEIN GESICHERT §6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n" +
                "§fDein Grabstein wurde platziert bei:\n" +
                "§e§lX: §f" + gravePos.m_123341_() + " §e§lY: §f" + gravePos.m_123342_() + " §e§lZ: §f" + gravePos.m_123343_() + " §7(" + level.m_46472_().m_135782_().m_135815_() + ")\n\n" +
                "§a✔ Alle deine " + itemsToSave.size() + " Items sind sicher im Grabstein gespeichert!\n" +
                "§7Baue oder rechtsklicke den Grabstein ab, um deine Items zu erhalten.\n" +
                "§6§l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"
        ));

        // Sound abspielen
        player.m_6330_(SoundEvents.f_12210_.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    // -------------------------------------------------------
    // EVENT: DROPS CANCELN
    // -------------------------------------------------------
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingDrops(LivingDropsEvent event) {
        // Clears and cancels drops for every ServerPlayer at HIGHEST priority, including players
        // skipped by the duel check in onLivingDeath.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        
        // Item-Drops des Spielers verhindern
        event.getDrops().clear();
        event.setCanceled(true);
    }

    // -------------------------------------------------------
    // EVENT: GRAB BLOCK KLICK (Rechtsklick zum Looten durch den Besitzer)
    // -------------------------------------------------------
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        BlockPos pos = event.getPos();
        // Looks up by the clicking player's dimension string and the clicked position, so only a
        // block registered as a grave is intercepted.
        String key = posKey(player.m_9236_().m_46472_().m_135782_().toString(), pos);
        
        GraveRecord record = ACTIVE_GRAVES.get(key);
        if (record != null) {
            event.setCanceled(true);
            // Cancelling with SUCCESS stops the normal block interaction both for the owner and
            // for refused players.
            event.setCancellationResult(InteractionResult.SUCCESS);

            // Nur der Besitzer (oder OP) darf per Rechtsklick interagieren
            boolean isOwner = player.m_20148_().toString().equalsIgnoreCase(record.ownerUuid);
            boolean isOpAdvanced = player.m_20310_(4);

            if (!isOwner && !isOpAdvanced) {
                player.m_213846_(Component.m_237113_(
                        "§c§l✖ Nur §e" + record.ownerName + " §ckann diesen Grabstein per Rechtsklick öffnen!\n§7Du musst den Grabstein abbauen (schlagen), um die Beute zu looten."
                ));
                player.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0f, 1.0f);
                // A refused player only gets the message and sound; the grave and its record stay
                // unchanged.
                return;
            }

            // Items via Rechtsklick aufsammeln
            claimGraveByOwner(player, record, pos);
        }
    }

    // -------------------------------------------------------
    // EVENT: BLOCK ABBAUEN
    // -------------------------------------------------------
    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        BlockPos pos = event.getPos();
        // Same key rule as the click handler, built from the breaking player's dimension string.
        String key = posKey(player.m_9236_().m_46472_().m_135782_().toString(), pos);
        
        GraveRecord record = ACTIVE_GRAVES.get(key);
        if (record != null) {
            // Cancelling keeps the normal break from running, and breakAndDropGrave removes the
            // block itself.
            event.setCanceled(true); // Normales, vanilla Block Breaking ignorieren, wir droppen den Loot selbst!

            // Jeder darf Gräber einreissen und die Beute klauen! 
            breakAndDropGrave(player, record, pos);
        }
    }

    // -------------------------------------------------------
    // CLAIM VON GRAB
    // -------------------------------------------------------
    private static void claimGraveByOwner(ServerPlayer player, GraveRecord record, BlockPos pos) {
        // Items come fresh from the stored strings, so the record stays intact until it is removed
        // from the map below.
        List<ItemStack> items = record.loadItems();
        ServerLevel level = player.m_284548_();

        // Items ins Inventar geben (auf den Boden fallen lassen, wenn voll)
        for (ItemStack stack : items) {
            boolean added = player.m_150109_().m_36054_(stack);
            // The same stack object that m_36054_ tried to insert is spawned at the player's
            // position, so whatever count it still holds afterwards reaches the ground.
            if (!added && !stack.m_41619_()) {
                // Items auf den Boden droppen, falls das Inventar voll ist
                ItemEntity drop = new ItemEntity(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), stack);
                level.m_7967_(drop);
            }
        }
        // Called once after all items are handled, not after each insert.
        player.m_150109_().m_6596_();

        // Grabstein-Block entfernen
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);

        // Record löschen
        ACTIVE_GRAVES.remove(posKey(record.dimension, pos));

        // JSON-Datei sofort speichern
        save();

        player.m_213846_(Component.m_237113_(
                "§a[Grabstein] §fDu hast alle Items aus deinem Grabstein erfolgreich geborgen!"
        ));
        
        player.m_6330_(SoundEvents.f_11673_, SoundSource.PLAYERS, 1.0f, 1.0f);
        player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    // -------------------------------------------------------
    // BREAK (Abbauen durch beliebige Spieler / Beute)
    // -------------------------------------------------------
    private static void breakAndDropGrave(ServerPlayer player, GraveRecord record, BlockPos pos) {
        // Unlike the owner claim, no inventory is involved; every stack lands at the grave block
        // itself.
        List<ItemStack> items = record.loadItems();
        ServerLevel level = player.m_284548_();

        // Items einfach direkt als Beute auf den Boden des Blocks droppen
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) {
                ItemEntity drop = new ItemEntity(
                        level,
                        pos.m_123341_() + 0.5,
                        pos.m_123342_() + 0.5,
                        pos.m_123343_() + 0.5,
                        stack
                );
                // Math.random() minus 0.5, times 0.2, gives a sideways push from -0.1 up to just
                // under 0.1, plus a fixed upward 0.2, so items scatter a little.
                drop.m_20334_((Math.random() - 0.5) * 0.2, 0.2, (Math.random() - 0.5) * 0.2);
                level.m_7967_(drop);
            }
        }

        // Grabstein-Block entfernen
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);

        // Record löschen
        ACTIVE_GRAVES.remove(posKey(record.dimension, pos));

        // JSON-Datei sofort speichern
        save();

        player.m_213846_(Component.m_237113_(
                "§6§l[Grabstein] §fDu hast den Grabstein von §e" + record.ownerName + " §fabgebaut und die Beute freigelegt!"
        ));

        player.m_6330_(SoundEvents.f_12442_, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    // -------------------------------------------------------
    // HILFSMETHODE: SICHERE POSITION FINDEN (Nicht in Wand/Luft)
    // -------------------------------------------------------
    private static BlockPos findSafeGravePos(ServerLevel level, BlockPos start) {
        // Works on a mutable copy so the caller's start position is not changed.
        BlockPos.MutableBlockPos pos = start.m_122032_();

        int minY = level.m_141937_() + 1;
        // Search bounds sit one inside the level limits; a start of minY minus 5 is clamped to
        // minY before scanning.
        int maxY = level.m_151558_() - 1;

        if (pos.m_123342_() < minY) pos.m_142448_(minY);
        if (pos.m_123342_() > maxY) pos.m_142448_(maxY);

        // Nach unten gehen, solange Luft ist
        while (pos.m_123342_() > minY && level.m_8055_(pos).m_60795_()) {
            pos.m_122184_(0, -1, 0);
        }

        // Blockadetest nach oben (nicht im Block stecken)
        while (pos.m_123342_() < maxY && !level.m_8055_(pos).m_60795_()) {
            pos.m_122184_(0, 1, 0);
        }

        // Returns the m_7949_ form of the position instead of the mutable object.
        return pos.m_7949_();
    }

    // -------------------------------------------------------
    // PERSISTENZ
    // -------------------------------------------------------
    private static void save() {
        // Serializes the full map on every call; an error is only logged, so memory stays current
        // while the file may lag behind.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(ACTIVE_GRAVES, writer);
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Graves konnten nicht gespeichert werden: ", e);
        }
    }

    private static void load() {
        // With no file, ACTIVE_GRAVES stays empty.
        if (!FILE.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            // The TypeToken keeps the generic Map<String, GraveRecord> type so Gson builds
            // GraveRecord objects through the no-argument constructor.
            Type type = new TypeToken<Map<String, GraveRecord>>() {}.getType();
            Map<String, GraveRecord> loaded = GSON.fromJson(reader, type);
            // Gson returns null for an empty file, so that case is skipped; putAll keeps existing
            // entries and replaces those with equal keys.
            if (loaded != null) {
                ACTIVE_GRAVES.putAll(loaded);
            }
        } catch (Exception e) {
            // On a read or parse error the map keeps whatever it already held.
            AntiCheatMod.LOGGER.error("[GrimForge] Graves konnten nicht geladen werden: ", e);
        }
    }
}
