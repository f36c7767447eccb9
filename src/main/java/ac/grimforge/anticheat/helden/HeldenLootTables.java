package ac.grimforge.anticheat.helden;

import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Fügt den Vanilla-Kisten-Loottables (minecraft:chests/...) einen seltenen Lifesaver-Pool hinzu.
 */
public class HeldenLootTables {

    /** Chance that a chest rolls the Lifesaver pool. */
    private static final float LIFESAVER_CHANCE = 0.02F;

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new HeldenLootTables());
    }

    @SubscribeEvent
    public void onLootTableLoad(LootTableLoadEvent event) {
        if (!event.getName().m_135827_().equals("minecraft") || !event.getName().m_135815_().startsWith("chests/")) return;

        event.getTable().addPool(LootPool.m_79043_()
                .name("grimforge_lifesaver")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(LIFESAVER_CHANCE))
                .m_79076_(LootItem.m_79579_(HeldenModItems.LIFESAVER.get()))
                .m_79082_());
    }
}
