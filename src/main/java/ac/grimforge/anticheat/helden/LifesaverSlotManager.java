/*
 * Tracks one amulet ItemStack per player, using a memory cache keyed by UUID that is backed by the
 * player's persistent NBT under NBT_KEY. getAmulet reads the cache first and falls back to NBT,
 * caching what it loads. setAmulet stores a copy in both places and syncs it to the owning client
 * through NetworkHandler. The Forge handlers carry the amulet across player clones, resend it on
 * login, drop the cache entry on logout and send it to players who start tracking the owner, but
 * only once register() has been called.
 */
package ac.grimforge.anticheat.helden;

import ac.grimforge.anticheat.network.NetworkHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class LifesaverSlotManager {

    public static final String NBT_KEY = "HeldenAmuletSlot";
    /**
     * Concurrent map keyed by player UUID. An entry is dropped at logout, so the next login (in
     * this world or another) reads the saved data again.
     */
    private static final Map<UUID, ItemStack> AMULET_SLOTS = new ConcurrentHashMap<>();

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new LifesaverSlotManager());
    }

    /**
     * A null player gives an empty stack. The cached object itself is returned, so changing it
     * alters the cache but not the saved NBT until setAmulet is called.
     */
    public static ItemStack getAmulet(Player player) {
        if (player == null) return ItemStack.f_41583_;

        ItemStack stack = AMULET_SLOTS.get(player.m_20148_());
        // A cached empty stack counts as a miss, so the NBT is checked again.
        if (stack != null && !stack.m_41619_()) return stack;

        CompoundTag data = player.getPersistentData();
        if (data.m_128441_(NBT_KEY)) {
            ItemStack loaded = ItemStack.m_41712_(data.m_128469_(NBT_KEY));
            AMULET_SLOTS.put(player.m_20148_(), loaded);
            return loaded;
        }

        return ItemStack.f_41583_;
    }

    /**
     * A null stack is stored as empty. The copy means later changes to the caller's stack do not
     * reach the slot.
     */
    public static void setAmulet(Player player, ItemStack stack) {
        if (player == null) return;

        ItemStack saveStack = stack != null ? stack.m_41777_() : ItemStack.f_41583_;

        AMULET_SLOTS.put(player.m_20148_(), saveStack);

        CompoundTag data = player.getPersistentData();
        // An empty amulet removes the NBT key instead of writing an empty tag, so getAmulet then
        // finds nothing to load.
        if (saveStack.m_41619_()) {
            data.m_128473_(NBT_KEY);
        } else {
            CompoundTag tag = new CompoundTag();
            saveStack.m_41739_(tag);
            data.m_128365_(NBT_KEY, tag);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            NetworkHandler.sendAmuletSync(serverPlayer, saveStack);
        }
    }

    public static boolean hasActiveLifesaver(Player player) {
        ItemStack amulet = getAmulet(player);
        return !amulet.m_41619_() && amulet.m_41720_() instanceof LifeSaverItem;
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        ItemStack amulet = getAmulet(event.getOriginal());
        if (!amulet.m_41619_()) {
            setAmulet(event.getEntity(), amulet);
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ItemStack amulet = getAmulet(player);
            // The stack is sent even when empty, so the client also receives the empty state.
            NetworkHandler.sendAmuletSync(player, amulet);
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the cache entry is removed; the NBT stays with the player and is read again on the
        // next getAmulet.
        AMULET_SLOTS.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event) {
        // Both the tracked entity and the watcher must be ServerPlayers; the watcher is told the
        // target's amulet, keyed by the target's UUID.
        if (event.getTarget() instanceof ServerPlayer targetPlayer
                && event.getEntity() instanceof ServerPlayer tracker) {
            ItemStack amulet = getAmulet(targetPlayer);
            NetworkHandler.sendAmuletSyncTo(tracker, targetPlayer.m_20148_(), amulet);
        }
    }
}
