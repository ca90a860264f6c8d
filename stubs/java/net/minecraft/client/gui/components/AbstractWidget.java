// Stand-in for Minecraft's AbstractWidget (not served here): bounds, message, tooltip, the
// visible/active flags, hover tracking while rendering and a click inside its bounds.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    public boolean f_93624_ = true;
    public boolean f_93623_ = true;
    private final int x, y, width, height;
    private Component message;
    private Tooltip tooltip;
    protected boolean isHovered;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public int m_5711_() { return width; }
    public int m_93694_() { return height; }

    public Component getMessage() {
        return message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** isHoveredOrFocused. */
    public boolean m_274382_() {
        return isHovered;
    }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** render. */
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        isHovered = inside(mouseX, mouseY);
        renderWidget(gfx, mouseX, mouseY);
    }

    protected abstract void renderWidget(GuiGraphics gfx, int mouseX, int mouseY);

    /**
     * Any mouse button counts here, while Minecraft's widget accepts only the left button, plays
     * the click sound and passes the position to onClick.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !f_93624_ || !inside(mouseX, mouseY)) return false;
        onClick();
        return true;
    }

    protected void onClick() {}
}
