// Stand-in for Minecraft's Button (not served here): a flat button that runs its OnPress when
// clicked, built through Button.Builder.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress {
        void m_93750_(Button button);
    }

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder. */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    protected void onClick() {
        onPress.m_93750_(this);
    }

    @Override
    protected void renderWidget(GuiGraphics gfx, int mouseX, int mouseY) {
        int x = m_252754_(), y = m_252907_(), w = m_5711_(), h = m_93694_();
        // Draws flat fills, a black border around a gray face that is darker when inactive and
        // lighter when hovered, where Minecraft's button draws a textured sprite.
        gfx.m_280509_(x, y, x + w, y + h, 0xFF000000);
        gfx.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, !f_93623_ ? 0xFF404040 : isHovered ? 0xFFB0B0B0 : 0xFF808080);
        Font font = Minecraft.m_91087_().font;
        String text = getMessage().getString();
        gfx.m_280056_(font, text, x + (w - font.width(text)) / 2, y + (h - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0, false);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;
        private Tooltip tooltip;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds. */
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** tooltip. */
        public Builder m_257505_(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        /** build. */
        public Button m_253136_() {
            Button button = new Button(x, y, width, height, message, onPress);
            button.setTooltip(tooltip);
            return button;
        }
    }
}
