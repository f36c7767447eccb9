// Stand-in for Forge's RegisterEvent: only the members GrimForge calls.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/**
 * Posted once by the host on the mod bus, after the mod is constructed and before FMLCommonSetupEvent:
 * every DeferredRegister attached to the bus then creates its entries.
 */
public class RegisterEvent extends Event {
}
