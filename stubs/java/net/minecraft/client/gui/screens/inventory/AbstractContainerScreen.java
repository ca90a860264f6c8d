// Stand-in for Minecraft's AbstractContainerScreen (not served here) with Forge's getters. Its
// render keeps the game's order: background, the Background event, widgets, slot items, then
// under a pose translated to the window's corner the labels and the Foreground event.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.client.event.ContainerScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176, imageHeight = 166;
    protected int leftPos, topPos;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void m_7856_() {
        leftPos = (f_96543_ - imageWidth) / 2;
        topPos = (f_96544_ - imageHeight) / 2;
    }

    public int getGuiLeft() { return leftPos; }
    public int getGuiTop() { return topPos; }
    public int getXSize() { return imageWidth; }
    public int getYSize() { return imageHeight; }

    /** getMenu. */
    public T m_6262_() {
        return menu;
    }

    protected abstract void renderBg(GuiGraphics gfx, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics gfx, int mouseX, int mouseY) {
        // Draws only the title; the game also draws the player inventory's label.
        gfx.m_280056_(f_96547_, f_96539_.getString(), 8, 6, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        renderBg(gfx, partialTick, mouseX, mouseY);
        MinecraftForge.EVENT_BUS.post(new ContainerScreenEvent.Render.Background(this, gfx, mouseX, mouseY));
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        for (Slot slot : menu.f_38839_) {
            int x = leftPos + slot.f_40220_, y = topPos + slot.f_40221_;
            // Fills a small square where the game draws the slot's item, and does so for inactive
            // slots too, which the game skips.
            if (slot.m_6657_()) gfx.m_280509_(x + 3, y + 3, x + 13, y + 13, 0xFFB87333);
        }
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().translate(leftPos, topPos, 0);
        renderLabels(gfx, mouseX, mouseY);
        MinecraftForge.EVENT_BUS.post(new ContainerScreenEvent.Render.Foreground(this, gfx, mouseX, mouseY));
        gfx.m_280168_().m_85849_();
    }
}
