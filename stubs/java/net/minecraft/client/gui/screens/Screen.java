// Stand-in for Minecraft's Screen (not served here): title, size, font, its widgets, init (which
// posts Forge's ScreenEvent.Init.Post), rebuild, render of its widgets and a mouse click.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen {
    protected final Component f_96539_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    protected Minecraft f_96541_;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component getTitle() {
        return f_96539_;
    }

    public void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.font;
        f_96543_ = width;
        f_96544_ = height;
        m_232761_();
        // Only Init.Post is posted; Forge also posts a cancellable Init.Pre first and skips
        // building the widgets when it is cancelled.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, children::add));
    }

    protected void m_7856_() {}

    /** rebuildWidgets. */
    protected void m_232761_() {
        children.clear();
        m_7856_();
    }

    /** addRenderableWidget. */
    protected <T extends GuiEventListener> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    /** children. */
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    /** isPauseScreen. */
    public boolean m_7043_() {
        return true;
    }

    /** render: the widgets. */
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener child : children) {
            if (child instanceof AbstractWidget widget) widget.m_88315_(gfx, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Unlike the game, the child that takes the click is neither focused nor set dragging.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) return true;
        }
        return false;
    }
}
