// Stand-in for Minecraft.
package net.minecraft.network.chat;

import java.net.URI;

/**
 * Only the open-URL action exists in this stub.
 */
public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {
    }
}
