/*
 * Collects the absolute rectangles of visible composite widgets on a container screen by
 * reflection. compositeWidgetBounds serves a per-screen result for up to 20 ms; otherwise
 * computeCompositeWidgetBounds runs. That method gets the screen's container through
 * widgetsContainer, then reads its compositeWidgets map and queries each widget through findMethod
 * lookups memoized per widget class. The compositeWidgets field is resolved once, from the first
 * container class seen, and reused for every later screen. invalidate makes the next call
 * recompute.
 */
package com.fentaza.apply;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

/**
 * Reflectively reads the bounds of AE2's composite widgets, found in the
 * {@code compositeWidgets} map of a screen's {@code widgets} container.
 *
 * <p>A widget that reports a zero size gets its no-arg
 * {@code updateBeforeRender()} hook invoked, if it has one, before its
 * bounds are read again. Lookups of fields and methods are cached per class,
 * and missing ones are remembered.
 */
public final class AE2PanelAccess {
    private AE2PanelAccess() {}

    /**
     * Positive and negative caches keyed by screen class, so each class searches its hierarchy for
     * the widgets field at most once.
     */
    private static final Map<Class<?>, Field> WIDGETS_FIELD = new ConcurrentHashMap<>();
    private static final Set<Class<?>> NO_WIDGETS_FIELD = ConcurrentHashMap.newKeySet();

    /**
     * ConcurrentHashMap.computeIfAbsent stores nothing when the lookup returns null, so a class
     * lacking isVisible or updateBeforeRender repeats that search on each recompute.
     */
    private static final Map<Class<?>, Method> BOUNDS_METHOD = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> VISIBLE_METHOD = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> UPDATE_METHOD = new ConcurrentHashMap<>();
    /**
     * Widget classes without getBounds, skipped before any other lookup.
     */
    private static final Set<Class<?>> NO_BOUNDS = ConcurrentHashMap.newKeySet();

    private static volatile Field compositeWidgetsField;
    /**
     * Once set, this flag is never cleared, so every later computation returns an empty list.
     */
    private static volatile boolean compositeFieldMissing;

    /**
     * 20,000,000 ns is 20 ms.
     */
    private static final long CACHE_TTL_NANOS = 20_000_000L;
    private record CachedBounds(List<int[]> bounds, long atNanos) {}
    /**
     * Weak keys let closed screens be collected; the synchronized wrapper is needed because
     * WeakHashMap itself is not thread-safe.
     */
    private static final Map<AbstractContainerScreen<?>, CachedBounds> BOUNDS_CACHE =
        Collections.synchronizedMap(new WeakHashMap<>());

    /** Drops the cached bounds for {@code screen}. */
    public static void invalidate(AbstractContainerScreen<?> screen) {
        BOUNDS_CACHE.remove(screen);
    }

    /**
     * Absolute coordinates {@code [x, y, w, h]} of every visible composite
     * widget registered on {@code screen}, refreshed at most every ~20 ms.
     */
    public static List<int[]> compositeWidgetBounds(AbstractContainerScreen<?> screen) {
        CachedBounds cached = BOUNDS_CACHE.get(screen);
        long now = System.nanoTime();
        // Example: bounds cached at time t are returned as the same list object at t+15 ms and
        // recomputed at t+25 ms.
        if (cached != null && (now - cached.atNanos()) < CACHE_TTL_NANOS) {
            return cached.bounds();
        }
        List<int[]> out = computeCompositeWidgetBounds(screen);
        // Empty results are cached too, so a failed lookup is not retried until the entry expires.
        BOUNDS_CACHE.put(screen, new CachedBounds(out, now));
        return out;
    }

    private static List<int[]> computeCompositeWidgetBounds(AbstractContainerScreen<?> screen) {
        List<int[]> out = new ArrayList<>();
        try {
            Object container = widgetsContainer(screen);
            if (container == null) return out;

            Field cf = compositeWidgetsField;
            if (cf == null) {
                if (compositeFieldMissing) return out;
                cf = findField(container.getClass(), "compositeWidgets");
                if (cf == null) {
                    compositeFieldMissing = true;
                    return out;
                }
                cf.setAccessible(true);
                compositeWidgetsField = cf;
            }

            Object mapObj = cf.get(container);
            // A null or non-Map field value also ends here with an empty list.
            if (!(mapObj instanceof Map<?, ?> map)) return out;

            int gl = screen.getGuiLeft();
            int gt = screen.getGuiTop();
            for (Object widget : map.values()) {
                if (widget == null) continue;
                Class<?> type = widget.getClass();
                if (NO_BOUNDS.contains(type)) continue;

                Method visible = VISIBLE_METHOD.computeIfAbsent(type, c -> findMethod(c, "isVisible"));
                // Only an explicit Boolean.FALSE hides a widget; a null result or a missing
                // isVisible counts as visible.
                if (visible != null && Boolean.FALSE.equals(visible.invoke(widget))) continue;

                Method bounds = BOUNDS_METHOD.computeIfAbsent(type, c -> findMethod(c, "getBounds"));
                if (bounds == null) {
                    NO_BOUNDS.add(type);
                    continue;
                }
                Object rect = bounds.invoke(widget);
                // The update hook runs only when both m_110090_() and m_110091_() are zero or
                // negative; if just one of them is, the widget is dropped at the next check
                // without an update.
                if (rect instanceof Rect2i empty && empty.m_110090_() <= 0 && empty.m_110091_() <= 0) {
                    Method update = UPDATE_METHOD.computeIfAbsent(type, c -> findMethod(c, "updateBeforeRender"));
                    if (update != null) {
                        update.invoke(widget);
                        rect = bounds.invoke(widget);
                    }
                }
                if (!(rect instanceof Rect2i r) || r.m_110090_() <= 0 || r.m_110091_() <= 0) continue;

                // Bounds are relative to the GUI origin: with gl 100 and r.m_110085_() 10, x
                // becomes 110.
                out.add(new int[] {gl + r.m_110085_(), gt + r.m_110086_(), r.m_110090_(), r.m_110091_()});
            }
        } catch (Exception ignored) {
            // Reflection failures leave whatever bounds were collected so far.
        }
        return out;
    }

    /**
     * Returns null when the screen's class hierarchy has no widgets field; failures from Field.get
     * propagate to the caller's catch.
     */
    private static Object widgetsContainer(AbstractContainerScreen<?> screen) throws Exception {
        Class<?> type = screen.getClass();
        Field field = WIDGETS_FIELD.get(type);
        if (field == null) {
            if (NO_WIDGETS_FIELD.contains(type)) return null;
            field = findField(type, "widgets");
            if (field == null) {
                NO_WIDGETS_FIELD.add(type);
                return null;
            }
            field.setAccessible(true);
            WIDGETS_FIELD.put(type, field);
        }
        return field.get(screen);
    }

    private static Field findField(Class<?> start, String name) {
        // Stops before Object and returns the nearest declaration, so a subclass field of the same
        // name hides its parent's.
        for (Class<?> c = start; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /** Walks superclasses, then the interfaces directly implemented by {@code start}. */
    private static Method findMethod(Class<?> start, String name) {
        // Only no-arg methods match, and each one found is made accessible before it is cached by
        // the caller.
        for (Class<?> c = start; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        for (Class<?> iface : start.getInterfaces()) {
            try {
                Method m = iface.getMethod(name);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }
}
