/*
 * Keeps one amulet stack per player UUID for client rendering; the inventory slot and the player
 * layer both read from it. It uses a concurrent map, so reads and writes from different threads do
 * not need extra locking.
 */
package ac.grimforge.anticheat.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.ItemStack;

public class ClientAmuletStore {
    private static final Map<UUID, ItemStack> CLIENT_AMULETS = new ConcurrentHashMap<>();

    public static void setClientAmulet(UUID playerUuid, ItemStack stack) {
        // A null stack or one reporting m_41619_ removes the entry, so such stacks are never
        // stored and lookups return f_41583_ for them.
        if (stack == null || stack.m_41619_()) {
            CLIENT_AMULETS.remove(playerUuid);
        } else {
            CLIENT_AMULETS.put(playerUuid, stack);
        }
    }

    public static ItemStack getClientAmulet(UUID playerUuid) {
        // ConcurrentHashMap rejects null keys, so a null UUID is answered here before the lookup.
        if (playerUuid == null) return ItemStack.f_41583_;
        return CLIENT_AMULETS.getOrDefault(playerUuid, ItemStack.f_41583_);
    }
}
