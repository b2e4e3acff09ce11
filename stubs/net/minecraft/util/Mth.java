// Stand-in for Minecraft.
package net.minecraft.util;

public class Mth {
    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }
}
