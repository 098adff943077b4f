package com.example.myspellsaddon.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Picture particles: the pictures a user drops into {@code config/cc particle images}, each shown
 * under the particle id {@code myspellsaddon:image/<name>}.
 */
public final class ImageParticleAtlas {

    /** A picture: its name and its file. */
    public record Image(String name, Path file) {
    }

    private ImageParticleAtlas() {
    }

    /** The picture folder, {@code config/cc particle images}, created when missing. */
    public static Path folder() {
        // Created on each call. If creation fails, the path is still returned, and listing it then
        // gives no pictures.
        Path dir = FMLPaths.CONFIGDIR.get().resolve("cc particle images");
        try {
            Files.createDirectories(dir);
        } catch (IOException ignored) {
        }
        return dir;
    }

    /**
     * Every picture in the folder (png, jpg, jpeg, gif, bmp), sorted by file name; of two files
     * with the same picture name the first is kept. An unreadable folder gives none.
     */
    public static List<Image> images() {
        List<Image> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        try (Stream<Path> files = Files.list(folder())) {
            // The extension check ignores case, so "Star.PNG" counts.
            files.filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).matches(".*\\.(png|jpe?g|gif|bmp)"))
                    .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)))
                    .forEach(path -> {
                        String name = nameOf(path.getFileName().toString());
                        if (seen.add(name)) {
                            out.add(new Image(name, path));
                        }
                    });
        } catch (IOException ignored) {
        }
        return out;
    }

    /**
     * The picture name of a file: the file name without its extension, lower-cased, with every
     * character an id may not hold turned into '_'. "My Star.PNG" becomes "my_star".
     */
    public static String nameOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot, such as ".hidden", whole.
        String base = (dot > 0 ? fileName.substring(0, dot) : fileName).toLowerCase(Locale.ROOT);
        // Letters, digits, '_', '.' and '-' are kept; every other character becomes '_'.
        return base.replaceAll("[^a-z0-9_.-]", "_");
    }
}
