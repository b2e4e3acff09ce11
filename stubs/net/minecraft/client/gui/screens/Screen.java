// Stand-in for Minecraft. Client only, never shown on a server.
package net.minecraft.client.gui.screens;

public class Screen {
}
