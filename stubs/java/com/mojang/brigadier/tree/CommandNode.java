// Stand-in for Brigadier (not served here), written from the calls of this project: one node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Command<S> command;
    private final SuggestionProvider<S> suggestions;
    private final List<CommandNode<S>> children = new ArrayList<>();

    /** A literal node has no argument type. */
    public CommandNode(String name, ArgumentType<?> type, Command<S> command, SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.suggestions = suggestions;
    }

    public String getName() { return name; }
    public Command<S> getCommand() { return command; }
    public List<CommandNode<S>> getChildren() { return children; }
    public boolean isArgument() { return type != null; }

    /** The value this node reads from a word, or null when the word is not for it. */
    public Object read(String word) {
        if (type == null) return name.equals(word) ? word : null;
        try {
            return type.parse(word);
        } catch (CommandSyntaxException e) {
            return null;
        }
    }

    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
        if (type == null) builder.suggest(name);
        else if (suggestions != null) suggestions.getSuggestions(context, builder);
    }
}
