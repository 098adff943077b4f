// Stand-in for net.minecraftforge.eventbus.api.IEventBus (Forge), not the real code.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** An event bus: listeners by event type, called in priority order. */
public interface IEventBus {
    /** Registers the static {@code @SubscribeEvent} methods of a class, or the instance methods of an object. */
    void register(Object target);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener);

    /** Posts the event; true when it ended canceled. */
    boolean post(Event event);
}
