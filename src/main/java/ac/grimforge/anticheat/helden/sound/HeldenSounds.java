/*
 * Registers one sound event, "helden" under the "grimforge" namespace, through a Forge deferred
 * register, so it is created during the registry events of a bus that register() has been given.
 */
package ac.grimforge.anticheat.helden.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class HeldenSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = 
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "grimforge");

    public static final RegistryObject<SoundEvent> HELDEN_DEATH = SOUNDS.register("helden", 
            () -> SoundEvent.m_262824_(new ResourceLocation("grimforge", "helden")));

    /**
     * Give this the mod event bus during setup; until the registry events on that bus have run,
     * HELDEN_DEATH has no value to resolve.
     */
    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
