// Stand-in for Brigadier (not served here), written from the calls of this project: a literal node.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command) {
        super(literal, null, command, null);
    }
}
