// Stand-in for Minecraft.
package net.minecraft.network.chat;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only a click event, while Minecraft's Style also holds colour and formatting.
 */
public record Style(@Nullable ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null);

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(clickEvent);
    }

    @Nullable
    public ClickEvent getClickEvent() {
        return clickEvent;
    }
}
