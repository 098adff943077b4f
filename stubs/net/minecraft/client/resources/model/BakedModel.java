// Stand-in for net.minecraft.client.resources.model.BakedModel (Minecraft), not the real code.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A model ready to draw; the stand-in keeps only its particle sprite. */
public interface BakedModel {
    /** The sprite used for this model's particles. */
    TextureAtlasSprite m_6160_();
}
