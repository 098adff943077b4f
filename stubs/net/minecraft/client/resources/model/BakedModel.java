// Stand-in for net.minecraft.client.resources.model.BakedModel (Minecraft), not the real code.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** A model ready to draw: its quads, lighting flags, particle sprite, transforms and overrides. */
public interface BakedModel {
    /** The quads facing a side (null: the quads not culled by any side). */
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);

    /** Whether ambient occlusion applies. */
    boolean m_7541_();

    /** Whether it is drawn in 3D in GUIs. */
    boolean m_7539_();

    /** Whether it is lit as a block. */
    boolean m_7547_();

    /** Whether a custom renderer draws it. */
    boolean m_7521_();

    /** The sprite used for this model's particles. */
    TextureAtlasSprite m_6160_();

    /** How it is placed in each display context. */
    ItemTransforms m_7442_();

    /** Picks the model for a particular item stack. */
    ItemOverrides m_7343_();
}
