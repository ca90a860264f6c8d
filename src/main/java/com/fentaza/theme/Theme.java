/*
 * Holds one theme: an id, a display name, twelve int colors stored by role and two float
 * opacities. roles(), setRole(), getRole(), roleLabel() and roleOrder() use the same twelve role
 * strings, so editor and JSON code can reach a field by name. A new role has to be added to each
 * of those and to the constructor, copy(), equals() and hashCode(). ThemeManager keeps copies made
 * by copy() and uses equals() to tell edited themes from the originals.
 */
package com.fentaza.theme;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A theme: palette of ARGB colors by role + background alpha.
 * GSON-serializable (public fields, no final).
 */
public final class Theme {
    /** Theme id (e.g. "classic_ae2", "custom"). */
    public String id;
    /**
     * Shown in the UI; may be null after deserialization, which ThemeManager fills only for the
     * custom theme.
     */
    public String displayName;

    /**
     * Color fields are plain ints; the class comment describes them as ARGB, and BuiltinThemes
     * fills them from hex strings.
     */
    public int primary;
    public int secondary;
    public int background;
    public int panel;
    public int border;
    public int text;
    public int textSecondary;
    public int highlight;
    public int slot;
    public int button;
    public int buttonHover;
    public int buttonPressed;

    /** Panel opacity 0..1. */
    public float backgroundAlpha = 0.85f;
    /** Main overlay opacity 0..1. */
    public float overlayStrength = 0.9f;

    /**
     * Used when a theme is deserialized with Gson; the colors start at 0 and the names at null,
     * while the two opacities keep their initializers when the JSON leaves them out.
     */
    public Theme() {}

    /**
     * Takes no opacities, so they stay at 0.85 and 0.9 unless set afterwards.
     */
    public Theme(String id, String displayName, int primary, int secondary, int background,
                 int panel, int border, int text, int textSecondary, int highlight,
                 int slot, int button, int buttonHover, int buttonPressed) {
        this.id = id;
        this.displayName = displayName;
        this.primary = primary;
        this.secondary = secondary;
        this.background = background;
        this.panel = panel;
        this.border = border;
        this.text = text;
        this.textSecondary = textSecondary;
        this.highlight = highlight;
        this.slot = slot;
        this.button = button;
        this.buttonHover = buttonHover;
        this.buttonPressed = buttonPressed;
    }

    /**
     * The opacities are set after construction because the constructor doesn't take them; leaving
     * them out would reset them to the defaults and make the copy unequal to its source.
     */
    public Theme copy() {
        Theme t = new Theme(id, displayName, primary, secondary, background, panel, border,
                text, textSecondary, highlight, slot, button, buttonHover, buttonPressed);
        t.backgroundAlpha = backgroundAlpha;
        t.overlayStrength = overlayStrength;
        return t;
    }

    /** Ordered mapping role -> value, to iterate in the editor/JSON. */
    public Map<String, Integer> roles() {
        // A LinkedHashMap keeps the same order as roleOrder(). Values are boxed copies, so putting
        // into the map doesn't change the theme; use setRole.
        Map<String, Integer> m = new LinkedHashMap<>();
        m.put("primary", primary);
        m.put("secondary", secondary);
        m.put("background", background);
        m.put("panel", panel);
        m.put("border", border);
        m.put("text", text);
        m.put("textSecondary", textSecondary);
        m.put("highlight", highlight);
        m.put("slot", slot);
        m.put("button", button);
        m.put("buttonHover", buttonHover);
        m.put("buttonPressed", buttonPressed);
        return m;
    }

    /**
     * Role names match the field names exactly and are case sensitive; an unknown name throws
     * rather than being ignored.
     */
    public void setRole(String role, int argb) {
        switch (role) {
            case "primary" -> primary = argb;
            case "secondary" -> secondary = argb;
            case "background" -> background = argb;
            case "panel" -> panel = argb;
            case "border" -> border = argb;
            case "text" -> text = argb;
            case "textSecondary" -> textSecondary = argb;
            case "highlight" -> highlight = argb;
            case "slot" -> slot = argb;
            case "button" -> button = argb;
            case "buttonHover" -> buttonHover = argb;
            case "buttonPressed" -> buttonPressed = argb;
            default -> throw new IllegalArgumentException("unknown color role: " + role);
        }
    }

    /**
     * Uses the same keys as setRole and throws IllegalArgumentException for unknown ones.
     */
    public int getRole(String role) {
        return switch (role) {
            case "primary" -> primary;
            case "secondary" -> secondary;
            case "background" -> background;
            case "panel" -> panel;
            case "border" -> border;
            case "text" -> text;
            case "textSecondary" -> textSecondary;
            case "highlight" -> highlight;
            case "slot" -> slot;
            case "button" -> button;
            case "buttonHover" -> buttonHover;
            case "buttonPressed" -> buttonPressed;
            default -> throw new IllegalArgumentException("unknown color role: " + role);
        };
    }

    /** Friendly role label for the UI. */
    public static String roleLabel(String role) {
        // Unlike getRole, an unknown role doesn't throw; the raw key comes back as its label.
        return switch (role) {
            case "primary" -> "Primary";
            case "secondary" -> "Secondary";
            case "background" -> "Background";
            case "panel" -> "Panel";
            case "border" -> "Border";
            case "text" -> "Text";
            case "textSecondary" -> "Text Secondary";
            case "highlight" -> "Highlight";
            case "slot" -> "Slot";
            case "button" -> "Button";
            case "buttonHover" -> "Button Hover";
            case "buttonPressed" -> "Button Pressed";
            default -> role;
        };
    }

    /** Canonical order of the roles to view and edit. */
    public static String[] roleOrder() {
        // A new array per call, so a caller that changes it doesn't change the order for others.
        return new String[] { "primary", "secondary", "background", "panel", "border",
                "text", "textSecondary", "highlight", "slot", "button", "buttonHover", "buttonPressed" };
    }

    @Override
    public boolean equals(Object o) {
        // A null or non-Theme argument fails the pattern match and gives false. id and displayName
        // are compared with Objects.equals, so two null names count as equal.
        if (!(o instanceof Theme other)) return false;
        // Float.compare counts NaN as equal to NaN and tells 0.0 from -0.0, which == would not.
        return Objects.equals(id, other.id) && Objects.equals(displayName, other.displayName)
                && primary == other.primary && secondary == other.secondary
                && background == other.background && panel == other.panel
                && border == other.border && text == other.text
                && textSecondary == other.textSecondary && highlight == other.highlight
                && slot == other.slot && button == other.button
                && buttonHover == other.buttonHover && buttonPressed == other.buttonPressed
                && Float.compare(backgroundAlpha, other.backgroundAlpha) == 0
                && Float.compare(overlayStrength, other.overlayStrength) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares. They are all mutable, so changing a Theme
        // that sits in a hash set or is used as a map key leaves it under its old hash.
        return Objects.hash(id, displayName, primary, secondary, background, panel, border,
                text, textSecondary, highlight, slot, button, buttonHover, buttonPressed,
                backgroundAlpha, overlayStrength);
    }
}
