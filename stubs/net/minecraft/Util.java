// Stand-in for net.minecraft.Util (Minecraft), not the real code.
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

    /** The operating system; opening a file in its browser is only recorded here. */
    public static class OS {
        private final List<File> opened = new ArrayList<>();

        /** openFile: records the file (no file browser runs here). */
        public void m_137644_(File file) {
            opened.add(file);
        }

        /** Host entry point: the files asked to be opened, in order. */
        public List<File> opened() {
            return opened;
        }
    }
}
