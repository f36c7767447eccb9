// Stand-in for the Gravestone mod's Death: only the members GrimForge calls.
package de.maxhenkel.gravestone.corelib.death;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/** One player death: who died, where the grave is, and the items it holds. */
public class Death {
    private final UUID playerUuid;
    private final String playerName;
    private final BlockPos pos;
    private final List<ItemStack> items;

    public Death(UUID playerUuid, String playerName, BlockPos pos, List<ItemStack> items) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.pos = pos;
        this.items = items;
    }

    public UUID getPlayerUUID() { return playerUuid; }

    public String getPlayerName() { return playerName; }

    public BlockPos getBlockPos() { return pos; }

    public List<ItemStack> getItems() { return items; }
}
