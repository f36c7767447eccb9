// Stand-in for Minecraft's LootItemRandomChanceCondition: only the members GrimForge calls.
package net.minecraft.world.level.storage.loot.predicates;

/** Passes with the given probability. */
public class LootItemRandomChanceCondition {
    public final float probability;

    private LootItemRandomChanceCondition(float probability) { this.probability = probability; }

    /** randomChance */
    public static LootItemRandomChanceCondition m_81927_(float probability) { return new LootItemRandomChanceCondition(probability); }
}
