// Stand-in for net.minecraft.client.renderer.RenderStateShard (Minecraft), not the real code.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * One piece of draw state (shader, texture, blending …). The renderer is not rebuilt, so a shard
 * is only its name. The shared shards are the ones the mod names.
 */
public abstract class RenderStateShard {
    protected static final RenderStateShard f_173104_ = shard("glow_shader");
    protected static final RenderStateShard f_173108_ = shard("textured_shader");
    protected static final RenderStateShard f_110136_ = shard("additive_transparency");
    protected static final RenderStateShard f_110139_ = shard("translucent_transparency");
    protected static final RenderStateShard f_110110_ = shard("no_cull");
    protected static final RenderStateShard f_110115_ = shard("color_write");
    protected static final RenderStateShard f_110152_ = shard("lightmap");

    private final String name;

    /**
     * Setup and clear are dropped here; Minecraft keeps them and runs them around each draw.
     */
    protected RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.name = name;
    }

    private static RenderStateShard shard(String name) {
        return new RenderStateShard(name, () -> {}, () -> {}) {
        };
    }

    @Override
    public String toString() {
        return name;
    }

    /** A texture bound while drawing. */
    protected static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture[" + texture + "]", () -> {}, () -> {});
        }
    }
}
