/*
 * Builds the predefined themes, each from an id, a display name and twelve hex color strings that
 * def passes through ThemeColors.parseHex into a Theme. all() makes a fresh LinkedHashMap on every
 * call, and list(), byId() and defaultCustom() all go through it, so no shared instance can be
 * changed by a caller. The insertion order in all() is the order ThemeManager copies into its
 * theme order.
 */
package com.fentaza.theme;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Predefined themes. Values in #RRGGBB hex.
 */
public final class BuiltinThemes {
    /**
     * Only static members are used, so the constructor is private to stop instances.
     */
    private BuiltinThemes() {}

    /**
     * ThemeManager treats this id as the user's own theme; all() never has an entry under it.
     */
    public static final String CUSTOM_ID = "custom";
    /**
     * Must match a key put in all(), because defaultCustom() and ThemeManager's fallback look it
     * up and would get null otherwise.
     */
    public static final String DEFAULT_ID = "classic_ae2";

    /**
     * The twelve color strings go in Theme constructor order: primary, secondary, background,
     * panel, border, text, textSecondary, highlight, slot, button, buttonHover, buttonPressed. All
     * are Strings, so swapping two arguments swaps their roles without any error. backgroundAlpha
     * and overlayStrength keep Theme's defaults of 0.85 and 0.9.
     */
    private static Theme def(String id, String name, String primary, String secondary,
                             String background, String panel, String border, String text,
                             String textSecondary, String highlight, String slot,
                             String button, String buttonHover, String buttonPressed) {
        return new Theme(id, name,
                ThemeColors.parseHex(primary), ThemeColors.parseHex(secondary),
                ThemeColors.parseHex(background), ThemeColors.parseHex(panel),
                ThemeColors.parseHex(border), ThemeColors.parseHex(text),
                ThemeColors.parseHex(textSecondary), ThemeColors.parseHex(highlight),
                ThemeColors.parseHex(slot), ThemeColors.parseHex(button),
                ThemeColors.parseHex(buttonHover), ThemeColors.parseHex(buttonPressed));
    }

    /** Insertion-order collection of the built-in themes. */
    public static Map<String, Theme> all() {
        // A new map per call: ThemeManager compares its edited copies against these entries to
        // decide which themes differ and must be saved.
        Map<String, Theme> m = new LinkedHashMap<>();
        // Keep the map key equal to the id argument; ThemeManager stores edited themes under their
        // id, so a mismatch would put an edit under a different key than its original.
        m.put("classic_ae2", def("classic_ae2", "Classic AE2",
                "#6D8AA5", "#2A3F5C", "#222640", "#2E3550", "#7B93B4",
                "#FFFFFF", "#A0AEC0", "#00E5FF", "#141821", "#3E6389", "#52749B", "#2A3F5C"));
        m.put("dark", def("dark", "Dark",
                "#4A4A52", "#2B2B30", "#131315", "#1E1E22", "#55555E",
                "#EDEDEF", "#9A9AA3", "#7DD3FC", "#0B0B0D", "#33333A", "#45454E", "#26262B"));
        m.put("light", def("light", "Light",
                "#7C8DA6", "#B9C4D4", "#EDEFF3", "#FFFFFF", "#9AA7BB",
                "#1B2430", "#5B6B80", "#0284C7", "#D7DCE3", "#C4CEDB", "#D9E1EB", "#A9B6C8"));
        m.put("cyan", def("cyan", "Cyan",
                "#00E5FF", "#0E7490", "#062A33", "#0B3B47", "#22D3EE",
                "#ECFEFF", "#8FD8E8", "#67E8F9", "#04181D", "#0E7490", "#0891B2", "#155E75"));
        m.put("blue", def("blue", "Blue",
                "#3B82F6", "#1D4ED8", "#0B1B3D", "#13295C", "#60A5FA",
                "#EFF6FF", "#9DB9E8", "#38BDF8", "#060D22", "#1D4ED8", "#2563EB", "#1E3A8A"));
        m.put("purple", def("purple", "Purple",
                "#A855F7", "#7E22CE", "#220F3D", "#341563", "#C084FC",
                "#FAF5FF", "#C4A5E8", "#E879F9", "#12071F", "#7E22CE", "#9333EA", "#581C87"));
        m.put("red", def("red", "Red",
                "#EF4444", "#B91C1C", "#330D0D", "#4A1414", "#F87171",
                "#FEF2F2", "#E8A5A5", "#FB923C", "#1C0606", "#B91C1C", "#DC2626", "#7F1D1D"));
        m.put("green", def("green", "Green",
                "#22C55E", "#15803D", "#0B2B18", "#123D22", "#4ADE80",
                "#F0FDF4", "#9BD8AE", "#A3E635", "#071A0F", "#15803D", "#16A34A", "#14532D"));
        m.put("orange", def("orange", "Orange",
                "#F97316", "#C2410C", "#331505", "#4A2208", "#FB923C",
                "#FFF7ED", "#E8B98F", "#FACC15", "#1D0D03", "#C2410C", "#EA580C", "#7C2D12"));
        m.put("pink", def("pink", "Pink",
                "#EC4899", "#BE185D", "#33101F", "#4E1530", "#F472B6",
                "#FDF2F8", "#E8A5C4", "#FDA4AF", "#1E0A13", "#BE185D", "#DB2777", "#831843"));
        m.put("monochrome", def("monochrome", "Monochrome",
                "#B0B0B0", "#5A5A5A", "#101010", "#1C1C1C", "#8A8A8A",
                "#FFFFFF", "#B5B5B5", "#FFFFFF", "#050505", "#3A3A3A", "#555555", "#262626"));
        m.put("nether", def("nether", "Nether",
                "#FF5A2A", "#8A1E0E", "#230B08", "#3D130D", "#A83226",
                "#FFE9DE", "#D89A86", "#FFB020", "#120504", "#8A1E0E", "#B32A16", "#5C130A"));
        m.put("end", def("end", "End",
                "#E8D44D", "#6B5E2E", "#12130C", "#1F2015", "#A89B4A",
                "#FFFBEA", "#C9C298", "#F0ABFC", "#0A0A06", "#6B5E2E", "#857A3D", "#3F3A1C"));
        m.put("matrix", def("matrix", "Matrix",
                "#00FF41", "#008F11", "#020A03", "#03130A", "#00C832",
                "#D8FFD8", "#6FCF7F", "#39FF14", "#000000", "#003B00", "#00A020", "#002200"));
        m.put("cyberpunk", def("cyberpunk", "Cyberpunk",
                "#FCEE0A", "#00F0FF", "#0D0221", "#1A0B3D", "#FF003C",
                "#F5F3FF", "#B8A6E8", "#FEFF00", "#080114", "#541388", "#FF003C", "#340A5E"));
        return m;
    }

    /**
     * Values come back in insertion order, and each call rebuilds every theme.
     */
    public static List<Theme> list() {
        return new ArrayList<>(all().values());
    }

    /**
     * Returns null for an unknown id, including "custom", which is never a key here.
     */
    public static Theme byId(String id) {
        return all().get(id);
    }

    /** The default custom theme (copy of Classic AE2). */
    public static Theme defaultCustom() {
        // The Classic AE2 palette and opacities, with the id set to "custom" and the name to
        // "Custom".
        Theme base = all().get(DEFAULT_ID).copy();
        base.id = CUSTOM_ID;
        base.displayName = "Custom";
        return base;
    }
}
