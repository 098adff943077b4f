// Stand-in for com.mojang.blaze3d.platform.NativeImage (Mojang Blaze3D), not the real code.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** An image kept in memory as packed pixels (ABGR, as the game packs them). */
public class NativeImage {
    private final int width;
    private final int height;
    private final int[] pixels;

    private NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Decodes an encoded image (PNG and the other formats ImageIO reads). */
    public static NativeImage m_271751_(byte[] bytes) throws IOException {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
        if (src == null) throw new IOException("Not an image");
        NativeImage img = new NativeImage(src.getWidth(), src.getHeight());
        for (int y = 0; y < img.height; y++) {
            for (int x = 0; x < img.width; x++) {
                int argb = src.getRGB(x, y);
                // ARGB -> ABGR: swap red and blue.
                img.pixels[y * img.width + x] = argb & 0xFF00FF00 | (argb >> 16) & 0xFF | (argb & 0xFF) << 16;
            }
        }
        return img;
    }

    /** The pixel at x, y, packed ABGR. */
    public int m_84985_(int x, int y) {
        // An x past the width reads into the next row, while the game's NativeImage throws for
        // pixels out of bounds.
        return pixels[y * width + x];
    }
}
