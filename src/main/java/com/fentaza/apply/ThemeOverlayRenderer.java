package com.fentaza.apply;

import com.fentaza.theme.Theme;
import com.fentaza.theme.ThemeColors;
import com.fentaza.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.inventory.Slot;

import org.joml.Matrix4f;

/**
 * Draws the themed overlay on top of an AE2 screen.
 *
 * <p>For every AE2 screen the render order is:
 * <ol>
 *   <li>{@link AE2ScreenDetector#guiBounds} and {@link #overlayAreas} to recover the panel bounds.</li>
 *   <li>A translucent fill over the main window and a solid themed fill over every extra panel.</li>
 *   <li>Panel outlines, the window border and accent stripes.</li>
 *   <li>Themed widgets and a themed box around every slot, with a lighter tint inside occupied slots.</li>
 *   <li>A highlight border + thin fill around the slot the cursor is hovering over.</li>
 * </ol></p>
 */
public final class ThemeOverlayRenderer {

    /**
     * Slots whose top-left lies more than 48 px outside the window bounds get no hover highlight
     * (see nearGui).
     */
    private static final int HOVER_MARGIN = 48;

    // Rate-limited diagnostics (only when -Dae2guithemes.debug=true). Pose warnings are logged
    // once per phase and screen class.
    private static volatile long lastDebugMs = 0;
    /**
     * Separate timestamps keep the 5 s widget log and the 3 s screen log from throttling each
     * other.
     */
    private static volatile long lastWidgetDebugMs = 0;
    private static final Set<String> POSE_LOGGED =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    private ThemeOverlayRenderer() {}

    private static boolean debug() {
        return Boolean.getBoolean("ae2guithemes.debug");
    }

    /**
     * If the current pose is not the identity in x/y, pushes a pose and resets it to identity so
     * drawing happens in absolute screen coordinates. Returns whether a pose was pushed; pass the
     * result to {@link #endAbsolute}. In debug mode the offending matrix is logged once per
     * phase and screen class.
     */
    private static boolean beginAbsolute(GuiGraphics gfx, String phase, String screenClass) {
        Matrix4f mat = gfx.m_280168_().m_85850_().m_252922_();
        // JOML access: m<column><row>.
        float m00 = mat.m00(), m01 = mat.m01(), m10 = mat.m10(), m11 = mat.m11(),
              m30 = mat.m30(), m31 = mat.m31();
        // Exact float comparison is intended: any scale or translation in x/y, however small,
        // counts as not clean and triggers the reset. The z row and column are not checked.
        boolean clean = m00==1f && m01==0f && m10==0f && m11==1f && m30==0f && m31==0f;
        // Set.add returns false on a repeat, which is what limits each warning to once. Because of
        // the short-circuit, the set stays empty outside debug mode.
        if (debug() && !clean && POSE_LOGGED.add(phase + "|" + screenClass)) {
            ThemeManager.logger().info(
                "[ae2guithemes-debug] pose {} screen={} matrix=[[{},{},{}],[{},{},{}]] (neutralized)",
                phase, screenClass, m00, m10, m30, m01, m11, m31);
        }
        // The push has to come before the reset so the pop in endAbsolute restores the screen's
        // own pose. Callers must always pair this with endAbsolute in a finally block.
        if (!clean) {
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_166856_();
            return true;
        }
        return false;
    }

    private static void endAbsolute(GuiGraphics gfx, boolean pushed) {
        if (pushed) {
            // A failing pop is swallowed so it cannot replace an exception already leaving the
            // caller's try block.
            try { gfx.m_280168_().m_85849_(); } catch (Exception ignored) {}
        }
    }

    /** Flat-color quad fill using the GUI overlay render type. */
    private static void overlayFill(GuiGraphics gfx, int x0, int y0, int x1, int y1, int color) {
        gfx.m_285978_(RenderType.m_286086_(), x0, y0, x1, y1, color, color, 0);
    }

    // 1px outline built from four fills.
    private static void overlayOutline(GuiGraphics gfx, int x0, int y0, int x1, int y1, int color) {
        // Top and bottom edges span the full width, and the side edges run only from y0+1 to y1-1,
        // so translucent corners are not painted twice. For x0=10, y0=10, x1=20, y1=20 the sides
        // cover y 11..19.
        overlayFill(gfx, x0,     y0,     x1,     y0 + 1, color);
        overlayFill(gfx, x0,     y1 - 1, x1,     y1,     color);
        overlayFill(gfx, x0,     y0 + 1, x0 + 1, y1 - 1, color);
        overlayFill(gfx, x1 - 1, y0 + 1, x1,     y1 - 1, color);
    }

    // Widget overlay: redraw the screen's widgets inside the overlay areas tinted with the theme's
    // button colors; edit boxes get a flat slot-colored fill instead. Our own buttons and
    // widgets larger than half the window are skipped.
    private static void renderThemedWidgets(GuiGraphics gfx, AbstractContainerScreen<?> screen,
                                            List<IRect> areas, AE2ScreenDetector.GuiBounds bounds,
                                            Theme theme, float strength, int mouseX, int mouseY) {
        int buttonRgb = theme.button;
        int hoverRgb  = theme.buttonHover;
        int fieldTint = ThemeColors.withAlpha(theme.slot, Math.round(0.6f * strength * 255f));
        // Math.max keeps the half-window limit from being zero when the bounds multiply out to
        // zero.
        int windowArea = Math.max(1, bounds.width() * bounds.height());

        // Any exception ends the whole widget pass silently, and widgets already drawn stay drawn.
        try {
            for (GuiEventListener child : screen.m_6702_()) {
                if (!(child instanceof AbstractWidget widget)) continue;
                if (ThemeScreenButton.isOwnWidget(widget)) continue;
                if (!widget.f_93624_) continue;
                int x = widget.m_252754_();
                int y = widget.m_252907_();
                int w = widget.m_5711_();
                int h = widget.m_93694_();
                if (w <= 0 || h <= 0) continue;
                // Area is computed in long so large widget sizes cannot overflow. For a 176x222
                // window the limit is 39072 / 2 = 19536 px².
                if ((long) w * h > windowArea / 2) continue;
                if (!intersectsAnyArea(areas, x, y, w, h)) continue;

                if (widget instanceof EditBox) {
                    gfx.m_280509_(x, y, x + w, y + h, fieldTint);
                    continue;
                }

                int rgb = widget.m_274382_() ? hoverRgb : buttonRgb;
                // For rgb 0xFF8000 this gives r = 1.0, g ≈ 0.502 and b = 0, with alpha forced to
                // 1.
                float r = ((rgb >> 16) & 0xff) / 255f;
                float g = ((rgb >> 8) & 0xff) / 255f;
                float b = (rgb & 0xff) / 255f;
                gfx.m_280246_(r, g, b, 1f);
                try {
                    widget.m_88315_(gfx, mouseX, mouseY, 0f);
                } finally {
                    // The color override is reset in finally so a widget that throws doesn't tint
                    // everything drawn after it.
                    gfx.m_280246_(1f, 1f, 1f, 1f);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing when the overlay is disabled, strength is negligible or the bounds are empty.
     * The pose is neutralized only after these checks, so the early returns need no pop.
     */
    public static void renderBackground(AbstractContainerScreen<?> screen, GuiGraphics gfx) {
        ThemeManager mgr = ThemeManager.get();
        if (!mgr.isOverlayEnabled()) return;
        Theme theme = mgr.getActive();
        float strength = ThemeColors.clamp01(theme.overlayStrength);
        // Clamped strength at or below 0.001 rounds every scaled alpha to 0 (0.9 × 0.001 × 255 ≈
        // 0.23). The window border and stripes below use unscaled alphas, so this early return is
        // the only thing keeping them off.
        if (strength <= 0.001f) {
            return;
        }

        AE2ScreenDetector.GuiBounds bounds = AE2ScreenDetector.guiBounds(screen);
        if (bounds.width() <= 0 || bounds.height() <= 0) return;

        boolean posed = beginAbsolute(gfx, "background", screen.getClass().getName());
        try {
            // Both alphas scale with the overlay strength.
            int bgAlpha    = Math.round(ThemeColors.clamp01(theme.backgroundAlpha) * strength * 255f);
            // At strength 1 this is 140, and at strength 0.5 it is round(70.125) = 70.
            int panelAlpha = Math.round(0.55f * strength * 255f);
            List<IRect> areas = overlayAreas(screen, bounds);

            // Pass 1: translucent tint over the main window, solid fill over every other panel.
            for (IRect area : areas) {
                // Matching needs exact coordinates, so a padded panel rect counts as the window
                // only if it coincides with it exactly.
                if (isWindowArea(area, bounds)) {
                    gfx.m_280509_(area.x0(), area.y0(), area.x1(), area.y1(),
                             ThemeColors.withAlpha(theme.background, bgAlpha));
                } else {
                    // Extra panels are drawn as opaque themed panels rather than translucent tints.
                    overlayFill(gfx, area.x0(), area.y0(), area.x1(), area.y1(),
                                ThemeColors.withAlpha(theme.panel, 0xFF));
                }
            }
            // Pass 2: inner panel tint in the window center.
            gfx.m_280509_(bounds.left()+4, bounds.top()+4, bounds.right()-4, bounds.bottom()-4,
                     ThemeColors.withAlpha(theme.panel, panelAlpha));

            // Pass 3: themed outline on every extra panel.
            int panelEdge = ThemeColors.withAlpha(theme.border, Math.round(0.9f * strength * 255f));
            try {
                for (IRect area : areas) {
                    if (isWindowArea(area, bounds)) continue;  // window outline is drawn below
                    // Inset by 3 into the 4 px padding, so the outline runs 1 px outside the
                    // panel's reported edge.
                    overlayOutline(gfx, area.x0()+3, area.y0()+3, area.x1()-3, area.y1()-3, panelEdge);
                }
            } catch (Exception ignored) {}
            // Pass 4: window outline + accent stripes.
            int l = bounds.left(), t = bounds.top(), r = bounds.right(), b = bounds.bottom();
            // The window border uses theme.border's own alpha and is not scaled by strength. The
            // side fills span the full height, so they overlap the corners.
            overlayFill(gfx, l, t, r, t + 1, theme.border);
            overlayFill(gfx, l, b - 1, r, b, theme.border);
            overlayFill(gfx, l, t, l + 1, b, theme.border);
            overlayFill(gfx, r - 1, t, r, b, theme.border);
            // The stripe alpha is fixed at round(0.80 × 255) = 204 and does not depend on
            // strength.
            int stripeColor = ThemeColors.withAlpha(theme.primary, Math.round(0.80f * 255f));
            overlayFill(gfx, l + 1, t + 1, r - 1, t + 2, stripeColor);        // top stripe
            overlayFill(gfx, l + 1, b - 2, r - 1, b - 1, stripeColor);        // bottom stripe
            overlayFill(gfx, l + 1, t + 1, l + 2, b - 1, stripeColor);        // left stripe
            overlayFill(gfx, r - 2, t + 1, r - 1, b - 1, stripeColor);        // right stripe

            // Widgets drawn here get mouse 0,0. renderForeground draws them again with the real
            // cursor position.
            renderThemedWidgets(gfx, screen, areas, bounds, theme, strength, 0, 0);

            // Pass 5: themed slot boxes — fill + hairline border.
            int slotAlpha = Math.round(0.85f * strength * 255f);
            int slotBg    = ThemeColors.withAlpha(theme.slot, slotAlpha);
            int slotEdge  = ThemeColors.withAlpha(theme.border, Math.round(0.5f * strength * 255f));
            try {
                for (Slot slot : screen.m_6262_().f_38839_) {
                    int x = AE2ScreenDetector.slotScreenX(screen, slot);
                    int y = AE2ScreenDetector.slotScreenY(screen, slot);
                    // Only the slot's top-left corner is tested, so a slot partly outside every
                    // area still gets a box.
                    if (!inAnyArea(areas, x, y)) continue;
                    // The 18x18 box is the 16 px slot plus a 1 px frame. A slot at 8,18 gets a box
                    // spanning x 7..25 and y 17..35.
                    gfx.m_280509_(x - 1, y - 1, x + 17, y + 17, slotBg);
                    gfx.m_280637_(x - 1, y - 1, 18, 18, slotEdge);
                }
            } catch (Exception ignored) {}
        } finally {
            endAbsolute(gfx, posed);
        }
    }

    /** A rectangle in screen coordinates. */
    private record IRect(int x0, int y0, int x1, int y1) {}

    /**
     * Collect the overlay regions: the main window plus every plausible AE2 panel reported by
     * {@link AE2PanelAccess}. Each panel rect is padded by 4 px to cover its border chrome.
     */
    private static List<IRect> overlayAreas(AbstractContainerScreen<?> screen,
                                            AE2ScreenDetector.GuiBounds bounds) {
        // The window rect is always entry 0 and is the only entry that isWindowArea is meant to
        // match.
        List<IRect> areas = new ArrayList<>();
        areas.add(new IRect(bounds.left(), bounds.top(), bounds.right(), bounds.bottom()));

        try {
            for (int[] p : AE2PanelAccess.compositeWidgetBounds(screen)) {
                int x0 = p[0];
                int y0 = p[1];
                int pw = p[2];
                int ph = p[3];
                if (pw <= 0 || ph <= 0) continue;
                // Reject implausible sizes.
                if (pw > 512 || ph > 512) continue;
                // Narrow rects are kept only when they are tall. A 10x300 strip passes, but a
                // 10x100 strip is dropped.
                if (pw < 16 && ph < 256) continue;
                int x1 = x0 + pw;
                int y1 = y0 + ph;
                // Skip rects lying more than 160 px beyond the main window.
                if (x0 < bounds.left() - 160 || x1 > bounds.right() + 160
                    || y0 < bounds.top() - 160 || y1 > bounds.bottom() + 160) continue;
                // The 4 px padding here is what makes the 3 px outline inset in renderBackground
                // land 1 px outside the reported panel rect.
                areas.add(new IRect(x0 - 4, y0 - 4, x1 + 4, y1 + 4));
            }
        } catch (Exception ignored) {}
        return areas;
    }

    /** Diagnostic summary of the panel rects. */
    private static String describePanels(AbstractContainerScreen<?> screen) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int[] p : AE2PanelAccess.compositeWidgetBounds(screen)) {
                // Appending stops once the builder reaches 300 characters, and the last entry may
                // run past that.
                if (sb.length() < 300) sb.append('[').append(p[0]).append(',').append(p[1])
                    .append(' ').append(p[2]).append('x').append(p[3]).append(']');
            }
        } catch (Exception ignored) {}
        return sb.toString();
    }

    private static boolean inAnyArea(List<IRect> areas, int x, int y) {
        for (IRect a : areas) {
            // Edges are inclusive here, unlike intersectsAnyArea.
            if (x >= a.x0() && y >= a.y0() && x <= a.x1() && y <= a.y1()) return true;
        }
        return false;
    }

    private static boolean isWindowArea(IRect area, AE2ScreenDetector.GuiBounds bounds) {
        return area.x0() == bounds.left() && area.y0() == bounds.top()
            && area.x1() == bounds.right() && area.y1() == bounds.bottom();
    }

    private static boolean intersectsAnyArea(List<IRect> areas, int x, int y, int w, int h) {
        for (IRect a : areas) {
            // Half-open test: a widget that only touches an area's edge does not intersect it.
            if (x < a.x1() && a.x0() < x + w && y < a.y1() && a.y0() < y + h) return true;
        }
        return false;
    }

    /**
     * The slot boxes and widgets share one neutralized pose scope, and the hover highlight opens
     * its own.
     */
    public static void renderForeground(AbstractContainerScreen<?> screen, GuiGraphics gfx,
                                        int mouseX, int mouseY) {
        ThemeManager mgr = ThemeManager.get();
        if (!mgr.isOverlayEnabled()) return;
        Theme theme = mgr.getActive();
        float strength = ThemeColors.clamp01(theme.overlayStrength);
        if (strength <= 0.001f) return;

        AE2ScreenDetector.GuiBounds bounds = AE2ScreenDetector.guiBounds(screen);
        if (bounds.width() <= 0 || bounds.height() <= 0) return;

        List<IRect> areas = overlayAreas(screen, bounds);
        boolean posed = beginAbsolute(gfx, "foreground", screen.getClass().getName());
        try {
            // Themed slot boxes; occupied slots get a lighter tint.
            int slotAlpha = Math.round(0.90f * strength * 255f);
            int slotTint  = ThemeColors.withAlpha(theme.slot, slotAlpha);
            // Hairline border around every slot.
            int slotEdge  = ThemeColors.withAlpha(theme.border, Math.round(0.6f * strength * 255f));
            int occupiedTint = ThemeColors.withAlpha(theme.slot, Math.round(0.35f * strength * 255f));
            try {
                for (Slot slot : screen.m_6262_().f_38839_) {
                    int x = AE2ScreenDetector.slotScreenX(screen, slot);
                    int y = AE2ScreenDetector.slotScreenY(screen, slot);
                    if (!inAnyArea(areas, x, y)) continue;
                    boolean hasItem = slot.m_6657_();
                    // Occupied slots get the lower alpha: at strength 1 that is 89, against 230
                    // for empty slots.
                    int fill = hasItem ? occupiedTint : slotTint;
                    gfx.m_280509_(x - 1, y - 1, x + 17, y + 17, fill);
                    gfx.m_280637_(x - 1, y - 1, 18, 18, slotEdge);
                }
            } catch (Exception ignored) {
            }

            // Themed widgets, redrawn with the theme's color override.
            renderThemedWidgets(gfx, screen, areas, bounds, theme, strength, mouseX, mouseY);
            if (debug()) {
                long now = System.currentTimeMillis();
                if (now - lastWidgetDebugMs > 5000) {
                    lastWidgetDebugMs = now;
                    ThemeManager.logger().info(
                        "[ae2guithemes-debug] widgets screen={} areas={} panels={}",
                        screen.getClass().getSimpleName(), areas.size(), describePanels(screen));
                }
            }
        } finally {
            endAbsolute(gfx, posed);
        }

        // Highlight the active slot under the cursor.
        Slot hovered = null;
        // These stay 0 when nothing is hovered, and the debug log prints them as they are.
        int hx = 0, hy = 0;
        try {
            for (Slot slot : screen.m_6262_().f_38839_) {
                int x = AE2ScreenDetector.slotScreenX(screen, slot);
                int y = AE2ScreenDetector.slotScreenY(screen, slot);
                // The hit box is the same half-open 18x18 frame that is drawn, so mouseX == x + 17
                // misses. The first matching slot wins.
                if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) {
                    hovered = slot; hx = x; hy = y; break;
                }
            }
            if (hovered != null && hovered.m_6659_()
                && nearGui(bounds, hx, hy)) {
                boolean hoverPosed = beginAbsolute(gfx, "hover", screen.getClass().getName());
                try {
                    int hl = ThemeColors.withAlpha(theme.highlight, Math.round(0.75f * strength * 255f));
                    gfx.m_280637_(hx - 1, hy - 1, 18, 18, hl);
                    gfx.m_280509_(hx - 1, hy - 1, hx + 17, hy + 17,
                             ThemeColors.withAlpha(theme.highlight, Math.round(0.18f * 255f)));
                } finally {
                    endAbsolute(gfx, hoverPosed);
                }
            } else {
                // Clearing the slot here makes the debug log report "none" for a slot under the
                // cursor that was not highlighted.
                hovered = null;
            }
        } catch (Exception ignored) {
            hovered = null;
        }

        // Occasional debug log of the screen, menu and hovered slot.
        if (debug()) {
            long now = System.currentTimeMillis();
            if (now - lastDebugMs > 3000) {
                lastDebugMs = now;
                String menu = "?";
                int slotCount = -1;
                try {
                    menu = screen.m_6262_().getClass().getName();
                    slotCount = screen.m_6262_().f_38839_.size();
                } catch (Exception ignored) {}
                ThemeManager.logger().info(
                    "[ae2guithemes-debug] screen={} menu={} bounds=[{},{},{}x{}] mouse=[{},{}]"
                  + " slots={} hovered={} at=[{},{}]",
                    screen.getClass().getName(), menu,
                    bounds.left(), bounds.top(), bounds.width(), bounds.height(),
                    mouseX, mouseY, slotCount,
                    hovered == null ? "none" : hovered.getClass().getName()
                        + "(slot x=" + hovered.f_40220_ + " y=" + hovered.f_40221_ + ")", hx, hy);
            }
        }
    }

    private static boolean nearGui(AE2ScreenDetector.GuiBounds b, int x, int y) {
        return x >= b.left() - HOVER_MARGIN && y >= b.top() - HOVER_MARGIN
            && x <= b.right() + HOVER_MARGIN && y <= b.bottom() + HOVER_MARGIN;
    }

    // Text colors that get recolored to the active theme, keyed by RGB and mapped to a role:
    //  0 = theme.text, 1 = theme.textSecondary, 2 = theme.highlight.
    // Colors not in this table are left untouched.

    private static final Map<Integer, Integer> TEXT_ROLE_OF = buildTextRoles();

    private static Map<Integer, Integer> buildTextRoles() {
        Map<Integer, Integer> m = new HashMap<>();
        // role 0 = theme.text
        m.put(0xFFFFFF, 0);
        m.put(0x000000, 0);
        m.put(0x413F54, 0);
        m.put(0xF2F2F2, 0);

        // role 1 = theme.textSecondary
        m.put(0x404040, 1);
        m.put(0x555555, 1);
        m.put(0x878FA5, 1);
        m.put(0x666666, 1);
        m.put(0x575E54, 1);
        m.put(0xDEDFE3, 1);
        m.put(0xA0A0A0, 1);
        m.put(0x7F7F7F, 1);
        m.put(0xAAAAAA, 1);

        // role 2 = theme.highlight
        m.put(0xACE9FF, 2);
        // The table is built once at class initialization and cannot be changed afterwards.
        return Collections.unmodifiableMap(m);
    }

    /** True when the RGB part of {@code original} is a recolorable text color. */
    public static boolean hasTextRole(int original) {
        // Alpha is masked off, so 0x80FFFFFF and 0xFFFFFFFF both match the key 0xFFFFFF.
        return TEXT_ROLE_OF.containsKey(original & 0xFFFFFF);
    }

    /** Remap a text colour (int ARGB) to the theme color matching its role, alpha preserved. */
    public static int remapTextColor(int original) {
        Integer role = TEXT_ROLE_OF.get(original & 0xFFFFFF);
        if (role == null) return original;
        Theme theme = ThemeManager.get().getActive();
        int rgb = switch (role) {
            case 0 -> theme.text;
            case 1 -> theme.textSecondary;
            case 2 -> theme.highlight;
            default -> original;
        };
        // Keep the original alpha; a zero alpha is treated as fully opaque.
        int alpha = original & 0xFF000000;
        // Plain RGB constants carry no alpha bits and would otherwise come out invisible. For
        // example, 0x404040 becomes 0xFF000000 | textSecondary.
        if (alpha == 0) alpha = 0xFF000000;
        return alpha | (rgb & 0xFFFFFF);
    }

}
