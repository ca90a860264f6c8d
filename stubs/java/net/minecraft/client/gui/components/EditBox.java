// Stand-in for Minecraft's EditBox (not served here): a text box with a maximum length, a text
// color and a responder that setValue fires, as vanilla's does.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * No cursor, selection, focus or input filter is kept, so setValue stores any string cut to the
 * maximum length, and rendering shows no cursor.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setMaxLength. */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    /** setValue. */
    public void m_94144_(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) responder.accept(this.value);
    }

    /** setResponder. */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setTextColor. */
    public void m_94202_(int color) {
        this.textColor = color;
    }

    /** getValue. */
    public String m_94155_() {
        return value;
    }

    @Override
    protected void renderWidget(GuiGraphics gfx, int mouseX, int mouseY) {
        int x = m_252754_(), y = m_252907_();
        gfx.m_280509_(x, y, x + m_5711_(), y + m_93694_(), 0xFFA0A0A0);
        gfx.m_280509_(x + 1, y + 1, x + m_5711_() - 1, y + m_93694_() - 1, 0xFF000000);
        gfx.m_280056_(font, value, x + 4, y + (m_93694_() - 8) / 2, textColor, false);
    }
}
