// Stand-in for Minecraft.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    /**
     * Colours and formats are not shown on this console, so they are not kept.
     */
    public MutableComponent withStyle(ChatFormatting... formats) {
        // Minecraft applies the formats to the component's style, but here getStyle never reflects
        // them.
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> updater) {
        style = updater.apply(style);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder(text);
        siblings.forEach(sibling -> result.append(sibling.getString()));
        return result.toString();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }
}
