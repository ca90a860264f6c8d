package com.fentaza.theme;

/**
 * ARGB color helpers: hex text as the color boxes and BuiltinThemes write it, and alpha math.
 */
public final class ThemeColors {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private ThemeColors() {}

    /**
     * "#RRGGBB" comes out opaque (alpha 0xFF); "#AARRGGBB" keeps its alpha. Digits in either
     * case. Callers check isValidHex first.
     */
    public static int parseHex(String hex) {
        String digits = hex.substring(1);
        int value = (int) Long.parseLong(digits, 16);
        return digits.length() == 6 ? 0xFF000000 | value : value;
    }

    public static boolean isValidHex(String hex) {
        return hex != null && hex.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }

    /** "#RRGGBB" for an opaque color, "#AARRGGBB" otherwise, so parseHex reads it back. */
    public static String toHex(int argb) {
        if ((argb >>> 24) == 0xFF) return String.format("#%06X", argb & 0xFFFFFF);
        return String.format("#%08X", argb);
    }

    /** The RGB part of {@code color} under an alpha of 0-255. */
    public static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0xFFFFFF);
    }

    public static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
