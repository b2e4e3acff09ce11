// Stand-in for Minecraft.
package net.minecraft;

public enum ChatFormatting {
    AQUA, GOLD, GRAY, GREEN, RED, BOLD, ITALIC, UNDERLINE
}
