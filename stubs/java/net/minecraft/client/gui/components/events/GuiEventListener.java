// Stand-in for Minecraft's GuiEventListener (not served here): what a screen holds and clicks.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }
}
