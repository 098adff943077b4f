package com.example.myspellsaddon.client;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Custom spell icons as picture files: the user drops an image into {@code config/cc spell icons}
 * and it becomes choosable. The spell stores only {@code image:<name>}.
 */
public final class SpellIconImages {
    /** Stored-icon prefix: everything that follows is a picture name. */
    public static final String PREFIX = "image:";
    /** Largest side length of the produced PNG. */
    private static final int SIZE = 64;

    /** A picture: its name and its file. */
    public record Image(String name, Path file) {
    }

    private SpellIconImages() {
    }

    public static Path folder() {
        // The folder sits inside the game's config directory; its name contains a space, so it has
        // to stay quoted wherever it is typed.
        Path dir = FMLPaths.CONFIGDIR.get().resolve("cc spell icons");
        try {
            // The help file is written only when the folder is first created, so a user who
            // deletes it does not get it back.
            if (!Files.isDirectory(dir)) {
                Files.createDirectories(dir);
                Files.writeString(dir.resolve("HOW TO USE.txt"),
                        "Drop pictures (png, jpg, gif, bmp) in this folder to use them as spell icons.\n"
                                + "In the Spell Maker, click Icon and open the \"Custom Images\" section.\n"
                                + "Square pictures look best; others are fitted into a square.\n"
                                + "Every player needs the same pictures to see them.\n",
                        StandardCharsets.UTF_8);
            }
        } catch (IOException ignored) {
        }
        // The path is returned even when creating the folder failed; callers that list it then get
        // an empty result.
        return dir;
    }

    /** All pictures in the folder, sorted by file name; only the first file of each name is kept. */
    public static List<Image> images() {
        List<Image> out = new ArrayList<>();
        Set<String> seen = new java.util.LinkedHashSet<>();
        try (Stream<Path> stream = Files.list(folder())) {
            // Matching is done on the lower-cased name, so "ICON.PNG" counts as a picture too.
            stream.filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)
                            .matches(".*\\.(png|jpe?g|gif|bmp)"))
                    .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)))
                    .forEach(path -> {
                        // Files with the same base name but different extensions collide; because
                        // the list is sorted, the alphabetically first file wins. For example
                        // "a.bmp" is kept ahead of "a.png".
                        String name = ImageParticleAtlas.nameOf(path.getFileName().toString());
                        if (seen.add(name)) {
                            out.add(new Image(name, path));
                        }
                    });
        } catch (IOException ignored) {
        }
        // An unreadable folder gives an empty list rather than an error.
        return out;
    }

    /** Square PNG (at most {@value #SIZE}px) of the named picture, or null when it cannot be read. */
    public static byte[] png(String icon) {
        if (icon == null || !icon.startsWith(PREFIX)) {
            return null;
        }
        String name = icon.substring(PREFIX.length());
        for (Image image : images()) {
            if (image.name().equals(name)) {
                try {
                    // ImageIO returns null for a format it cannot decode, which is handled just
                    // below.
                    BufferedImage source = ImageIO.read(image.file().toFile());
                    if (source == null) {
                        return null;
                    }
                    // Small pictures are never enlarged. A 200x100 picture gives side 64, scale
                    // 0.32 and a 64x32 drawing centred at y 16; a 16x8 picture stays 16x8 on a
                    // 16x16 canvas.
                    int side = Math.min(SIZE, Math.max(source.getWidth(), source.getHeight()));
                    double scale = Math.min((double) side / source.getWidth(), (double) side / source.getHeight());
                    // Clamping to 1 keeps a very thin picture from rounding down to a zero-width
                    // drawing.
                    int width = Math.max(1, (int) Math.round(source.getWidth() * scale));
                    int height = Math.max(1, (int) Math.round(source.getHeight() * scale));
                    BufferedImage out = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g = out.createGraphics();
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g.drawImage(source, (side - width) / 2, (side - height) / 2, width, height, null);
                    g.dispose();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    ImageIO.write(out, "png", bytes);
                    return bytes.toByteArray();
                } catch (IOException | RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
