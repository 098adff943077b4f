// Stand-in for net.minecraft.Util (Minecraft), not the real code.
package net.minecraft;

import java.io.File;

/** Odds and ends: the clock and the platform. */
public class Util {
    private static final OS PLATFORM = new OS();

    /** getMillis: a monotonic clock in milliseconds. */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }

    /** getPlatform. */
    public static OS m_137581_() {
        return PLATFORM;
    }

    /** The operating system; no file browser runs here. */
    public static class OS {
        /** openFile: does nothing (no file browser runs here). */
        public void m_137644_(File file) {
        }
    }
}
