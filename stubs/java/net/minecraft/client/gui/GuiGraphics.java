// Stand-in for Minecraft's GuiGraphics (not served here): paints into a BufferedImage that the
// host can save as a PNG. Fills, gradient fills, outlines and text go through the pose's
// translation and scale; setColor tints everything drawn after it.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

public class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D canvas;
    private final PoseStack pose = new PoseStack();
    private float[] tint = {1f, 1f, 1f, 1f};

    /** A canvas with the dimmed backdrop that the world would show behind a screen. */
    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        canvas = image.createGraphics();
        canvas.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        canvas.setColor(new Color(0x303030));
        canvas.fillRect(0, 0, width, height);
    }

    public BufferedImage image() {
        return image;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    private Color color(int argb) {
        return new Color(Math.round(((argb >> 16) & 0xFF) * tint[0]), Math.round(((argb >> 8) & 0xFF) * tint[1]),
                Math.round((argb & 0xFF) * tint[2]), Math.round((argb >>> 24) * tint[3]));
    }

    private int screenX(float x) {
        Matrix4f m = pose.m_85850_().m_252922_();
        return Math.round(m.m00() * x + m.m30());
    }

    private int screenY(float y) {
        Matrix4f m = pose.m_85850_().m_252922_();
        return Math.round(m.m11() * y + m.m31());
    }

    private void rect(int x0, int y0, int x1, int y1) {
        int left = screenX(Math.min(x0, x1)), top = screenY(Math.min(y0, y1));
        canvas.fillRect(left, top, screenX(Math.max(x0, x1)) - left, screenY(Math.max(y0, y1)) - top);
    }

    /** fill. */
    public void m_280509_(int x0, int y0, int x1, int y1, int color) {
        canvas.setPaint(color(color));
        rect(x0, y0, x1, y1);
    }

    /** fillGradient, top color to bottom color. */
    public void m_285978_(RenderType type, int x0, int y0, int x1, int y1, int colorFrom, int colorTo, int z) {
        canvas.setPaint(colorFrom == colorTo ? color(colorFrom)
                : new GradientPaint(0, screenY(y0), color(colorFrom), 0, screenY(y1), color(colorTo)));
        rect(x0, y0, x1, y1);
    }

    /** renderOutline. */
    public void m_280637_(int x, int y, int width, int height, int color) {
        m_280509_(x, y, x + width, y + 1, color);
        m_280509_(x, y + height - 1, x + width, y + height, color);
        m_280509_(x, y + 1, x + 1, y + height - 1, color);
        m_280509_(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** setColor. */
    public void m_280246_(float r, float g, float b, float a) {
        tint = new float[] {r, g, b, a};
    }

    /** drawString: a color without alpha bits is drawn opaque. Returns the end x. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        canvas.setFont(font.awt);
        canvas.setPaint(color(color));
        canvas.drawString(text, screenX(x), screenY(y) + 8);
        return x + font.width(text);
    }
}
