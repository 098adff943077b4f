package com.example.myspellsaddon.client;

import java.util.Locale;

/**
 * Picture particles: the pictures a user drops into {@code config/cc particle images}, each shown
 * under the particle id {@code myspellsaddon:image/<name>}.
 */
public final class ImageParticleAtlas {

    private ImageParticleAtlas() {
    }

    /**
     * The picture name of a file: the file name without its extension, lower-cased, with every
     * character an id may not hold turned into '_'. "My Star.PNG" becomes "my_star".
     */
    public static String nameOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String base = (dot > 0 ? fileName.substring(0, dot) : fileName).toLowerCase(Locale.ROOT);
        return base.replaceAll("[^a-z0-9_.-]", "_");
    }
}
