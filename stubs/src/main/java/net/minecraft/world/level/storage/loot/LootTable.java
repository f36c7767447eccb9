// Stand-in for Minecraft's LootTable: only the members GrimForge calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

/** A loot table is its list of pools. */
public class LootTable {
    /**
     * addPool takes a second pool of the same name, unlike Forge, which throws.
     */
    public final List<LootPool> pools = new ArrayList<>();

    /** Forge's addPool. */
    public void addPool(LootPool pool) { pools.add(pool); }
}
