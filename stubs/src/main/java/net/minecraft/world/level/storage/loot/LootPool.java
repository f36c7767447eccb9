// Stand-in for Minecraft's LootPool: only the members GrimForge calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

/** A named pool: how many rolls, under which conditions, of which entries. */
public class LootPool {
    public final String name;
    public final ConstantValue rolls;
    public final List<LootItemRandomChanceCondition> conditions;
    public final List<LootItem> entries;

    private LootPool(Builder builder) {
        this.name = builder.name;
        this.rolls = builder.rolls;
        this.conditions = List.copyOf(builder.conditions);
        this.entries = List.copyOf(builder.entries);
    }

    /** lootPool() */
    public static Builder m_79043_() { return new Builder(); }

    public static class Builder {
        private String name;
        /**
         * Rolls set to null are kept and built into the pool here, unlike vanilla, whose build
         * throws when rolls are null.
         */
        private ConstantValue rolls = ConstantValue.m_165692_(1.0F);
        private final List<LootItemRandomChanceCondition> conditions = new ArrayList<>();
        private final List<LootItem> entries = new ArrayList<>();

        /** Forge's name(String). */
        public Builder name(String name) { this.name = name; return this; }

        /** setRolls */
        public Builder m_165133_(ConstantValue rolls) { this.rolls = rolls; return this; }

        /** when */
        public Builder m_79080_(LootItemRandomChanceCondition condition) { conditions.add(condition); return this; }

        /** add */
        public Builder m_79076_(LootItem entry) { entries.add(entry); return this; }

        /** build */
        public LootPool m_79082_() { return new LootPool(this); }
    }
}
