package ac.grimforge.anticheat.helden.itemblocker;

import ac.grimforge.anticheat.AntiCheatMod;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps the set of banned item ids, persists it as a JSON array of strings, and strips banned
 * stacks from non-creative players below permission level 4.
 */
public class ItemBlockerManager {

    private static final File FILE = GrimForgePaths.getFile("grimforge_banned_items.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * A concurrent set, because commands and tick handlers both touch it; ids are stored as full
     * "namespace:path" strings.
     */
    private static final Set<String> BANNED_ITEMS = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public static void register() {
        // Loading happens before event registration, so the first tick already sees the saved
        // bans.
        load();
        // Register an instance so its @SubscribeEvent instance methods receive events
        MinecraftForge.EVENT_BUS.register(new ItemBlockerManager());
    }

    // ── CRUD Operations ──────────────────────────────────────────────────────────

    /** Bannt ein Item (z.B. "minecraft:elytra"). */
    public static boolean banItem(String itemId) {
        // Normalising here and in unbanItem must stay in step; for example " Elytra" or
        // "\"elytra\"" becomes "minecraft:elytra", which is what the registry lookup in isBanned
        // yields (the command takes the rest of the line, quotes included).
        String cleanId = itemId.replaceAll("[\"']", "").toLowerCase(Locale.ROOT).trim();
        // Stelle sicher, dass 'minecraft:' Prefix vor allem steht, wenn kein 'mod:' vorhanden ist
        if (!cleanId.contains(":")) {
            cleanId = "minecraft:" + cleanId;
        }
        
        // The file is written only when the set actually changed, so a duplicate ban causes no
        // disk write.
        if (BANNED_ITEMS.add(cleanId)) {
            save();
            return true;
        }
        return false;
    }

    /** Entbannt ein Item. */
    public static boolean unbanItem(String itemId) {
        String cleanId = itemId.replaceAll("[\"']", "").toLowerCase(Locale.ROOT).trim();
        if (!cleanId.contains(":")) {
            cleanId = "minecraft:" + cleanId;
        }

        if (BANNED_ITEMS.remove(cleanId)) {
            save();
            return true;
        }
        return false;
    }

    /** Prüft, ob ein ItemStack verboten ist. */
    public static boolean isBanned(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        
        ResourceLocation loc = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (loc == null) return false;
        
        // Entries with a different case or spacing that came straight from the file are not
        // normalised on load, so they never match.
        return BANNED_ITEMS.contains(loc.toString());
    }

    public static Set<String> getBannedItems() {
        return Collections.unmodifiableSet(BANNED_ITEMS);
    }

    // ── Persistence ──────────────────────────────────────────────────────────────

    private static void load() {
        if (!FILE.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            Type setType = new TypeToken<HashSet<String>>() {}.getType();
            Set<String> loaded = GSON.fromJson(reader, setType);
            if (loaded != null) {
                // The set is cleared only after a non-null parse, so an empty file leaves the
                // current bans in place; a parse error leaves the set unchanged and moves the file
                // aside, so the next save does not overwrite it.
                BANNED_ITEMS.clear();
                BANNED_ITEMS.addAll(loaded);
            }
        } catch (Exception e) {
            File broken = new File(FILE.getPath() + ".broken");
            AntiCheatMod.LOGGER.error("[GrimForge] Gebannte Items konnten nicht geladen werden, Datei verschoben nach {}: ", broken.getPath(), e);
            FILE.renameTo(broken);
        }
    }

    private static void save() {
        try {
            // Parent folders are created on the first save, so a missing config directory does not
            // stop persistence.
            if (!FILE.getParentFile().exists()) FILE.getParentFile().mkdirs();
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
                // The whole set is rewritten in place on every change; a failure is only printed,
                // and the in-memory ban stays in effect.
                GSON.toJson(BANNED_ITEMS, writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Events ───────────────────────────────────────────────────────────────────

    /**
     * Prüft jeden Tick das Inventar jedes Spielers und löscht verbotene Items sofort.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase only, and only on the server side, so each player
        // is scanned a single time per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Kreativ-Spieler und Admins (Level 4) ignorieren
        if (player.m_7500_() || player.m_20310_(4)) return;

        boolean foundBanned = false;

        // Gehe durch das gesamte Inventar des Spielers
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (isBanned(stack)) {
                // The display name is read before the slot is cleared, because after that the slot
                // holds the empty stack.
                String name = stack.m_41786_().getString();
                player.m_150109_().m_6836_(i, ItemStack.f_41583_); // Entfernen
                player.m_213846_(Component.m_237113_("§c§l[ItemBlocker] §e" + name + " §cist auf diesem Server verboten und wurde aus deinem Inventar entfernt!"));
                foundBanned = true;
            }
        }

        // The sound plays once per tick no matter how many slots were cleared, while a chat
        // message is sent for each slot.
        if (foundBanned) {
            player.m_6330_(SoundEvents.f_12018_, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    /**
     * Verhindert das Nutzen von Items in der Hand und entfernt sie.
     */
    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_7500_() || player.m_20310_(4)) return;

        if (isBanned(event.getItemStack())) {
            // Cancelling stops the use action; shrinking the count to 0 then empties the stack the
            // player is holding.
            event.setCanceled(true);
            String name = event.getItemStack().m_41786_().getString();
            event.getItemStack().m_41764_(0); // Sicherheitshalber entfernen
            player.m_213846_(Component.m_237113_("§c§l[ItemBlocker] §e" + name + " §cist verboten und wurde entfernt!"));
            player.m_6330_(SoundEvents.f_12018_, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }
}
