// Stand-in for net.minecraft.client.resources.model.SimpleBakedModel (Minecraft), not the real code.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A flat model of one sprite: one unculled quad, no overrides. The stand-in bakes every model as
 * one of these, named after the location it was baked for.
 */
public class SimpleBakedModel implements BakedModel {
    private final ResourceLocation name;
    private final TextureAtlasSprite sprite;
    private final List<BakedQuad> quads;

    /** Host entry point: a model named {@code name} showing {@code sprite}. */
    public SimpleBakedModel(ResourceLocation name, TextureAtlasSprite sprite) {
        this.name = name;
        this.sprite = sprite;
        // Always one quad of the whole sprite; the game builds quads from the model's elements.
        this.quads = List.of(new BakedQuad(sprite));
    }

    /** The location this model was baked for (host/test read-out). */
    public ResourceLocation name() {
        return name;
    }

    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
        return side == null ? quads : List.of();
    }

    @Override
    public boolean m_7541_() {
        return true;
    }

    @Override
    public boolean m_7539_() {
        return false;
    }

    @Override
    public boolean m_7547_() {
        return false;
    }

    @Override
    public boolean m_7521_() {
        return false;
    }

    @Override
    public TextureAtlasSprite m_6160_() {
        return sprite;
    }

    @Override
    public ItemTransforms m_7442_() {
        return ItemTransforms.f_111786_;
    }

    @Override
    public ItemOverrides m_7343_() {
        return ItemOverrides.f_111734_;
    }

    @Override
    public String toString() {
        return "SimpleBakedModel[" + name + "]";
    }
}
