/*
 * Runs each mod behaviour end to end through a Host in a fresh temporary directory: commands typed
 * into the dispatcher, screens opened and clicked, rendered pixels and the JSON the mod saves.
 * Each test calls start with optional config text, and stop closes that Host so its mod leaves the
 * event bus. Pixel checks compare exact ARGB values at fixed coordinates, so they depend on the
 * screen layouts and the builtin theme colors.
 */
package com.fentaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.client.gui.TerminalScreen;
import com.fentaza.apply.AE2ScreenDetector;
import com.fentaza.gui.ThemeSettingsScreen;
import com.fentaza.theme.BuiltinThemes;
import com.fentaza.theme.Theme;
import com.fentaza.theme.ThemeManager;
import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job in JOBS.md, through the mod as the game joins it. */
class JobsTest {
    /**
     * The pixel expected at 100,70 when the mod draws no overlay there: on a PlainScreen, and with
     * the overlay switched off.
     */
    private static final int BACKDROP = 0xFF303030;
    @TempDir Path dir;
    private Host host;

    /**
     * The Host is kept in a field for stop; job14 calls start again after closing the first Host
     * itself.
     */
    private Host start(String config) throws Exception {
        host = new Host(dir, config);
        return host;
    }

    @AfterEach
    void stop() {
        if (host != null) host.close();
    }

    private static ThemeManager mgr() {
        return ThemeManager.get();
    }

    @Test
    void job1_startLoadsConfigAndWiresCommandButtonsAndOverlay() throws Exception {
        // Only activeThemeId is given, so every other setting keeps its default.
        start("{\"activeThemeId\": \"dark\"}");
        assertEquals("Dark", mgr().getActive().displayName);
        // The list header proves the command was registered through the event the Host posted.
        assertEquals("[chat] AE2 themes:", host.run("ae2theme list").get(0));

        host.mc.m_91152_(new TerminalScreen());
        // The three widgets are the <, T and > buttons that job10 examines.
        assertEquals(3, host.widgetCount());
        // The same colour job12 reads as Dark's toolbar panel at this point.
        assertEquals(0xFF1E1E22, host.render(0, 0).getRGB(100, 70), "overlay on the side panel");

        host.mc.m_91152_(new Host.PlainScreen());
        // The detector rejects PlainScreen, so it gets no buttons and no overlay, and the backdrop
        // shows through.
        assertEquals(0, host.widgetCount());
        assertEquals(BACKDROP, host.render(0, 0).getRGB(100, 70));

        // A null parent is accepted; Done then leaves no screen open, as job5 shows.
        host.mc.m_91152_(new ThemeSettingsScreen(null));
        for (String label : List.of("Apply", "Save", "Reset", "Done")) assertNotNull(host.widget(label), label);
    }

    @Test
    void job2_listShowsBuiltinsMarkedActiveThenCustom() throws Exception {
        start(null);
        List<String> lines = host.run("ae2theme list");
        // 17 lines: the header, 15 builtins, and custom last at index 16.
        assertEquals(17, lines.size());
        assertEquals("[chat] AE2 themes:", lines.get(0));
        assertEquals("[chat]  - custom (your saved theme)", lines.get(16));
        List<String> marked = lines.stream().filter(l -> l.endsWith(" [*]")).toList();
        // With no config, classic_ae2 is active, and it is the only line marked.
        assertEquals(List.of("[chat]  - classic_ae2 (Classic AE2) [*]"), marked);
        assertTrue(lines.contains("[chat]  - cyberpunk (Cyberpunk)"));
    }

    @Test
    void job3_setSavesKnownIdsRefusesUnknownAndCompletes() throws Exception {
        start(null);
        assertEquals(List.of("[chat] AE2 theme set to dark"), host.run("ae2theme set dark"));
        // set writes the config at once, with no separate save.
        assertEquals("dark", host.saved().get("activeThemeId").getAsString());

        // An unknown id is refused with a chat line and leaves the active theme unchanged.
        assertEquals(List.of("[chat] Unknown theme: nosuch"), host.run("ae2theme set nosuch"));
        assertEquals("dark", mgr().getActiveThemeId());

        // custom is accepted even though it is not a builtin.
        host.run("ae2theme set custom");
        assertEquals("custom", host.saved().get("activeThemeId").getAsString());

        List<String> offered = host.complete("ae2theme set ");
        // 16 suggestions: the 15 builtins plus custom.
        assertEquals(16, offered.size());
        assertTrue(offered.containsAll(BuiltinThemes.all().keySet()) && offered.contains("custom"));
    }

    @Test
    void job4_resetRestoresClassicOptionsAndCustom() throws Exception {
        start(null);
        host.run("ae2theme set dark");
        // Three things are changed before reset: the active theme, text recolor and the custom
        // theme's primary colour.
        mgr().setTextRecolorEnabled(false);
        Theme custom = mgr().getCustomTheme().copy();
        custom.primary = 0xFF123456;
        mgr().updateCustom(custom);

        assertEquals(List.of("[chat] AE2 theme reset to Classic AE2"), host.run("ae2theme reset"));
        JsonObject saved = host.saved();
        assertEquals("classic_ae2", saved.get("activeThemeId").getAsString());
        assertTrue(saved.get("textRecolorEnabled").getAsBoolean());
        // Reset puts back the custom primary that the Colors tab shows as "#6D8AA5" in job7.
        assertEquals(0xFF6D8AA5, saved.getAsJsonObject("customTheme").get("primary").getAsInt());
    }

    @Test
    void job5_guiOpensSettingsOnNextClientTask() throws Exception {
        start(null);
        // The command prints nothing, and the screen appears only after client tasks run.
        assertTrue(host.run("ae2theme gui").isEmpty());
        assertNull(host.mc.f_91080_, "scheduled, not opened inside the command");
        host.mc.runTasks();
        assertTrue(host.mc.f_91080_ instanceof ThemeSettingsScreen);
        // With a null parent, Done leaves no screen open.
        host.click("Done");
        assertNull(host.mc.f_91080_);
    }

    @Test
    void job6_themesTabPicksAppliesAndSaves() throws Exception {
        start(null);
        host.gui();
        // The selected entry carries a "> " prefix; clicking plain "Dark" moves the prefix, and
        // "Classic AE2" goes back to its bare label.
        assertNotNull(host.widget("> Classic AE2"));
        host.click("Dark");
        assertNotNull(host.widget("> Dark"));
        assertNotNull(host.widget("Classic AE2"));
        // The preview follows the selection before Apply.
        assertEquals(0xFF33333A, host.render(0, 0).getRGB(277, 176), "preview shows Dark's button color");

        // Apply changes the active theme in memory only; no file exists until Save writes one.
        host.click("Apply");
        assertEquals("dark", mgr().getActiveThemeId());
        assertFalse(Files.exists(host.configFile()));
        host.click("Save");
        assertEquals("dark", host.saved().get("activeThemeId").getAsString());
    }

    @Test
    void job7_colorsTabEditsForkToCustomAndInvalidHexBlocksApply() throws Exception {
        start(null);
        host.gui();
        host.click("Colors");
        EditBox primary = (EditBox) host.widget("Primary");
        assertEquals("#6D8AA5", primary.m_94155_());
        // The Colors tab holds 12 edit boxes.
        assertEquals(12, host.mc.f_91080_.m_6702_().stream().filter(EditBox.class::isInstance).count());

        host.type("Primary", "#12ab34");
        // The swatch redraws from the typed text without Apply.
        assertEquals(0xFF12AB34, host.render(0, 0).getRGB(108, 48), "swatch");

        // Four bad entries: no "#", five digits, non-hex digits and empty text. The red box check
        // is skipped for empty text, but the error line must appear for each.
        for (String bad : List.of("12ab34", "#12ab3", "#xyzxyz", "")) {
            host.type("Primary", bad);
            BufferedImage image = host.render(0, 0);
            assertTrue(bad.isEmpty() || Host.has(image, 118, 40, 204, 58, 0xFFFF5555), "red box: " + bad);
            assertTrue(Host.has(image, 10, 198, 200, 208, 0xFFFF5555), "error line: " + bad);
            host.click("Apply");
            // Every invalid entry blocks Apply, so the active theme stays classic_ae2.
            assertEquals("classic_ae2", mgr().getActiveThemeId(), "invalid hex refuses Apply");
        }

        // Saving an edit to a builtin forks it into custom and makes custom active; the primary is
        // stored as an int, hence getAsInt.
        host.type("Primary", "#12ab34");
        host.click("Save");
        assertEquals("custom", mgr().getActiveThemeId());
        assertEquals(0xFF12AB34, host.saved().getAsJsonObject("customTheme").get("primary").getAsInt());
    }

    @Test
    void job8_styleTabPercentsAndToggles() throws Exception {
        start(null);
        host.gui();
        host.click("Style");
        // Percent fields: "50" becomes 0.5, while "150" is out of range.
        host.type("bg alpha", "50");
        host.type("overlay", "150");
        host.click("Apply");
        assertEquals("custom", mgr().getActiveThemeId());
        assertEquals(0.5f, mgr().getActive().backgroundAlpha);
        // The refused value leaves overlayStrength at 0.9 rather than 1.5, yet Apply still goes
        // through with the valid field.
        assertEquals(0.9f, mgr().getActive().overlayStrength, "out of range is refused");

        // The toggle saves at once, without Save, and is relabelled "Overlay: OFF".
        host.click("Overlay: ON");
        assertFalse(mgr().isOverlayEnabled());
        assertFalse(host.saved().get("overlayEnabled").getAsBoolean());
        assertNotNull(host.widget("Overlay: OFF"));
    }

    @Test
    void job9_resetRebuildsAndDoneReturnsToParent() throws Exception {
        start(null);
        host.run("ae2theme set dark");
        host.gui();
        assertNotNull(host.widget("> Dark"));
        host.click("Reset");
        assertEquals("classic_ae2", host.saved().get("activeThemeId").getAsString());
        assertNotNull(host.widget("> Classic AE2"));
        host.click("Done");
        assertNull(host.mc.f_91080_);
    }

    @Test
    void job10_ae2ButtonsCycleSaveAndOpenSettings() throws Exception {
        start(null);
        TerminalScreen terminal = new TerminalScreen();
        host.mc.m_91152_(terminal);
        AbstractWidget prev = host.widget("<"), open = host.widget("T"), next = host.widget(">");
        // The buttons sit 16 px apart in x, 14 wide with a 2 px gap, at y 19 and 14x14 each.
        assertEquals(List.of(255, 271, 287), List.of(prev.m_252754_(), open.m_252754_(), next.m_252754_()));
        assertEquals(List.of(19, 14, 14), List.of(prev.m_252907_(), prev.m_5711_(), prev.m_93694_()));
        assertEquals("Previous theme", prev.getTooltip().message().getString());
        assertEquals("Theme settings", open.getTooltip().message().getString());
        assertEquals("Next theme", next.getTooltip().message().getString());

        host.click(">");
        // Next from classic_ae2 is dark; the name goes to the action bar, and the choice is saved
        // at once.
        assertEquals(List.of("[action bar] AE2 theme: Dark"), host.player.messages);
        assertEquals("dark", host.saved().get("activeThemeId").getAsString());

        host.click("T");
        assertTrue(host.mc.f_91080_ instanceof ThemeSettingsScreen);
        host.click("Done");
        // T opened the settings screen with the terminal as its parent, so Done returns that same
        // instance.
        assertSame(terminal, host.mc.f_91080_);
        // Still three buttons after the terminal is shown again, not six.
        assertEquals(3, host.widgetCount());
    }

    @Test
    void job11_detectsAE2ScreensOnly() throws Exception {
        start(null);
        assertTrue(AE2ScreenDetector.isAE2Screen(new TerminalScreen()));
        assertFalse(AE2ScreenDetector.isAE2Screen(new Host.PlainScreen()));
        // The mod's own settings screen is not treated as an AE2 screen.
        assertFalse(AE2ScreenDetector.isAE2Screen(new ThemeSettingsScreen(null)));
    }

    @Test
    void job12_overlayDrawsPanelsSlotsAndHover() throws Exception {
        start("{\"activeThemeId\": \"dark\"}");
        host.mc.m_91152_(new TerminalScreen());
        BufferedImage image = host.render(0, 0);
        assertEquals(0xFF1E1E22, image.getRGB(100, 70), "toolbar panel");
        assertEquals(0xFF1E1E22, image.getRGB(302, 70), "panel laid out by updateBeforeRender");
        // & 0xFF keeps the blue channel; the occupied slot at 134,56 must be lighter than the
        // empty one at 152,56.
        int occupied = image.getRGB(134, 56) & 0xFF, empty = image.getRGB(152, 56) & 0xFF;
        assertTrue(occupied > empty, "occupied slot box lighter, in absolute coordinates: " + occupied + " " + empty);
        int slot = image.getRGB(159, 63);
        // The same pixel is read with the mouse away and then with the mouse on it; the two must
        // differ.
        assertTrue(slot != host.render(159, 63).getRGB(159, 63), "hover highlight");

        // Turning the overlay off brings the backdrop back at once, with no reopening of the
        // screen.
        mgr().setOverlayEnabled(false);
        assertEquals(BACKDROP, host.render(0, 0).getRGB(100, 70));
    }

    @Test
    void job13_textRecolorOnAE2ScreensOnly() throws Exception {
        start("{\"activeThemeId\": \"dark\"}");
        host.mc.m_91152_(new TerminalScreen());
        BufferedImage image = host.render(0, 0);
        // The title region must show 0xFF9A9AA3, the value RulesTest gets from
        // remapTextColor(0x404040) under dark, and no 0xFF404040.
        assertTrue(Host.has(image, 133, 43, 200, 55, 0xFF9A9AA3), "title in Dark's secondary text");
        assertFalse(Host.has(image, 133, 43, 200, 55, 0xFF404040));

        // Text drawn straight onto a canvas, with no screen involved, in a colour that has no
        // role.
        GuiGraphics gfx = new GuiGraphics(40, 20);
        gfx.m_280056_(host.mc.font, "Wx", 0, 0, 0x123456, false);
        // A colour with no role keeps its RGB and is drawn as 0xFF123456.
        assertTrue(Host.has(gfx.image(), 0, 0, 40, 20, 0xFF123456), "colors outside the table pass");

        mgr().setTextRecolorEnabled(false);
        // With recolor off, the title on the AE2 screen keeps 0xFF404040.
        assertTrue(Host.has(host.render(0, 0), 133, 43, 200, 55, 0xFF404040));
        mgr().setTextRecolorEnabled(true);
        // With recolor on but a non-AE2 screen, the title is left as well.
        host.mc.m_91152_(new Host.PlainScreen());
        assertTrue(Host.has(host.render(0, 0), 133, 43, 200, 55, 0xFF404040));
    }

    @Test
    void job14_savedSettingsComeBackOnNextStart() throws Exception {
        start(null);
        Theme custom = mgr().getCustomTheme().copy();
        custom.primary = 0xFF112233;
        custom.overlayStrength = 0.4f;
        mgr().updateCustom(custom);
        mgr().setActiveThemeId("custom");
        mgr().setThemeButtonEnabled(false);
        mgr().save();
        JsonObject saved = host.saved();
        List<String> keys = new ArrayList<>(saved.keySet());
        // The saved keys must appear in exactly this order.
        assertEquals(List.of("version", "activeThemeId", "overlayEnabled", "textRecolorEnabled",
                "themeButtonEnabled", "extraScreenPackages", "customTheme"), keys);
        // The first Host is closed before restarting, so its mod is off the bus.
        host.close();

        // The saved text is read before start, which writes it back into the same directory for
        // the new Host.
        start(Files.readString(host.configFile()));
        assertEquals("custom", mgr().getActiveThemeId());
        assertFalse(mgr().isThemeButtonEnabled());
        assertEquals(0xFF112233, mgr().getActive().primary);
        assertEquals(0.4f, mgr().getActive().overlayStrength);

        Theme dark = mgr().getBuiltins().get("dark").copy();
        dark.primary = 0xFF445566;
        // applyDraft with a builtin id stores the edit into that builtin, so dark's primary comes
        // back after restart.
        mgr().applyDraft(dark);
        Theme added = dark.copy();
        added.id = "mine";
        // applyDraft with a new id adds "mine" and makes it active.
        mgr().applyDraft(added);
        mgr().save();
        host.close();

        start(Files.readString(host.configFile()));
        assertEquals("mine", mgr().getActiveThemeId());
        // Both the edited builtin and the active new id survive the restart.
        assertEquals(0xFF445566, mgr().getBuiltins().get("dark").primary);
    }
}
