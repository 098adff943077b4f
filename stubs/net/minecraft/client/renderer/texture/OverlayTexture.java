// Stand-in for net.minecraft.client.renderer.texture.OverlayTexture (Minecraft), not the real code.
package net.minecraft.client.renderer.texture;

/** The hurt/flash overlay; the stand-in knows only "no overlay". */
public class OverlayTexture {
    /** Packed overlay coordinates meaning no overlay. */
    public static final int f_118083_ = 10 << 16;
}
