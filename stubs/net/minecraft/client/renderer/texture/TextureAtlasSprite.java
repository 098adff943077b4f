// Stand-in for net.minecraft.client.renderer.texture.TextureAtlasSprite (Minecraft), not the real code.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A named picture on a texture atlas, with its texture-coordinate rectangle. */
public class TextureAtlasSprite {
    private final ResourceLocation atlas;
    private final ResourceLocation name;
    private final float u0, u1, v0, v1;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name, float u0, float u1, float v0, float v1) {
        this.atlas = atlas;
        this.name = name;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    /** The atlas this sprite lives on. */
    public ResourceLocation m_247685_() {
        return atlas;
    }

    /** The sprite's own name (host/test read-out). */
    public ResourceLocation name() {
        return name;
    }

    public float m_118409_() {
        return u0;
    }

    public float m_118410_() {
        return u1;
    }

    public float m_118411_() {
        return v0;
    }

    /** U at a position 0..16 across the sprite. */
    public float m_118367_(double u) {
        return u0 + (u1 - u0) * (float) u / 16f;
    }

    /** V at a position 0..16 down the sprite. */
    public float m_118393_(double v) {
        return v0 + (v1 - v0) * (float) v / 16f;
    }
}
