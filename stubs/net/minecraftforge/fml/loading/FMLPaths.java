// Stand-in for net.minecraftforge.fml.loading.FMLPaths (Forge), not the real code.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The game's folders. The game folder is the working directory, or the system property
 * {@code myspellsaddon.gameDir} when set (tests point it at a temporary folder).
 */
public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** The folder's path, read afresh on each call. */
    public Path get() {
        // Forge takes these from the launch paths, not from a system property.
        return Paths.get(System.getProperty("myspellsaddon.gameDir", ".")).toAbsolutePath().normalize().resolve(relative);
    }
}
