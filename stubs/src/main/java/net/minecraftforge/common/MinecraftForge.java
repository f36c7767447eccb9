// Stand-in for Forge's MinecraftForge: only the members GrimForge calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game bus: ticks, players, entities, blocks, chat, commands. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
