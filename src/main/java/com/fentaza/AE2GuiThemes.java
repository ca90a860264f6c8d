package com.fentaza;

import com.fentaza.apply.AE2ScreenDetector;
import com.fentaza.apply.ThemeOverlayRenderer;
import com.fentaza.apply.ThemeScreenButton;
import com.fentaza.command.ThemeCommands;
import com.fentaza.theme.ThemeManager;

import net.minecraftforge.client.event.ContainerScreenEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side entry point: loads the config and wires the command, the AE2 screen buttons and
 * the overlay into Forge's event bus. The text recolor is applied by the mixin config.
 */
@Mod("ae2guithemes")
public final class AE2GuiThemes {

    public AE2GuiThemes() {
        ThemeManager.get().load();
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        ThemeCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onScreenInit(ScreenEvent.Init.Post event) {
        ThemeScreenButton.onScreenInit(event);
    }

    /** The renderer does not check the screen itself, so only AE2 screens are handed on. */
    @SubscribeEvent
    public void onRenderBackground(ContainerScreenEvent.Render.Background event) {
        if (AE2ScreenDetector.isAE2Screen(event.getContainerScreen())) {
            ThemeOverlayRenderer.renderBackground(event.getContainerScreen(), event.getGuiGraphics());
        }
    }

    @SubscribeEvent
    public void onRenderForeground(ContainerScreenEvent.Render.Foreground event) {
        if (AE2ScreenDetector.isAE2Screen(event.getContainerScreen())) {
            ThemeOverlayRenderer.renderForeground(event.getContainerScreen(), event.getGuiGraphics(),
                    event.getMouseX(), event.getMouseY());
        }
    }
}
