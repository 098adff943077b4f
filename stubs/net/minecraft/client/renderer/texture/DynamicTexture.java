// Stand-in for net.minecraft.client.renderer.texture.DynamicTexture (Minecraft), not the real code.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture made from an image in memory; it keeps the image. */
public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    /** The image this texture shows. */
    public NativeImage m_117991_() {
        return pixels;
    }
}
