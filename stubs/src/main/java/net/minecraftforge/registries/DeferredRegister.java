// Stand-in for Forge's DeferredRegister: only the members GrimForge calls.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Collects "modid:name" entries; they are created, in the order they were added, when the host posts
 * RegisterEvent on the bus given to register(IEventBus). Items and blocks then get their id (and so
 * join Item.BY_ID / Block.BY_ID); other objects (sounds, creative tabs) carry their own.
 */
public class DeferredRegister<T> {
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(String modid) { this.modid = modid; }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modid) {
        // The registry argument is ignored here; Forge adds the entries to that registry.
        return new DeferredRegister<>(modid);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String modid) {
        return new DeferredRegister<>(modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        RegistryObject<I> obj = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.put((RegistryObject<T>) obj, sup);
        return obj;
    }

    public void register(IEventBus bus) {
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, event -> createEntries());
    }

    private void createEntries() {
        if (registered) return;
        registered = true;
        entries.forEach((obj, sup) -> {
            T value = sup.get();
            ResourceLocation id = obj.id();
            if (value instanceof Item item) item.setId(id);
            if (value instanceof Block block) block.setId(id);
            obj.set(value);
        });
    }
}
