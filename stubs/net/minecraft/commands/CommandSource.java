// Stand-in for Minecraft.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/**
 * Minecraft's CommandSource also reports whether it accepts success and failure messages.
 */
public interface CommandSource {
    void sendSystemMessage(Component message);
}
