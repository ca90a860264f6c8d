// Stand-in for Brigadier (not served here), written from the calls of this project: the command tree; executes a typed
// line (words split on spaces) and lists completion suggestions for a partly typed one.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Brigadier's dispatcher, this one has no parse step, ParseResults, requirements or
 * redirects; a line is split on single spaces and matched word by word.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.getChildren().add(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(input, List.of(input.split(" ", -1)), arguments);
        if (node.getCommand() == null) throw new CommandSyntaxException(input, input.length());
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Brigadier's method takes ParseResults and returns a CompletableFuture; this one takes the
     * raw line and returns the suggestions at once.
     */
    public Suggestions getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        int cut = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(input, cut == 0 ? List.of() : List.of(input.substring(0, cut - 1).split(" ", -1)), arguments);
        SuggestionsBuilder builder = new SuggestionsBuilder(input.substring(cut));
        for (CommandNode<S> child : node.getChildren()) {
            child.listSuggestions(new CommandContext<>(source, arguments), builder);
        }
        return builder.build();
    }

    private CommandNode<S> walk(String input, List<String> words, Map<String, Object> arguments)
            throws CommandSyntaxException {
        CommandNode<S> node = root;
        int read = 0;
        // The first child that reads a word wins, with no backtracking, whereas Brigadier tries
        // every child and keeps the best parse.
        for (String word : words) {
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                Object value = child.read(word);
                if (value == null) continue;
                if (child.isArgument()) arguments.put(child.getName(), value);
                next = child;
                break;
            }
            if (next == null) throw new CommandSyntaxException(input, read);
            node = next;
            read += word.length() + 1;
        }
        return node;
    }
}
