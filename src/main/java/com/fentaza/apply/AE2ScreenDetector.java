package com.fentaza.apply;

import com.fentaza.theme.ThemeManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * Identifies Applied Energistics 2 screens from their class package, cached
 * per class so only the first check of a screen does real reflection work.
 *
 * <p>A screen matches if its class (or a superclass/interface of it) lives in
 * an {@code appeng.*} package, its class name matches one of
 * {@link #DEFAULT_PREFIXES}, contains {@code .ae2.}, or matches one of the
 * extra screen packages from {@link ThemeManager#getExtraScreenPackages()}.
 * For container screens the same checks are also applied to the menu class.
 */
public final class AE2ScreenDetector {
    private AE2ScreenDetector() {}

    /**
     * The trailing dot limits each prefix to a package boundary, so "appeng." does not match a
     * package named "appengx".
     */
    private static final List<String> DEFAULT_PREFIXES = List.of(
        "appeng.",
        "com.glodblock.github.extendedae.",
        "net.pedroksl.advancedae.",
        "gripe._90.megacells.",
        "de.mari_023.ae2wtlib."
    );

    private static final Map<Class<?>, Boolean> SCREEN_CACHE = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Boolean> MENU_CACHE = new ConcurrentHashMap<>();

    public static boolean isAE2Screen(Screen screen) {
        if (screen == null) return false;
        Boolean cached = SCREEN_CACHE.get(screen.getClass());
        if (cached != null) return cached;
        boolean result = computeIsAE2Screen(screen);
        // The verdict is fixed for the class's lifetime. It is not recomputed if the extra
        // packages from ThemeManager change later.
        SCREEN_CACHE.put(screen.getClass(), result);
        return result;
    }

    private static boolean computeIsAE2Screen(Screen screen) {
        if (matchesPrefix(screen.getClass().getName()) || touchesAppEng(screen.getClass())) {
            return true;
        }
        if (!(screen instanceof AbstractContainerScreen<?> container)) {
            return false;
        }
        try {
            // For a screen class that fails its own checks, the menu of the first instance seen
            // decides the cached result.
            AbstractContainerMenu menu = container.m_6262_();
            if (menu == null) return false;
            // Menu results are cached separately because several screen classes can share one menu
            // class.
            Boolean cached = MENU_CACHE.get(menu.getClass());
            if (cached != null) return cached;
            boolean matched = matchesPrefix(menu.getClass().getName()) || touchesAppEng(menu.getClass());
            MENU_CACHE.put(menu.getClass(), matched);
            return matched;
        } catch (Exception e) {
            // A failure here still ends up cached as false for the screen class.
            return false;
        }
    }

    private static boolean matchesPrefix(String className) {
        for (String prefix : DEFAULT_PREFIXES) {
            if (className.startsWith(prefix)) return true;
        }
        // This matches an ae2 package segment at any depth, not only at the start of the name.
        if (className.contains(".ae2.")) return true;

        for (String prefix : extraPrefixes()) {
            // Empty entries are skipped because startsWith("") is true for every name.
            if (!prefix.isEmpty() && className.startsWith(prefix)) return true;
        }
        return false;
    }

    private static List<String> extraPrefixes() {
        try {
            return ThemeManager.get().getExtraScreenPackages();
        } catch (Exception e) {
            // Any failure in the theme manager means no extra packages, not a failed check.
            return List.of();
        }
    }

    /**
     * Whether the class, one of its superclasses, or any interface they
     * implement lives in an {@code appeng.*} package.
     */
    private static boolean touchesAppEng(Class<?> type) {
        try {
            // Each superclass's interfaces are checked recursively. Shared super-interfaces may be
            // visited more than once.
            for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
                if (current.getName().startsWith("appeng.")) return true;
                for (Class<?> i : current.getInterfaces()) {
                    if (interfaceTouchesAppEng(i)) return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean interfaceTouchesAppEng(Class<?> i) {
        try {
            if (i.getName().startsWith("appeng.")) return true;
            for (Class<?> parent : i.getInterfaces()) {
                if (interfaceTouchesAppEng(parent)) return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static int cacheSize() {
        // This counts cache entries, not distinct classes.
        return SCREEN_CACHE.size() + MENU_CACHE.size();
    }

    // --- geometry helpers ---------------------------------------------------

    /**
     * Absolute bounds of a container screen's GUI region: the screen's GUI
     * origin {@code (left, top)} plus its {@code (width, height)}.
     */
    public record GuiBounds(int left, int top, int width, int height) {
        /**
         * right and bottom are one past the region. For example, left 100 and width 176 give right
         * 276.
         */
        public int right() { return left + width; }
        public int bottom() { return top + height; }
    }

    public static GuiBounds guiBounds(AbstractContainerScreen<?> screen) {
        return new GuiBounds(screen.getGuiLeft(), screen.getGuiTop(), screen.getXSize(), screen.getYSize());
    }

    /** Absolute screen coordinates of a slot's top-left corner. */
    public static int slotScreenX(AbstractContainerScreen<?> screen, Slot slot) {
        return screen.getGuiLeft() + slot.f_40220_;
    }

    public static int slotScreenY(AbstractContainerScreen<?> screen, Slot slot) {
        return screen.getGuiTop() + slot.f_40221_;
    }
}
