// Stand-in for net.minecraft.core.Direction (Minecraft), not the real code.
package net.minecraft.core;

/** The six faces of a block, each with its unit normal. */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final Vec3i normal;

    Direction(int x, int y, int z) {
        normal = new Vec3i(x, y, z);
    }

    public Vec3i m_122436_() {
        return normal;
    }

    /** The direction closest to the given vector. */
    public static Direction m_122372_(double x, double y, double z) {
        Direction best = NORTH;
        // Zero vector gives DOWN here; the game, NORTH.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.normal.m_123341_() + y * d.normal.m_123342_() + z * d.normal.m_123343_();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }
}
