// Stand-in for Forge (not served here): the game's event bus, calling each registered
// @SubscribeEvent method whose parameter type the posted event is.
package net.minecraftforge.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new IEventBus() {
        private final List<Object> targets = new CopyOnWriteArrayList<>();

        @Override
        public void register(Object target) {
            targets.add(target);
        }

        @Override
        public void unregister(Object target) {
            targets.remove(target);
        }

        @Override
        public boolean post(Event event) {
            for (Object target : targets) {
                for (Method method : target.getClass().getMethods()) {
                    // Handlers are matched at post time and run with no priorities.
                    if (!method.isAnnotationPresent(SubscribeEvent.class)
                            || !method.getParameterTypes()[0].isInstance(event)) continue;
                    try {
                        method.invoke(target, event);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            // Always false, so no event reads as cancelled; Forge returns true when a cancellable
            // event was cancelled.
            return false;
        }
    };
}
