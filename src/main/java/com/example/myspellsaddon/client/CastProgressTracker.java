package com.example.myspellsaddon.client;

/** The client's current cast: which spell and how many ticks it lasts. */
public final class CastProgressTracker {
    private static String name = "";
    private static int total;

    private CastProgressTracker() {}

    /** Records a cast of {@code spellName} lasting {@code totalTicks} ticks. */
    public static void start(String spellName, int totalTicks) {
        // A null name becomes empty and a negative length becomes zero, so readers never see null
        // or a negative total.
        name = spellName == null ? "" : spellName;
        total = Math.max(0, totalTicks);
    }
}
