/*
 * Builds one test's game in a temporary directory: any given config text is written first, then
 * Minecraft, then the mod, whose constructor loads that file and joins the event bus, and finally
 * the command-registration event fills a dispatcher private to this Host. Tests drive the mod
 * through run, gui, click and type, read pixels through render and has, and read the written JSON
 * through saved. ThemeManager.get() hands every Host the same manager, so the constructor resets
 * it and refills its builtins before the mod loads, and close takes the mod off the bus so a later
 * Host's mod is the only one receiving events.
 */
package com.fentaza;

import com.fentaza.theme.BuiltinThemes;
import com.fentaza.theme.ThemeManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;

/** The game's part in a test: a fresh game directory, the mod constructed as Forge would. */
final class Host implements AutoCloseable {
    /**
     * Command feedback collects in player.messages, which run and the tests read.
     */
    final LocalPlayer player = new LocalPlayer();
    final Minecraft mc;
    final Path dir;
    private final AE2GuiThemes mod;
    /**
     * A dispatcher per Host keeps commands registered in an earlier test out of this one.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    Host(Path dir, String config) throws IOException {
        this.dir = dir;
        // With a null config no file is written and no directory is created, so the mod starts
        // from whatever load does without a file.
        if (config != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), config);
        }
        mc = new Minecraft(dir.toFile(), player);
        // The shared manager may still hold an earlier test's state, such as a builtin edited by
        // applyDraft or an added id like "mine"; resetting it and refilling the builtins from
        // BuiltinThemes.all() undoes that.
        ThemeManager.get().resetToDefault();
        ThemeManager.get().getBuiltins().clear();
        ThemeManager.get().getBuiltins().putAll(BuiltinThemes.all());
        // The mod comes after the config file and the reset, so load reads this test's file on top
        // of defaults.
        mod = new AE2GuiThemes();
        // This post reaches the mod only because its constructor has already registered it on the
        // bus.
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
    }

    /**
     * The same path the mod writes when it saves, so saved() sees exactly what a later start would
     * load.
     */
    Path configFile() {
        return dir.resolve("config/ae2guithemes.json");
    }

    JsonObject saved() throws IOException {
        return JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
    }

    List<String> run(String command) throws CommandSyntaxException {
        // Clearing first and copying afterwards means the returned list holds only this command's
        // messages and stays fixed when later calls clear the player's list.
        player.messages.clear();
        dispatcher.execute(command, new CommandSourceStack(player));
        return List.copyOf(player.messages);
    }

    /** Types /ae2theme gui; the screen opens on the next client task run. */
    void gui() throws CommandSyntaxException {
        run("ae2theme gui");
        mc.runTasks();
    }

    List<String> complete(String partial) throws CommandSyntaxException {
        return dispatcher.getCompletionSuggestions(partial, new CommandSourceStack(player)).getList();
    }

    AbstractWidget widget(String label) {
        // Unlike the lookup in Example, visibility and activity are ignored and a missing label
        // gives null, so click on an absent label fails with a NullPointerException.
        for (Object child : mc.f_91080_.m_6702_()) {
            if (child instanceof AbstractWidget w && w.getMessage().getString().equals(label)) return w;
        }
        return null;
    }

    void click(String label) {
        AbstractWidget w = widget(label);
        // The click lands one pixel inside the top-left corner; runTasks then lets a screen change
        // made by the click, such as Done or T, take effect before the test looks.
        mc.f_91080_.mouseClicked(w.m_252754_() + 1, w.m_252907_() + 1, 0);
        mc.runTasks();
    }

    void type(String label, String text) {
        ((EditBox) widget(label)).m_94144_(text);
    }

    BufferedImage render(int mouseX, int mouseY) {
        // Each call paints onto a fresh canvas, so no pixels are left over from an earlier render.
        GuiGraphics gfx = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        mc.f_91080_.m_88315_(gfx, mouseX, mouseY, 0f);
        return gfx.image();
    }

    /** Whether any pixel in [x0, x1) x [y0, y1) has exactly this color. */
    static boolean has(BufferedImage image, int x0, int y0, int x1, int y1, int argb) {
        // Both ranges are half-open, and every point in them must lie inside the image, or getRGB
        // throws.
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (image.getRGB(x, y) == argb) return true;
            }
        }
        return false;
    }

    long widgetCount() {
        // Only AbstractWidget children are counted, so other children do not change the button
        // counts the tests expect.
        return mc.f_91080_.m_6702_().stream().filter(AbstractWidget.class::isInstance).count();
    }

    @Override
    public void close() {
        // Without this, the next Host in the same test, as in job14, would have two mods handling
        // each event.
        MinecraftForge.EVENT_BUS.unregister(mod);
    }

    /** A container screen outside AE2's packages, with one slot. */
    static class PlainScreen extends AbstractContainerScreen<PlainScreen.Menu> {
        /**
         * The menu holds a single slot at 8,18, so the screen has slot content while sitting
         * outside AE2's packages.
         */
        static class Menu extends AbstractContainerMenu {
            Menu() {
                f_38839_.add(new Slot(8, 18, false));
            }
        }

        PlainScreen() {
            super(new Menu(), Component.m_237113_("Chest"));
        }

        /**
         * The empty renderBg draws nothing, so the test backdrop shows where the mod draws no
         * overlay.
         */
        @Override
        protected void renderBg(GuiGraphics gfx, float partialTick, int mouseX, int mouseY) {}
    }
}
