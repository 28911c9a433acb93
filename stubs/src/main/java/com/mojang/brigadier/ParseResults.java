// Stand-in for Brigadier (Mojang's command library): not the product, only what the mod calls and running/suggesting needs.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

/** How far a line got: the nodes matched, their argument values, where the unmatched rest starts, a bad argument. */
public final class ParseResults<S> {
    final String input;
    final S source;
    final List<CommandNode<S>> nodes;
    final Map<String, Object> arguments;
    final int cursor;
    final CommandSyntaxException error;

    ParseResults(String input, S source, List<CommandNode<S>> nodes, Map<String, Object> arguments,
                 int cursor, CommandSyntaxException error) {
        this.input = input;
        this.source = source;
        this.nodes = nodes;
        this.arguments = arguments;
        this.cursor = cursor;
        this.error = error;
    }
}
