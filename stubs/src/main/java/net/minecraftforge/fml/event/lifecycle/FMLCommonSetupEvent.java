// Stand-in for Forge's FMLCommonSetupEvent: only the members GrimForge calls.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted by the host on the mod bus after the RegisterEvent. */
public class FMLCommonSetupEvent extends Event {
}
