// Stand-in for Forge (not served here): the event bus.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** Registers the object's @SubscribeEvent methods, each for the event type it takes. */
    void register(Object target);

    void unregister(Object target);

    boolean post(Event event);
}
