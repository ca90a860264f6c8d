/*
 * Builds a three-tab client screen that edits a private copy of a theme, the draft, and hands a
 * copy of it to ThemeManager only when Apply or Save is pressed. Tab buttons and Reset call
 * m_232761_, and m_7856_ clears the cached widget references and lays out the chosen tab plus the
 * bottom action row. Text-field callbacks validate input, fork a built-in draft to the custom id
 * on the first valid edit, and write into the draft, while the render pass draws labels, swatches
 * and a small preview straight from the draft. The Style tab's toggles skip the draft and change
 * and save manager flags at once.
 */
package com.fentaza.gui;

import com.fentaza.theme.BuiltinThemes;
import com.fentaza.theme.Theme;
import com.fentaza.theme.ThemeColors;
import com.fentaza.theme.ThemeManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * In-game settings screen: change GUI colors, transparency lives on its own tab.
 * Tabs: Themes · Colors · Style. Reachable via {@code /ae2theme gui}.
 *
 * <ul>
 *   <li><b>Draft:</b> edits go to a working copy of the theme; the preview pane renders it directly.</li>
 *   <li><b>Apply</b> hands the draft to the theme manager; <b>Save</b> also persists to disk.</li>
 *   <li><b>Reset</b> returns to Classic AE2 and persists.</li>
 * </ul>
 */
public final class ThemeSettingsScreen extends Screen {

    private enum Section { THEMES, COLORS, STYLE }

    private final Screen parent;
    /** Working state of the selected theme (built-in or custom). */
    private Theme draft;
    /**
     * Kept across rebuilds: m_7856_ reads it to pick which tab to lay out and which tab button to
     * mark.
     */
    private Section section = Section.THEMES;
    /**
     * An error takes precedence over the status text when rendering; any valid edit clears both.
     */
    private String errorMessage = "";
    private String statusMessage = "";

    /** Guards widget setValue() during init (vanilla fires onChanged on setValue). */
    private boolean updating = false;

    /** Color-role -> EditBox, rebuilt when section becomes COLORS. */
    private final Map<String, EditBox> colorBoxes = new LinkedHashMap<>();
    /** Theme picker widgets (name label updated on selection). */
    private final List<Button> themeButtons = new ArrayList<>();

    /**
     * Set only while the Style tab is built and null on the other tabs; the Style branch of
     * rendering reads their positions.
     */
    private EditBox alphaBox;
    private EditBox strengthBox;

    /**
     * parent is the screen Done returns to; the draft starts as a copy of whatever theme is
     * currently active.
     */
    public ThemeSettingsScreen(Screen parent) {
        super(Component.m_237115_("screen.ae2guithemes.settings"));
        this.parent = parent;
        // Editing draft = copy of the active theme. Never mutate built-ins in place.
        this.draft = ThemeManager.get().getActive().copy();
    }

    @Override
    protected void m_7856_() {
        // Cached references are cleared first because only the current tab re-adds them; a stale
        // entry left in colorBoxes would make onApply validate fields no longer on screen.
        colorBoxes.clear();
        themeButtons.clear();
        alphaBox = null;
        strengthBox = null;

        int margin = 10;
        int bottomY = this.f_96544_ - 26;

        // --- Section tabs ---
        int tabW = 64;
        // Tabs are right-aligned: three 64-wide tabs with 4-pixel gaps span 200 pixels, e.g. width
        // 400 gives tx = 400-10-192-8 = 190, so tabs start at 190, 258 and 326 and the last ends
        // at 390, on the right margin.
        int tx = this.f_96543_ - margin - tabW * 3 - 8;
        Section[] sections = Section.values();
        String[] tabNames = {"Themes", "Colors", "Style"};
        for (int i = 0; i < sections.length; i++) {
            Section s = sections[i];
            Button tab = Button.m_253074_(
                            Component.m_237113_((s == section ? "> " : "") + tabNames[i]), b -> {
                                section = s;
                                m_232761_();
                            })
                    .m_252987_(tx + i * (tabW + 4), 8, tabW, 20)
                    .m_253136_();
            // f_93623_ is false only for the tab matching section, which is also the one whose
            // label carries the "> " prefix.
            tab.f_93623_ = s != section;
            m_142416_(tab);
        }

        switch (section) {
            case THEMES -> initThemesTab(margin);
            case COLORS -> initColorsTab(margin);
            case STYLE -> initStyleTab(margin);
        }

        // --- Action row ---
        int bw = 74;
        // Apply, Save and Reset sit left to right 80 pixels apart (74 wide plus a 6-pixel gap);
        // Done is aligned against the right margin.
        int bx = margin;
        m_142416_(Button.m_253074_(Component.m_237115_("button.ae2guithemes.apply"),
                        b -> onApply(false)).m_252987_(bx, bottomY, bw, 20).m_253136_());
        bx += bw + 6;
        m_142416_(Button.m_253074_(Component.m_237115_("button.ae2guithemes.save"),
                        b -> onApply(true)).m_252987_(bx, bottomY, bw, 20).m_253136_());
        bx += bw + 6;
        m_142416_(Button.m_253074_(Component.m_237115_("button.ae2guithemes.reset"),
                        b -> onReset()).m_252987_(bx, bottomY, bw, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"),
                        b -> closeToParent()).m_252987_(this.f_96543_ - margin - bw, bottomY, bw, 20).m_253136_());
    }

    /** orderedThemes: builtins in order + custom. */
    private List<Theme> orderedThemes() {
        // Built-ins follow getThemeOrder, skipping ids missing from the builtins map, and a copy
        // of the custom theme is always appended last; list positions must match themeButtons
        // positions for refreshThemeButtons to label correctly.
        List<Theme> themes = new ArrayList<>();
        for (String id : ThemeManager.get().getThemeOrder()) {
            Theme t = ThemeManager.get().getBuiltins().get(id);
            if (t != null) themes.add(t);
        }
        themes.add(ThemeManager.get().getCustomTheme().copy());
        return themes;
    }

    private void initThemesTab(int margin) {
        List<Theme> themes = orderedThemes();
        int y = 40;
        int cols = 5;
        // Five columns share the width minus margins and four 4-pixel gaps, e.g. width 400 gives
        // (400-20-16)/5 = 72; theme index 7 lands in column 2, row 1, at x 10+2*76 = 162, y 40+23
        // = 63.
        int btnW = (this.f_96543_ - margin * 2 - (cols - 1) * 4) / cols;
        int btnH = 20;
        for (int i = 0; i < themes.size(); i++) {
            Theme t = themes.get(i);
            int cx = margin + (i % cols) * (btnW + 4);
            int cy = y + (i / cols) * (btnH + 3);
            // The click handler captures only the id, so selecting re-reads the manager and the
            // custom entry is copied again at that moment.
            Button b = Button.m_253074_(labelFor(t), btn -> selectTheme(t.id))
                    .m_252987_(cx, cy, btnW, btnH).m_253136_();
            m_142416_(b);
            themeButtons.add(b);
        }
        refreshThemeButtons();
    }

    private void initColorsTab(int margin) {
        String[] roles = Theme.roleOrder();
        int y = 40;
        int fieldW = 86;
        // Roles go two per row, each column taking half the usable width; the field sits 108
        // pixels right of its cell so rendering can put the label at field x-106 and the swatch at
        // x-16 to x-4.
        int colW = (this.f_96543_ - margin * 2) / 2;
        int rowH = 24;

        // While updating is true the responders ignore the initial hex values written below;
        // otherwise just opening the tab would run onColorChanged and fork a built-in draft to
        // custom.
        updating = true;
        try {
            for (int i = 0; i < roles.length; i++) {
                String role = roles[i];
                int col = i % 2;
                int row = i / 2;
                int fx = margin + col * colW;
                int fy = y + row * rowH;

                EditBox box = new EditBox(f_96547_, fx + 108, fy, fieldW, 18, Component.m_237113_(Theme.roleLabel(role)));
                // Whether a value is accepted is decided by ThemeColors.isValidHex, not by this
                // 9-character length cap.
                box.m_94199_(9);
                box.m_94144_(ThemeColors.toHex(draft.getRole(role)));
                box.m_94151_(v -> {
                    // The box itself is captured so the callback can recolor this particular field
                    // on invalid input.
                    if (!updating) onColorChanged(role, v, box);
                });
                m_142416_(box);
                colorBoxes.put(role, box);
            }
        } finally {
            updating = false;
        }
    }

    private void initStyleTab(int margin) {
        int y = 44;
        int fieldW = 56;
        updating = true;
        try {
            alphaBox = new EditBox(f_96547_, margin + 130, y, fieldW, 18, Component.m_237113_("bg alpha"));
            alphaBox.m_94199_(3);
            // Fractions are shown as whole percentages, e.g. backgroundAlpha 0.85 displays as 85;
            // the 3-character cap fits up to 100.
            alphaBox.m_94144_(String.valueOf(Math.round(draft.backgroundAlpha * 100f)));
            alphaBox.m_94151_(v -> {
                if (!updating) onPercentChanged(v, true);
            });
            m_142416_(alphaBox);

            strengthBox = new EditBox(f_96547_, margin + 130, y + 24, fieldW, 18, Component.m_237113_("overlay"));
            strengthBox.m_94199_(3);
            strengthBox.m_94144_(String.valueOf(Math.round(draft.overlayStrength * 100f)));
            strengthBox.m_94151_(v -> {
                if (!updating) onPercentChanged(v, false);
            });
            m_142416_(strengthBox);
        } finally {
            updating = false;
        }

        // Toggles: overlay, text recolor, in-game button
        int togY = y + 52;
        int togW = 104, gap = 6;
        // Each toggle flips its manager flag, saves immediately and relabels its own button from
        // the new value, so it takes effect without Apply or Save and regardless of the draft.
        m_142416_(Button.m_253074_(toggleLabel("Overlay", ThemeManager.get().isOverlayEnabled()), b -> {
            ThemeManager.get().setOverlayEnabled(!ThemeManager.get().isOverlayEnabled());
            ThemeManager.get().save();
            b.m_93666_(toggleLabel("Overlay", ThemeManager.get().isOverlayEnabled()));
        }).m_252987_(margin, togY, togW, 20).m_253136_());
        m_142416_(Button.m_253074_(toggleLabel("Text", ThemeManager.get().isTextRecolorEnabled()), b -> {
            ThemeManager.get().setTextRecolorEnabled(!ThemeManager.get().isTextRecolorEnabled());
            ThemeManager.get().save();
            b.m_93666_(toggleLabel("Text", ThemeManager.get().isTextRecolorEnabled()));
        }).m_252987_(margin + togW + gap, togY, togW, 20).m_253136_());
        // In-game theme button: toggle on/off.
        m_142416_(Button.m_253074_(toggleLabel("GUI btn", ThemeManager.get().isThemeButtonEnabled()), b -> {
            ThemeManager.get().setThemeButtonEnabled(!ThemeManager.get().isThemeButtonEnabled());
            ThemeManager.get().save();
            b.m_93666_(toggleLabel("GUI btn", ThemeManager.get().isThemeButtonEnabled()));
        }).m_252987_(margin + (togW + gap) * 2, togY, togW, 20).m_253136_());
    }

    private Component labelFor(Theme t) {
        // The marker follows draft.id, so after a fork the custom button gains the marker and the
        // built-in one loses it.
        String prefix = t.id.equals(draft.id) ? "> " : "";
        return Component.m_237113_(prefix + t.displayName);
    }

    private Component toggleLabel(String name, boolean on) {
        return Component.m_237113_(name + ": " + (on ? "ON" : "OFF"));
    }

    private void refreshThemeButtons() {
        List<Theme> themes = orderedThemes();
        // Labels are matched by position against a freshly built list; bounding by both sizes
        // avoids an index error if the two lists differ in length.
        for (int i = 0; i < themeButtons.size() && i < themes.size(); i++) {
            themeButtons.get(i).m_93666_(labelFor(themes.get(i)));
        }
    }

    private void selectTheme(String id) {
        final Theme t;
        if ("custom".equals(id)) {
            t = ThemeManager.get().getCustomTheme().copy();
        } else {
            Theme found = ThemeManager.get().getBuiltins().get(id);
            // An id absent from the builtins map falls back to BuiltinThemes.byId.
            t = found != null ? found.copy()
                    : BuiltinThemes.byId(id).copy();
        }
        draft = t;
        errorMessage = "";
        statusMessage = "";
        refreshThemeButtons();
        if (section == Section.COLORS) m_232761_();
    }

    // --- Edit callbacks ---

    /** Editing a built-in forks draft into custom (built-in preset stays unchanged). */
    private void forkToCustomIfBuiltin() {
        // Only a built-in draft is renamed: id and display name become custom while its color
        // values stay, so editing continues on top of the preset; the builtins entry is untouched
        // because the draft came from copy().
        if (!"custom".equals(draft.id) && ThemeManager.get().getBuiltins().containsKey(draft.id)) {
            draft.id = "custom";
            draft.displayName = "Custom";
            refreshThemeButtons();
        }
    }

    private void onColorChanged(String role, String value, EditBox box) {
        if (!ThemeColors.isValidHex(value)) {
            // Invalid input turns the field red and leaves the draft unchanged, so the preview
            // keeps the last valid color; valid input restores the normal grey text.
            box.m_94202_(0xFF5555);
            errorMessage = "Invalid HEX for " + Theme.roleLabel(role) + ": '" + value + "' (use #RRGGBB)";
            return;
        }
        box.m_94202_(0xE0E0E0);
        errorMessage = "";
        statusMessage = "";
        forkToCustomIfBuiltin();
        draft.setRole(role, ThemeColors.parseHex(value));
        // Applied on Apply/Save; the preview renders the draft directly.
    }

    private void onPercentChanged(String value, boolean background) {
        try {
            // Only whole numbers 0 to 100 after trimming are accepted, e.g. "50" sets the fraction
            // to 0.5, while "101", "-1", "abc" or an empty field all end in the same error and
            // leave the draft as it was.
            int pct = Integer.parseInt(value.trim());
            if (pct < 0 || pct > 100) throw new NumberFormatException();
            errorMessage = "";
            statusMessage = "";
            forkToCustomIfBuiltin();
            if (background) draft.backgroundAlpha = pct / 100f;
            else draft.overlayStrength = pct / 100f;
        } catch (NumberFormatException e) {
            errorMessage = "Transparency must be 0-100";
        }
    }

    /**
     * Push a copy of the draft to the theme manager; optionally save to disk.
     */
    private void onApply(boolean persist) {
        // Validate all color boxes before applying.
        for (Map.Entry<String, EditBox> e : colorBoxes.entrySet()) {
            // colorBoxes is cleared on every rebuild and filled only by the Colors tab, so on the
            // Themes or Style tab this check passes without looking at anything.
            if (!ThemeColors.isValidHex(e.getValue().m_94155_())) {
                errorMessage = "Fix invalid HEX for " + Theme.roleLabel(e.getKey()) + " first";
                return;
            }
        }
        // If the draft differs from its built-in preset without having been forked, fork now.
        if (!"custom".equals(draft.id)
                && ThemeManager.get().getBuiltins().containsKey(draft.id)
                && !draft.equals(ThemeManager.get().getBuiltins().get(draft.id))) {
            forkToCustomIfBuiltin();
        }
        // The manager receives draft.copy() rather than the draft object the screen keeps editing.
        ThemeManager.get().applyDraft(draft.copy());
        if (persist) ThemeManager.get().save();
        errorMessage = "";
        // Without persist the change lives only in the manager's memory, which the status text
        // points out.
        statusMessage = persist ? "Saved." : "Applied (not saved yet — press Save).";
    }

    private void onReset() {
        ThemeManager.get().resetToDefault();
        ThemeManager.get().save();
        // The draft is re-read after the reset so the screen shows what resetToDefault chose, and
        // the rebuild refreshes every field from it.
        this.draft = ThemeManager.get().getActive().copy();
        errorMessage = "";
        statusMessage = "Reset to Classic AE2.";
        m_232761_();
    }

    private void closeToParent() {
        // A screen opened by the command has a null parent, so null is handed to the client here.
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }

    // --- Render ---

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        int margin = 10;

        gfx.m_280056_(this.f_96547_, "AE2 GUI Themes — " + draft.displayName, margin, 14, 0xFFFFFF, false);

        if (section == Section.THEMES) {
            // Row count is the ceiling of buttons/5, matching the 23-pixel row pitch of
            // initThemesTab, e.g. 7 themes give 2 rows and the tip at y 40+46+10 = 96.
            int rows = (themeButtons.size() + 4) / 5;
            int hintY = 40 + rows * 23 + 10;
            gfx.m_280056_(this.f_96547_, "Tip: use the < T > buttons in any AE2 machine GUI for instant switching.",
                    margin, hintY, 0x7DD3FC, false);
        } else if (section == Section.COLORS) {
            for (Map.Entry<String, EditBox> e : colorBoxes.entrySet()) {
                EditBox box = e.getValue();
                gfx.m_280056_(this.f_96547_, Theme.roleLabel(e.getKey()),
                        box.m_252754_() - 106, box.m_252907_() + 5, 0xCFCFCF, false);
                // Swatch
                int swatch = 0xFF000000 | (draft.getRole(e.getKey()) & 0xFFFFFF);
                // The role color is forced opaque; a black 12x16 frame is filled first and the
                // color drawn 1 pixel inside it.
                gfx.m_280509_(box.m_252754_() - 16, box.m_252907_() + 1, box.m_252754_() - 4, box.m_252907_() + 17, 0xFF000000);
                gfx.m_280509_(box.m_252754_() - 15, box.m_252907_() + 2, box.m_252754_() - 5, box.m_252907_() + 16, swatch);
            }
        } else { // STYLE
            // initStyleTab sets both boxes whenever section is STYLE, so they are read here
            // without a null check.
            gfx.m_280056_(this.f_96547_, "Background %", margin, alphaBox.m_252907_() + 5, 0xCFCFCF, false);
            gfx.m_280056_(this.f_96547_, "Overlay %", margin, strengthBox.m_252907_() + 5, 0xCFCFCF, false);
        }

        // Live preview swatch pane (right column, above the status line)
        int sx = this.f_96543_ - margin - 200;
        // The preview is 60 pixels tall and ends 12 pixels above the status line at height-42,
        // e.g. height 240 gives y 126 to 186 with the status text at 198.
        int sy = this.f_96544_ - 42 - 12 - 60;
        drawPreview(gfx, sx, sy, 200, 60);

        // Status / error line (bottom, above action row)
        if (!errorMessage.isEmpty()) {
            gfx.m_280056_(this.f_96547_, errorMessage, margin, this.f_96544_ - 42, 0xFF5555, false);
        } else if (!statusMessage.isEmpty()) {
            gfx.m_280056_(this.f_96547_, statusMessage, margin, this.f_96544_ - 42, 0x7DD3FC, false);
        } else if ("custom".equals(draft.id)) {
            gfx.m_280056_(this.f_96547_, "Editing Custom theme.", margin, this.f_96544_ - 42, 0x7DD3FC, false);
        }
    }

    /** Tiny live mockup of the selected theme. */
    private void drawPreview(GuiGraphics gfx, int x, int y, int w, int h) {
        // Most colors are made opaque by OR-ing 0xFF000000 onto their RGB; the background instead
        // uses backgroundAlpha clamped to 0..1 and scaled to 0..255 (0.5 gives 128), and the panel
        // a fixed alpha of 200.
        gfx.m_280056_(this.f_96547_, "Preview", x, y - 10, 0xCFCFCF, false);
        // background global alpha
        gfx.m_280509_(x, y, x + w, y + h,
                ThemeColors.withAlpha(draft.background, Math.round(ThemeColors.clamp01(draft.backgroundAlpha) * 255f)));
        // panel + border frame
        gfx.m_280509_(x + 3, y + 3, x + w - 3, y + 14, ThemeColors.withAlpha(draft.panel, 200));
        gfx.m_280637_(x, y, w, h, draft.border);
        // text line
        gfx.m_280056_(this.f_96547_, "ME Terminal", x + 6, y + 5, 0xFF000000 | (draft.text & 0xFFFFFF), false);
        // slot grid row + highlight glow
        int sx = x + 8, sy = y + 18;
        // Nine 17-pixel slots on a 19-pixel pitch span 169 pixels from x+8, inside the 200-wide
        // pane; the highlight frame at sx+38 outlines the third slot.
        for (int c = 0; c < 9; c++) {
            int px = sx + c * 19;
            gfx.m_280509_(px, sy, px + 17, sy + 17, 0xFF000000 | (draft.slot & 0xFFFFFF));
            gfx.m_280637_(px, sy, 18, 18, draft.border);
        }
        gfx.m_280637_(sx + 38, sy, 18, 18, draft.highlight);
        // button state swatches
        int by = y + h - 15;
        // Three 58-wide bars show the normal, hover and pressed button colors side by side, 6
        // pixels apart.
        gfx.m_280509_(x + 8, by, x + 66, by + 11, 0xFF000000 | (draft.button & 0xFFFFFF));
        gfx.m_280509_(x + 72, by, x + 130, by + 11, 0xFF000000 | (draft.buttonHover & 0xFFFFFF));
        gfx.m_280509_(x + 136, by, x + 194, by + 11, 0xFF000000 | (draft.buttonPressed & 0xFFFFFF));
        gfx.m_280056_(this.f_96547_, "64", sx + 4, sy + 5, 0xFF000000 | (draft.text & 0xFFFFFF), false);
        gfx.m_280056_(this.f_96547_, "craft", x + 12, by + 2, 0xFF000000 | (draft.textSecondary & 0xFFFFFF), false);
    }

}
