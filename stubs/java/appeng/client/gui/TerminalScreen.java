// Stand-in for an AE2 terminal screen (AE2 is not served here): a container screen in an appeng
// package whose "widgets" object holds a "compositeWidgets" map of side panels, each with
// getBounds, isVisible and updateBeforeRender. The upgrade panel reports a zero size until its
// updateBeforeRender hook lays it out.
package appeng.client.gui;

import appeng.menu.TerminalMenu;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

public class TerminalScreen extends AbstractContainerScreen<TerminalMenu> {
    public final WidgetContainer widgets = new WidgetContainer();

    public TerminalScreen() {
        super(new TerminalMenu(), Component.m_237113_("Terminal"));
        widgets.compositeWidgets.put("toolbar", new Panel(new Rect2i(-22, 4, 18, 60), true, false));
        widgets.compositeWidgets.put("upgrades", new Panel(new Rect2i(imageWidth + 4, 4, 22, 76), true, true));
    }

    @Override
    protected void renderBg(GuiGraphics gfx, float partialTick, int mouseX, int mouseY) {
        for (Object widget : widgets.compositeWidgets.values()) {
            Rect2i r = ((Panel) widget).getBounds();
            if (((Panel) widget).isVisible() && r.m_110090_() > 0) {
                frame(gfx, leftPos + r.m_110085_(), topPos + r.m_110086_(), r.m_110090_(), r.m_110091_());
            }
        }
        frame(gfx, leftPos, topPos, imageWidth, imageHeight);
        for (Slot slot : menu.f_38839_) {
            gfx.m_280509_(leftPos + slot.f_40220_ - 1, topPos + slot.f_40221_ - 1,
                    leftPos + slot.f_40220_ + 17, topPos + slot.f_40221_ + 17, 0xFF373737);
            gfx.m_280509_(leftPos + slot.f_40220_, topPos + slot.f_40221_,
                    leftPos + slot.f_40220_ + 16, topPos + slot.f_40221_ + 16, 0xFF8B8B8B);
        }
    }

    private static void frame(GuiGraphics gfx, int x, int y, int w, int h) {
        gfx.m_280509_(x, y, x + w, y + h, 0xFF555555);
        gfx.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFC6C6C6);
    }

    public static class WidgetContainer {
        public final Map<String, Object> compositeWidgets = new LinkedHashMap<>();
    }

    public static class Panel {
        private final Rect2i laidOut;
        private final boolean visible;
        private Rect2i bounds;

        /** Bounds relative to the window's corner; a lazy panel reports zero until laid out. */
        public Panel(Rect2i bounds, boolean visible, boolean lazy) {
            this.laidOut = bounds;
            this.visible = visible;
            this.bounds = lazy ? new Rect2i(0, 0, 0, 0) : bounds;
        }

        public Rect2i getBounds() {
            return bounds;
        }

        public boolean isVisible() {
            return visible;
        }

        public void updateBeforeRender() {
            bounds = laidOut;
        }
    }
}
