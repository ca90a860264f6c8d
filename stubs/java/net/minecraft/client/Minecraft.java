// Stand-in for Minecraft's client (not served here): the single instance, game directory, open
// screen, player and the queue of client tasks that the host runs on its next tick.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static Minecraft instance;

    public final File f_91069_;
    public Screen f_91080_;
    public LocalPlayer f_91074_;
    public final Font font = new Font();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(File gameDirectory, LocalPlayer player) {
        this.f_91069_ = gameDirectory;
        this.f_91074_ = player;
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /** setScreen: the new screen is initialised at the GUI size. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** execute: queued for the next tick. */
    public void m_6937_(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
