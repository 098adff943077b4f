// Stand-in for net.minecraft.client.renderer.block.model.BakedQuad (Minecraft), not the real code.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** One textured face of a baked model; the stand-in keeps only its sprite. */
public class BakedQuad {
    private final TextureAtlasSprite sprite;

    public BakedQuad(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    /** The sprite on this face (host/test read-out). */
    public TextureAtlasSprite sprite() {
        return sprite;
    }
}
