/*
 * Declares the mod's items and one creative tab under the "grimforge" namespace through two
 * DeferredRegisters, holding each entry as a RegistryObject whose supplier runs only at
 * registration. register(IEventBus) must be called with the mod event bus so that the suppliers
 * run and get() can resolve; calling get() before that fails. addCreativeTabContents also places
 * the items into existing vanilla tabs.
 */
package ac.grimforge.anticheat.helden;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class HeldenModItems {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "grimforge");

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "grimforge");

    /**
     * Other classes use this entry: the hero zombie's death listener drops it, and
     * LifesaverSlotManager treats a LifeSaverItem in the amulet slot as active.
     */
    public static final RegistryObject<Item> LIFESAVER =
            ITEMS.register("lifesaver", () -> new LifeSaverItem());

    /**
     * Anonymous Item that only overrides the display name; it has no use behaviour of its own.
     */
    public static final RegistryObject<Item> BROKEN_LIFESAVER =
            ITEMS.register("broken_lifesaver", () -> new Item(new Item.Properties()
                    .m_41487_(16)
                    .m_41497_(Rarity.UNCOMMON)) {
                @Override
                public Component m_7626_(ItemStack stack) {
                    return Component.m_237113_("Broken Lifesaver");
                }
            });

    public static final RegistryObject<Item> EVENT_COMPASS =
            ITEMS.register("event_compass", () -> new EventCompassItem());

    public static final RegistryObject<Item> CUSTOM_ZOMBIE_SPAWN_EGG =
            ITEMS.register("custom_zombie_spawn_egg", () -> new CustomZombieSpawnEggItem());

    /**
     * The icon and contents suppliers call get() only when the tab is built, after the items have
     * been registered.
     */
    public static final RegistryObject<CreativeModeTab> HERO_TAB =
            CREATIVE_MODE_TABS.register("hero_attack_tab", () ->
                    CreativeModeTab.builder()
                            .m_257941_(Component.m_237113_("§6§lHero Attack"))
                            .m_257737_(() -> new ItemStack(LIFESAVER.get()))
                            .m_257501_((params, output) -> {
                                output.m_246326_(LIFESAVER.get());
                                output.m_246326_(BROKEN_LIFESAVER.get());
                                output.m_246326_(EVENT_COMPASS.get());
                                output.m_246326_(CUSTOM_ZOMBIE_SPAWN_EGG.get());
                            })
                            .m_257652_());

    /**
     * The listener is added to the same bus that is passed in, so that bus must be the one that
     * fires BuildCreativeModeTabContentsEvent.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
        CREATIVE_MODE_TABS.register(eventBus);

        eventBus.addListener(HeldenModItems::addCreativeTabContents);
    }

    /**
     * Each tab check is a separate if, so an item can appear in several tabs; the egg is added
     * both here and in the mod's own tab.
     */
    private static void addCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256731_) {
            event.m_246326_(CUSTOM_ZOMBIE_SPAWN_EGG.get());
        }
        if (event.getTabKey() == CreativeModeTabs.f_256797_) {
            event.m_246326_(LIFESAVER.get());
            event.m_246326_(BROKEN_LIFESAVER.get());
        }
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.m_246326_(EVENT_COMPASS.get());
        }
        if (event.getTabKey() == CreativeModeTabs.f_256837_) {
            event.m_246326_(CUSTOM_ZOMBIE_SPAWN_EGG.get());
            event.m_246326_(LIFESAVER.get());
        }
    }
}
