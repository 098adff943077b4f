// Stand-in for net.minecraft.util.RandomSource (Minecraft), not the real code.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers. */
public class RandomSource {
    private final Random random;

    private RandomSource(Random random) {
        this.random = random;
    }

    /** A new randomly seeded source. */
    public static RandomSource m_216327_() {
        return new RandomSource(new Random());
    }

    public boolean m_188499_() {
        return random.nextBoolean();
    }

    public double m_188500_() {
        return random.nextDouble();
    }

    public float m_188501_() {
        return random.nextFloat();
    }

    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }

    public long m_188505_() {
        return random.nextLong();
    }
}
