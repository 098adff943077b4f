package com.example.myspellsaddon.spellmaker;

/** The flight-path pattern names a projectile can follow. */
public final class TrajectoryPatterns {
    /**
     * Holds only constants, so it is never instantiated.
     */
    private TrajectoryPatterns() {}

    /** Every pattern name, the default first. */
    public static final String[] ALL = {
            "straight", "zigzag", "serpent", "corkscrew", "spiral", "drunken", "yoyo", "pendulum", "boomerang"
    };
}
