// Stand-in for Forge's IEventBus: only the members GrimForge calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An object registers its instance @SubscribeEvent methods, a Class its static ones. */
    void register(Object target);

    /** Adds a method reference or lambda at NORMAL priority; its event type is found from the consumer. */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Calls the listeners of the event's type; returns whether the event ended up cancelled. */
    boolean post(Event event);
}
