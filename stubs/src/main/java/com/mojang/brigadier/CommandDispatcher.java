// Stand-in for Brigadier's CommandDispatcher: a small working replacement.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the command tree. Parsing walks it token by token: a literal that matches the next word wins,
 * otherwise each argument child is tried in registration order. Nodes the source may not use (failed
 * `requires`) are invisible, so a command without permission reads as unknown.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    /** Adds a top-level command; registering the same name again merges into the existing node. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses and runs a command line (without the leading '/'); returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = parse(root, new StringReader(input), arguments, source);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** Plain helper for the host: the suggestions for the last (partial) token of `input`. */
    public List<String> suggest(String input, S source) {
        List<String> out = new ArrayList<>();
        collectSuggestions(root, new StringReader(input), new LinkedHashMap<>(), source, out);
        return out;
    }

    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, S source)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) throw reader.error("Unknown or incomplete command");
            return node;
        }
        if (node != root) reader.skip(); // the space after the previous token
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        for (CommandNode<S> child : candidates(node, reader, source)) {
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                if (!reader.canRead()) throw reader.error("Incorrect argument for command");
                if (child.type == null) reader.setCursor(start + child.name.length());
                else childArguments.put(child.name, child.type.parse(reader));
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                CommandNode<S> found = parse(child, reader, childArguments, source);
                arguments.putAll(childArguments);
                return found;
            } catch (CommandSyntaxException e) {
                if (best == null || e.getCursor() > best.getCursor()) best = e;
            }
        }
        if (best != null) throw best;
        reader.setCursor(start);
        throw reader.error(node == root ? "Unknown command" : "Incorrect argument for command");
    }

    /** The literal child matching the next word, else all argument children; only those the source can use. */
    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader, S source) {
        CommandNode<S> literal = matchingLiteral(node, reader, source);
        if (literal != null) return List.of(literal);
        return node.getChildren().stream().filter(c -> c.type != null && c.canUse(source)).toList();
    }

    private CommandNode<S> matchingLiteral(CommandNode<S> node, StringReader reader, S source) {
        for (CommandNode<S> child : node.getChildren()) {
            if (child.type == null && child.canUse(source) && literalMatches(child.name, reader)) return child;
        }
        return null;
    }

    private static boolean literalMatches(String literal, StringReader reader) {
        String rest = reader.getString().substring(reader.getCursor());
        return rest.startsWith(literal) && (rest.length() == literal.length() || rest.charAt(literal.length()) == ' ');
    }

    private void collectSuggestions(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, S source,
                                    List<String> out) {
        int start = reader.getCursor();
        String input = reader.getString();
        String typed = input.substring(start);
        CommandNode<S> literal = matchingLiteral(node, reader, source);
        for (CommandNode<S> child : literal != null ? List.of(literal) : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            boolean parsed;
            try {
                if (child.type == null) {
                    parsed = literalMatches(child.name, reader);
                    if (parsed) reader.setCursor(start + child.name.length());
                } else {
                    childArguments.put(child.name, child.type.parse(reader));
                    parsed = true;
                }
            } catch (CommandSyntaxException e) {
                parsed = false;
            }
            if (parsed && reader.canRead() && reader.peek() == ' ') {
                reader.skip();
                collectSuggestions(child, reader, childArguments, source, out);
            } else if (parsed ? !reader.canRead() : typed.indexOf(' ') < 0) {
                suggestFor(child, new CommandContext<>(source, input, childArguments), new SuggestionsBuilder(input, start), out);
            }
        }
    }

    private void suggestFor(CommandNode<S> child, CommandContext<S> context, SuggestionsBuilder builder, List<String> out) {
        List<String> texts;
        if (child.type == null) {
            // Literals match case-sensitively in this stub, so a typed "Ab" does not suggest
            // "abc"; Brigadier compares the literal with the typed text in lower case and would
            // suggest it.
            texts = child.name.startsWith(builder.getRemaining()) ? List.of(child.name) : List.of();
        } else {
            try {
                texts = (child.suggestions != null ? child.suggestions.getSuggestions(context, builder)
                        : child.type.listSuggestions(context, builder)).join().getList();
            } catch (CommandSyntaxException e) {
                texts = List.of();
            }
        }
        // Suggestions stay in the order they are found, with repeats dropped; Brigadier's merged
        // Suggestions are sorted alphabetically, ignoring case.
        for (String text : texts) if (!out.contains(text)) out.add(text);
    }
}
