// Stand-in for Minecraft's CommandSourceStack (not served here): success and failure lines go
// to the player's chat.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    private final LocalPlayer player;

    public CommandSourceStack(LocalPlayer player) {
        this.player = player;
    }

    /** sendSuccess. */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        player.m_5661_(message.get(), false);
    }

    /** sendFailure. */
    public void m_81352_(Component message) {
        player.m_5661_(message, false);
    }
}
