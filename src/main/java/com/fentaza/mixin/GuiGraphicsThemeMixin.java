package com.fentaza.mixin;

import com.fentaza.apply.AE2ScreenDetector;
import com.fentaza.apply.ThemeOverlayRenderer;
import com.fentaza.theme.ThemeManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Recolors text drawn through the GuiGraphics.drawString overloads while an AE2 screen
 * is open and the overlay and text recolor options are enabled.
 */
@Mixin(value = GuiGraphics.class, remap = true)
public abstract class GuiGraphicsThemeMixin {

    @Unique private static final Logger fentaza$log = LoggerFactory.getLogger("ae2guithemes");
    /**
     * Set on the first recognized color, so the activation message is normally logged once per
     * game session.
     */
    @Unique private static volatile boolean fentaza$aliveLogged = false;
    /**
     * Distinct passthrough colors already logged. Remap adds to it only while it holds fewer than
     * eight entries.
     */
    @Unique private static final Set<Integer> fentaza$misses =
        Collections.synchronizedSet(new HashSet<>());

    @Unique
    private static boolean fentaza$shouldRemap() {
        // Any exception from the option or screen checks turns remapping off for that call, so
        // drawing the text never fails because of it.
        try {
            // Both options must be on. The screen test runs only after they pass.
            if (!ThemeManager.get().isOverlayEnabled() || !ThemeManager.get().isTextRecolorEnabled()) return false;
            return AE2ScreenDetector.isAE2Screen(Minecraft.m_91087_().f_91080_);
        } catch (Exception e) {
            return false;
        }
    }

    /** Swaps a recognized text color for its themed counterpart.
     *  - Recognized color: swap it (logged once).
     *  - Unrecognized color: pass it through (the first few distinct ones are logged). */
    @Unique
    private int fentaza$remap(int color) {
        if (ThemeOverlayRenderer.hasTextRole(color)) {
            int swapped = ThemeOverlayRenderer.remapTextColor(color);
            if (!fentaza$aliveLogged) {
                fentaza$aliveLogged = true;
                fentaza$log.info("[ae2guithemes] text recolor active ({} -> {})",
                    fentaza$hex(color), fentaza$hex(swapped));
            }
            return swapped;
        }
        // add returns false for a color already seen, so each passthrough color is logged once,
        // and at most eight are logged.
        if (fentaza$misses.size() < 8 && fentaza$misses.add(color)) {
            fentaza$log.info("[ae2guithemes] text color passthrough {}", fentaza$hex(color));
        }
        return color;
    }

    @Unique
    private static String fentaza$hex(int color) {
        // Prints all 32 bits including alpha, e.g. 0xFF404040 -> "#FF404040".
        return String.format("#%08X", color);
    }

    // ordinal = 2 selects the third int parameter (the color, after x and y).
    // require = 0 lets a missing target be skipped instead of failing.
    @ModifyVariable(method = "drawString(Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)I",
            at = @At("HEAD"), ordinal = 2, argsOnly = true, require = 0)
    private int fentaza$remapStringColor(int color) {
        // Runs at the start of every drawString call, so the options and screen are checked again
        // on each draw.
        return fentaza$shouldRemap() ? fentaza$remap(color) : color;
    }

    @ModifyVariable(method = "drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)I",
            at = @At("HEAD"), ordinal = 2, argsOnly = true, require = 0)
    private int fentaza$remapComponentColor(int color) {
        return fentaza$shouldRemap() ? fentaza$remap(color) : color;
    }

    @ModifyVariable(method = "drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/util/FormattedCharSequence;IIIZ)I",
            at = @At("HEAD"), ordinal = 2, argsOnly = true, require = 0)
    private int fentaza$remapSequenceColor(int color) {
        return fentaza$shouldRemap() ? fentaza$remap(color) : color;
    }
}
