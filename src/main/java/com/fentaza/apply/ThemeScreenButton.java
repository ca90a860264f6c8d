package com.fentaza.apply;

import com.fentaza.gui.ThemeSettingsScreen;
import com.fentaza.theme.ThemeManager;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.client.event.ScreenEvent;

/**
 * Adds three small floating buttons to every recognized AE2 screen:
 * previous-theme, open-settings, next-theme. They go to the first candidate spot that fits
 * on-screen and doesn't collide, starting above the top-right of the GUI.
 *
 * <p><b>Collision avoidance:</b> each candidate spot is checked against the screen's widgets,
 * the AE2 panels reported by {@link AE2PanelAccess} and the menu's slots.</p>
 */
public final class ThemeScreenButton {
    private ThemeScreenButton() {}

    /** Button size in pixels. */
    private static final int BTN = 14;
    private static final int GAP = 2;

    /**
     * Weak keys let buttons of discarded screens be collected without explicit removal.
     */
    private static final Set<AbstractWidget> OWN_WIDGETS =
        Collections.newSetFromMap(new WeakHashMap<>());

    public static boolean isOwnWidget(Object widget) {
        return OWN_WIDGETS.contains(widget);
    }

    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!ThemeManager.get().isThemeButtonEnabled()) return;
        Screen screen = event.getScreen();
        if (!(screen instanceof AbstractContainerScreen<?> container)) return;
        // Drop any cached AE2 panel rects for this screen on (re)init.
        AE2PanelAccess.invalidate(container);
        if (!AE2ScreenDetector.isAE2Screen(screen)) return;

        // 14 × 3 + 2 × 2 = 46 px for the three buttons.
        final int totalW = BTN * 3 + GAP * 2;
        final int left   = container.getGuiLeft();
        final int top    = container.getGuiTop();
        final int w      = container.getXSize();
        final int h      = container.getYSize();
        int x, y;
        // Priority order: top-right outside > bottom-right outside > top-left outside >
        //                 right side > left side > top-right inside. Each candidate must (a)
        //                 fit on-screen and (b) not collide with any AE2 panel, widget or slot.
        //                 The last candidate is used when none fits.
        int[][] candidates = new int[][] {
            { left + w - totalW,       top - BTN - 4 },          // top-right outside
            { left + w - totalW,       top + h + 4 },             // bottom-right outside
            { left + 4,                top - BTN - 4 },           // top-left outside
            { left + w + 4,            top + h - BTN },           // right side, bottom
            { left - totalW - 4,       top + h - BTN },           // left side, bottom
            { left + w - totalW - 4,   top + 4 },                 // top-right inside
        };
        // If no candidate passes, the last one is used without any on-screen or collision check.
        x = candidates[candidates.length - 1][0];
        y = candidates[candidates.length - 1][1];
        int sw = screen.f_96543_, sh = screen.f_96544_;
        for (int[] c : candidates) {
            // Each candidate must keep a 2 px margin from every screen edge. With a screen width
            // of 427, x + 46 must be at most 425.
            if (c[0] < 2 || c[1] < 2) continue;
            if (c[0] + totalW > sw - 2) continue;
            if (c[1] + BTN > sh - 2) continue;
            // Only listeners present at this Post-init point are checked, so widgets added by
            // later handlers are not avoided.
            if (collides(event, container, c[0], c[1], totalW, BTN)) continue;
            x = c[0];
            y = c[1];
            break;
        }

        Button prev = makeButton(x,                    y, "<",
            "button.ae2guithemes.prev", () -> cycle(-1));
        Button open = makeButton(x + BTN + GAP,        y, "T",
            "button.ae2guithemes.open", () -> Minecraft.m_91087_().m_91152_(new ThemeSettingsScreen(screen)));
        Button next = makeButton(x + BTN * 2 + GAP * 2, y, ">",
            "button.ae2guithemes.next", () -> cycle(1));

        for (Button b : List.of(prev, open, next)) {
            // Registration lets renderThemedWidgets skip these buttons.
            OWN_WIDGETS.add(b);
            event.addListener(b);
        }
        if (Boolean.getBoolean("ae2guithemes.debug")) {
            ThemeManager.logger().info(
                "[ae2guithemes-debug] buttons for {} at x={} y={} (guiLeft={} guiTop={} {}x{} win={}x{}) panels={}",
                screen.getClass().getName(), x, y, left, top, w, h, screen.f_96543_, screen.f_96544_,
                AE2PanelAccess.compositeWidgetBounds(container).size());
        }
    }

    private static boolean collides(ScreenEvent.Init.Post event, AbstractContainerScreen<?> container,
                                    int x, int y, int w, int h) {
        // Widgets already on the screen.
        try {
            for (GuiEventListener listener : event.getListenersList()) {
                if (!(listener instanceof AbstractWidget widget)) continue;
                if (overlaps(x, y, w, h, widget.m_252754_(), widget.m_252907_(), widget.m_5711_(), widget.m_93694_()))
                    return true;
            }
        } catch (Exception ignored) {}
        // AE2 panels.
        try {
            for (int[] p : AE2PanelAccess.compositeWidgetBounds(container)) {
                if (overlaps(x, y, w, h, p[0], p[1], p[2], p[3])) return true;
            }
        } catch (Exception ignored) {}
        // Menu slots, including their 1px frame.
        try {
            int gl = container.getGuiLeft();
            int gt = container.getGuiTop();
            for (Slot slot : container.m_6262_().f_38839_) {
                // This matches the 18x18 frame the overlay draws around each slot.
                if (overlaps(x, y, w, h, gl + slot.f_40220_ - 1, gt + slot.f_40221_ - 1, 18, 18))
                    return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    private static boolean overlaps(int x, int y, int w, int h, int ox, int oy, int ow, int oh) {
        // The +1 on each side makes touching rects count as overlapping, so at least a 1 px gap is
        // needed. A button spanning x 100..146 collides with a widget at x 146 but not with one at
        // x 147.
        return x < ox + ow + 1 && ox < x + w + 1 && y < oy + oh + 1 && oy < y + h + 1;
    }

    private static Button makeButton(int x, int y, String label, String tooltipKey, Runnable action) {
        return Button.m_253074_(Component.m_237113_(label), b -> action.run())
            .m_252987_(x, y, BTN, BTN)
            .m_257505_(Tooltip.m_257550_(Component.m_237115_(tooltipKey)))
            .m_253136_();
    }

    private static void cycle(int dir) {
        ThemeManager mgr = ThemeManager.get();
        mgr.cycleTheme(dir);
        // The theme is saved after every step, not only when the screen closes.
        mgr.save();
        Minecraft mc = Minecraft.m_91087_();
        // With no player present, the change happens silently.
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(
                Component.m_237110_("message.ae2guithemes.theme_set", mgr.getActive().displayName), true);
        }
    }
}
