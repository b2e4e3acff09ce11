// Stand-in for brigadier. A builder is its own command node here.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralArgumentBuilder<S> {
    private final String literal;
    private final Map<String, LiteralArgumentBuilder<S>> children = new LinkedHashMap<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        // A second child with the same literal replaces the first here, whereas brigadier merges
        // the two nodes' commands and children.
        children.put(child.literal, child);
        return this;
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    /**
     * Runs the command that words[index..] name below this node; a child the source may not use is
     * unknown to it.
     */
    public int execute(String[] words, int index, S source) throws CommandSyntaxException {
        if (index == words.length) {
            if (command == null) {
                throw new CommandSyntaxException("Incomplete command: " + String.join(" ", words));
            }
            return command.run(new CommandContext<>(source));
        }
        LiteralArgumentBuilder<S> child = children.get(words[index]);
        if (child == null || !child.requirement.test(source)) {
            throw new CommandSyntaxException("Unknown command: " + String.join(" ", words));
        }
        return child.execute(words, index + 1, source);
    }
}
