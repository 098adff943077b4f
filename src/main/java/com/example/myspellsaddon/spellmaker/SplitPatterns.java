package com.example.myspellsaddon.spellmaker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Layouts for a split burst: each element is a {@code {right, up}} deflection from the forward
 * direction, within {@code spread} (1 = 45 degrees at the edge).
 */
public final class SplitPatterns {
    private SplitPatterns() {}

    /** Every pattern name; an unknown name is laid out as the first, "cone". */
    public static final String[] ALL = {"cone", "ring", "line", "vertical", "cross", "grid", "random"};

    /**
     * About 2.39996 radians (roughly 137.5 degrees), so consecutive spiral points never line up in
     * rows.
     */
    private static final double GOLDEN_ANGLE = Math.PI * (3 - Math.sqrt(5));

    /** {@code count} deflections in the pattern (none when count is 0 or less). */
    public static List<double[]> offsets(String pattern, int count, double spread) {
        List<double[]> out = new ArrayList<>();
        // A null or blank name falls to the default case, the cone.
        String name = pattern == null ? "" : pattern.trim().toLowerCase(Locale.ROOT);
        // Grid columns: a count of 5 gives a 3-by-3 grid, filled row by row, with 5 cells used.
        int side = (int) Math.ceil(Math.sqrt(Math.max(1, count)));
        for (int i = 0; i < count; i++) {
            // Position along a line from -spread to +spread; a single element sits in the middle.
            double along = count == 1 ? 0 : spread * (2.0 * i / (count - 1) - 1);
            // With a count of 0 the loop never runs, so this never divides by zero.
            double angle = 2 * Math.PI * i / count;
            switch (name) {
                case "ring" -> out.add(new double[] {spread * Math.cos(angle), spread * Math.sin(angle)});
                case "line" -> out.add(new double[] {along, 0});
                case "vertical" -> out.add(new double[] {0, along});
                case "cross" -> {
                    // Alternates arms: right, up, left, down, then further out.
                    double r = spread * (i / 4 + 1) / ((count + 3) / 4);
                    double a = Math.PI / 2 * (i % 4);
                    out.add(new double[] {r * Math.cos(a), r * Math.sin(a)});
                }
                case "grid" -> {
                    // side is 1 only when the count is 1 or less, and then the single element sits
                    // in the centre.
                    double step = side == 1 ? 0 : 2 * spread / (side - 1);
                    out.add(new double[] {side == 1 ? 0 : -spread + step * (i % side),
                            side == 1 ? 0 : -spread + step * (i / side)});
                }
                case "random" -> {
                    ThreadLocalRandom rng = ThreadLocalRandom.current();
                    // Taking the square root of a uniform number spreads points evenly over the
                    // disc's area instead of bunching them at the centre.
                    double r = spread * Math.sqrt(rng.nextDouble());
                    double a = rng.nextDouble() * 2 * Math.PI;
                    out.add(new double[] {r * Math.cos(a), r * Math.sin(a)});
                }
                default -> {
                    // Cone: a sunflower spiral filling the disc, the first bolt straight ahead.
                    double r = spread * Math.sqrt((double) i / count);
                    out.add(new double[] {r * Math.cos(i * GOLDEN_ANGLE), r * Math.sin(i * GOLDEN_ANGLE)});
                }
            }
        }
        return out;
    }
}
