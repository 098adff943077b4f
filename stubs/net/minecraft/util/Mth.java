// Stand-in for net.minecraft.util.Mth (Minecraft), not the real code.
package net.minecraft.util;

/** Small maths helpers. */
public class Mth {
    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /**
     * Exact here; the game's version uses a lookup-table approximation.
     */
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }
}
