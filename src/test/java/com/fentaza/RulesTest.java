/*
 * Checks the edge cases beneath the jobs: hex parsing and alpha clamping without a Host, then,
 * with a Host, theme cycling, loading bad config, screen detection through supertypes, menus and
 * extra packages, which panels the overlay keeps, where the buttons fall back to, and text colour
 * mapping. The nested screen classes provide the type shapes that detection must see through. stop
 * also removes the "mine" theme, since the builtin map belongs to the shared ThemeManager and
 * outlives each Host.
 */
package com.fentaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AEHost;
import appeng.client.gui.TerminalScreen;
import appeng.menu.TerminalMenu;
import com.fentaza.apply.AE2ScreenDetector;
import com.fentaza.apply.ThemeOverlayRenderer;
import com.fentaza.theme.Theme;
import com.fentaza.theme.ThemeColors;
import com.fentaza.theme.ThemeManager;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules, branches and error paths that the jobs rest on. */
class RulesTest {
    @TempDir Path dir;
    private Host host;

    @AfterEach
    void stop() {
        if (host != null) host.close();
        // Removes the theme that cycleWrapsBothWays adds through applyDraft.
        ThemeManager.get().getBuiltins().remove("mine");
    }

    @Test
    void hexColorsParseRoundTripAndRefuseMalformedText() {
        // Six digits get alpha 0xFF; eight digits keep theirs, 0x80 here.
        assertEquals(0xFF6D8AA5, ThemeColors.parseHex("#6D8AA5"));
        assertEquals(0xFF12AB34, ThemeColors.parseHex("#12ab34"));
        assertEquals(0x80FF0000, ThemeColors.parseHex("#80ff0000"));
        // 0x00000000 is not opaque, so toHex writes eight digits and the alpha of 0 survives the
        // round trip.
        for (int color : new int[] {0xFF6D8AA5, 0x80FF0000, 0x00000000, 0xFFFFFFFF}) {
            assertEquals(color, ThemeColors.parseHex(ThemeColors.toHex(color)));
        }
        assertEquals("#6D8AA5", ThemeColors.toHex(0xFF6D8AA5));
        assertEquals("#80FF0000", ThemeColors.toHex(0x80FF0000));

        assertTrue(ThemeColors.isValidHex("#12ab34") && ThemeColors.isValidHex("#8012AB34"));
        // Refused: null, empty, "#" alone, no "#", five digits, seven digits, non-hex digits, and
        // a leading space, since the pattern must match the whole string.
        for (String bad : new String[] {null, "", "#", "12ab34", "#12ab3", "#1234567", "#xyzxyz", " #12ab34"}) {
            assertFalse(ThemeColors.isValidHex(bad), String.valueOf(bad));
        }

        // Alpha is clamped to 0-255: 300 becomes 0xFF and -5 becomes 0x00.
        assertEquals(0x40123456, ThemeColors.withAlpha(0xFF123456, 0x40));
        assertEquals(0xFF123456, ThemeColors.withAlpha(0x00123456, 300));
        assertEquals(0x00123456, ThemeColors.withAlpha(0xFF123456, -5));
        assertEquals(List.of(0f, 0.25f, 1f), List.of(ThemeColors.clamp01(-1f), ThemeColors.clamp01(0.25f), ThemeColors.clamp01(7f)));
    }

    @Test
    void cycleWrapsBothWaysAndRestartsFromAnIdOutsideTheOrder() throws Exception {
        host = new Host(dir, null);
        ThemeManager mgr = ThemeManager.get();
        // Going back from classic_ae2, the first entry, wraps to custom, the last; going forward
        // from custom wraps back to classic_ae2.
        mgr.cycleTheme(-1);
        assertEquals("custom", mgr.getActiveThemeId());
        mgr.cycleTheme(1);
        assertEquals("classic_ae2", mgr.getActiveThemeId());

        // "mine" is not in the cycle order.
        Theme mine = mgr.getActive().copy();
        mine.id = "mine";
        mgr.applyDraft(mine);
        assertEquals("mine", mgr.getActiveThemeId());
        // From an id outside the order, +1 gives dark, the same theme that follows classic_ae2 in
        // job10.
        mgr.cycleTheme(1);
        assertEquals("dark", mgr.getActiveThemeId());
    }

    @Test
    void loadIgnoresUnknownIdsSkipsBadEntriesAndSurvivesABrokenFile() throws Exception {
        // The unknown active id falls back to classic_ae2, while the valid textRecolorEnabled in
        // the same file still applies.
        host = new Host(dir, "{\"activeThemeId\": \"nosuch\", \"textRecolorEnabled\": false,"
                + " \"extraScreenPackages\": [{\"a\": 1}, [\"x\", \"y\"], \"mods.extra.\"]}");
        ThemeManager mgr = ThemeManager.get();
        assertEquals("classic_ae2", mgr.getActiveThemeId());
        assertFalse(mgr.isTextRecolorEnabled());
        // Of the three entries, only the string is kept; the object and the array are skipped.
        assertEquals(List.of("mods.extra."), mgr.getExtraScreenPackages());
        host.close();

        // Truncated JSON: the manager still counts as loaded, dark is not applied, and recolor is
        // back to true even though the previous file set it false.
        host = new Host(dir, "{\"activeThemeId\": \"dark\", \"overlayEnabled\": ");
        assertEquals("classic_ae2", mgr.getActiveThemeId());
        assertTrue(mgr.isLoaded() && mgr.isTextRecolorEnabled());
    }

    /**
     * Hosted reaches AEHost only by extension, and HostedScreen reaches Hosted only through its
     * superclass HostedBase.
     */
    interface Hosted extends AEHost {}

    static class HostedBase extends Host.PlainScreen implements Hosted {}

    static class HostedScreen extends HostedBase {}

    /**
     * The screen's class is outside AE2's packages; only its menu type, TerminalMenu, is in one.
     */
    static class MenuScreen extends AbstractContainerScreen<TerminalMenu> {
        MenuScreen() {
            super(new TerminalMenu(), Component.m_237113_("Menu"));
        }

        @Override
        protected void renderBg(GuiGraphics gfx, float partialTick, int mouseX, int mouseY) {}
    }

    /**
     * A plain Screen with no container, matched only by the configured prefix: its name,
     * com.fentaza.RulesTest$ExtraScreen, starts with "com.fentaza.RulesTest$Extra".
     */
    static class ExtraScreen extends Screen {
        ExtraScreen() {
            super(Component.m_237113_("Extra"));
        }
    }

    @Test
    void detectionFollowsSuperInterfacesMenusAndExtraPackages() throws Exception {
        // The empty prefix is there to show it does not match every screen.
        host = new Host(dir, "{\"extraScreenPackages\": [\"\", \"com.fentaza.RulesTest$Extra\"]}");
        assertTrue(AE2ScreenDetector.isAE2Screen(new HostedScreen()), "interface of a superclass");
        assertTrue(AE2ScreenDetector.isAE2Screen(new MenuScreen()), "menu class");
        assertTrue(AE2ScreenDetector.isAE2Screen(new ExtraScreen()), "extra package");
        // PlainScreen stays rejected despite the empty prefix in the list.
        assertFalse(AE2ScreenDetector.isAE2Screen(new Host.PlainScreen()), "an empty prefix matches nothing");
    }

    @Test
    void overlayKeepsOnlyVisiblePlausibleNearbyPanels() throws Exception {
        host = new Host(dir, "{\"activeThemeId\": \"dark\"}");
        TerminalScreen screen = new TerminalScreen();
        // Three extra panels, each meant to be dropped: one invisible, one 10 px wide, and one far
        // to the left of the window.
        screen.widgets.compositeWidgets.put("hidden", new TerminalScreen.Panel(new Rect2i(-60, 100, 30, 30), false, false));
        screen.widgets.compositeWidgets.put("narrow", new TerminalScreen.Panel(new Rect2i(-80, 0, 10, 100), true, false));
        screen.widgets.compositeWidgets.put("far", new TerminalScreen.Panel(new Rect2i(-200, 0, 30, 30), true, false));
        // init with an 800x400 size lays the screen out directly, so the negative x panels still
        // fall inside the canvas.
        screen.init(host.mc, 800, 400);
        GuiGraphics gfx = new GuiGraphics(800, 400);
        screen.m_88315_(gfx, 0, 0, 0f);
        BufferedImage image = gfx.image();
        int panel = 0xFF1E1E22;
        assertEquals(panel, image.getRGB(288, 150), "the toolbar is kept");
        assertNotEquals(panel, image.getRGB(267, 232), "hidden");
        assertNotEquals(panel, image.getRGB(237, 150), "narrow and short");
        // Each assertion reads a pixel inside one dropped panel and must not find the panel
        // colour.
        assertNotEquals(panel, image.getRGB(127, 130), "more than 160 px from the window");
    }

    @Test
    void buttonsFallBackPastCollidingAndOffScreenSpots() throws Exception {
        host = new Host(dir, null);
        TerminalScreen blocked = new TerminalScreen();
        // A visible panel at 130,-20 occupies the first button spot, so the buttons fall back to
        // 255,207.
        blocked.widgets.compositeWidgets.put("top", new TerminalScreen.Panel(new Rect2i(130, -20, 40, 16), true, false));
        host.mc.m_91152_(blocked);
        AbstractWidget prev = host.widget("<");
        assertEquals(List.of(255, 207), List.of(prev.m_252754_(), prev.m_252907_()), "bottom-right outside");

        TerminalScreen low = new TerminalScreen();
        // The screen is set directly and init is called with 427x170, a height the bottom-right
        // spot cannot fit; widget() looks at this field.
        host.mc.f_91080_ = low;
        low.init(host.mc, 427, 170);
        prev = host.widget("<");
        // The buttons end up at 305,154 instead.
        assertEquals(List.of(305, 154), List.of(prev.m_252754_(), prev.m_252907_()), "right side, bottom");
    }

    @Test
    void textRolesKeepAlphaAndOpaqueThePlainConstants() throws Exception {
        host = new Host(dir, "{\"activeThemeId\": \"dark\"}");
        // Alpha 0x80 is kept on a matched role; a constant with alpha 0, like 0x404040, comes out
        // opaque.
        assertEquals(0x809A9AA3, ThemeOverlayRenderer.remapTextColor(0x80404040));
        assertEquals(0xFF9A9AA3, ThemeOverlayRenderer.remapTextColor(0x404040));
        assertEquals(0xFFEDEDEF, ThemeOverlayRenderer.remapTextColor(0xFFFFFF));
        assertEquals(0xFF7DD3FC, ThemeOverlayRenderer.remapTextColor(0xACE9FF));
        // A colour that is not in the table comes back unchanged, alpha 0 included, and
        // hasTextRole is false for it.
        assertEquals(0x123456, ThemeOverlayRenderer.remapTextColor(0x123456));
        assertFalse(ThemeOverlayRenderer.hasTextRole(0x123456));
    }
}
