// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static int ceil(float value) { return (int) Math.ceil(value); }
    public static double clamp(double value, double min, double max) { return Math.clamp(value, min, max); }
    public static float sin(float value) { return (float) Math.sin(value); }
    public static float cos(float value) { return (float) Math.cos(value); }
}
