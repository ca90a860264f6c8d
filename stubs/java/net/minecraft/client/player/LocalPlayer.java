// Stand-in for Minecraft's LocalPlayer (not served here): keeps the chat and action-bar lines
// that the host shows.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class LocalPlayer {
    public final List<String> messages = new ArrayList<>();

    /** displayClientMessage. */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }
}
