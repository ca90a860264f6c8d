// Stand-in for Forge (not served here): the container screen's render events.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge declares this class and Render abstract; here both are concrete, though their constructors
 * are protected.
 */
public class ContainerScreenEvent extends Event {
    private final AbstractContainerScreen<?> screen;

    protected ContainerScreenEvent(AbstractContainerScreen<?> screen) {
        this.screen = screen;
    }

    public AbstractContainerScreen<?> getContainerScreen() {
        return screen;
    }

    public static class Render extends ContainerScreenEvent {
        private final GuiGraphics guiGraphics;
        private final int mouseX, mouseY;

        protected Render(AbstractContainerScreen<?> screen, GuiGraphics guiGraphics, int mouseX, int mouseY) {
            super(screen);
            this.guiGraphics = guiGraphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public GuiGraphics getGuiGraphics() { return guiGraphics; }
        public int getMouseX() { return mouseX; }
        public int getMouseY() { return mouseY; }

        /** After the screen's background, before its widgets and slots. */
        public static class Background extends Render {
            public Background(AbstractContainerScreen<?> screen, GuiGraphics guiGraphics, int mouseX, int mouseY) {
                super(screen, guiGraphics, mouseX, mouseY);
            }
        }

        /** After the labels, with the pose translated to the window's corner. */
        public static class Foreground extends Render {
            public Foreground(AbstractContainerScreen<?> screen, GuiGraphics guiGraphics, int mouseX, int mouseY) {
                super(screen, guiGraphics, mouseX, mouseY);
            }
        }
    }
}
