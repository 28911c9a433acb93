// Stand-in for Brigadier (Mojang's command library): not the product, only what the mod calls and running/suggesting needs.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

/** Holds the command tree; parses a line word by word (split at single spaces), runs it and completes it. */
public class CommandDispatcher<S> {
    // The root is an unnamed literal that is never matched itself.
    private final CommandNode<S> root = new LiteralCommandNode<>("", s -> true, null);

    public CommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Matches the line from the root; a leading "/" as typed in chat is skipped. */
    public ParseResults<S> parse(String command, S source) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        return parseFrom(root, input, 0, source, List.of(), Map.of());
    }

    private ParseResults<S> parseFrom(CommandNode<S> node, String input, int start, S source,
                                      List<CommandNode<S>> path, Map<String, Object> args) {
        ParseResults<S> here = new ParseResults<>(input, source, path, args, start, null);
        if (start >= input.length()) return here;
        int end = input.indexOf(' ', start);
        if (end < 0) end = input.length();
        String word = input.substring(start, end);
        int next = Math.min(end + 1, input.length());

        // A literal with the word's name wins; otherwise every argument child may try the word.
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source) && child instanceof LiteralCommandNode<S> && child.getName().equals(word)) {
                candidates.add(child);
            }
        }
        if (candidates.isEmpty()) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child.canUse(source) && child instanceof ArgumentCommandNode<S, ?>) candidates.add(child);
            }
        }

        // The first attempt that reads the whole line wins, else the one that got furthest.
        ParseResults<S> best = null;
        for (CommandNode<S> child : candidates) {
            ParseResults<S> r;
            Map<String, Object> childArgs = new HashMap<>(args);
            try {
                if (child instanceof ArgumentCommandNode<S, ?> a) childArgs.put(a.getName(), a.getType().parse(word));
                List<CommandNode<S>> childPath = new ArrayList<>(path);
                childPath.add(child);
                r = parseFrom(child, input, next, source, childPath, childArgs);
            } catch (CommandSyntaxException e) {
                r = new ParseResults<>(input, source, path, args, start, e);
            }
            if (r.error == null && r.cursor >= input.length()) return r;
            if (best == null || r.cursor > best.cursor) best = r;
        }
        return best != null ? best : here;
    }

    /** Runs the command of the last matched node; a bad, unknown or incomplete line throws. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.error != null) throw parse.error;
        String input = parse.input;
        if (parse.cursor < input.length()) {
            int end = input.indexOf(' ', parse.cursor);
            String shown = input.substring(0, end < 0 ? input.length() : end);
            throw new CommandSyntaxException((parse.nodes.isEmpty() ? "Unknown command" : "Incorrect argument for command")
                    + ": " + shown + "<--[HERE]");
        }
        CommandNode<S> last = parse.nodes.isEmpty() ? null : parse.nodes.getLast();
        if (last == null || last.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input + "<--[HERE]");
        }
        return last.getCommand().run(new CommandContext<>(parse.source, parse.arguments));
    }

    /** Completions for the word being typed, from the children of the node before it, sorted. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.input;
        List<CommandNode<S>> nodes = parse.nodes;
        int n = nodes.size();
        CommandNode<S> parent;
        int start;
        if (parse.cursor >= input.length()) {
            if (input.isEmpty() || input.endsWith(" ")) {
                parent = n > 0 ? nodes.get(n - 1) : root;
                start = input.length();
            } else {
                // The last word was read into the last node: offer its siblings too.
                parent = n > 1 ? nodes.get(n - 2) : root;
                start = input.lastIndexOf(' ') + 1;
            }
        } else {
            if (input.indexOf(' ', parse.cursor) >= 0) return CompletableFuture.completedFuture(new Suggestions(List.of()));
            parent = n > 0 ? nodes.get(n - 1) : root;
            start = parse.cursor;
        }
        CommandContext<S> context = new CommandContext<>(parse.source, parse.arguments);
        TreeMap<String, Suggestion> found = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.source)) continue;
            try {
                for (Suggestion s : child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList()) {
                    found.putIfAbsent(s.getText(), s);
                }
            } catch (CommandSyntaxException e) {
                // a provider that cannot answer offers nothing
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(new ArrayList<>(found.values())));
    }
}
