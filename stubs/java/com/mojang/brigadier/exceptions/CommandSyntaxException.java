// Stand-in for Brigadier (not served here), written from the calls of this project: an unknown or incomplete command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String input, int cursor) {
        super("Unknown or incomplete command at position " + cursor + ": "
                + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]");
    }
}
