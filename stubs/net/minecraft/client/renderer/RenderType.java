// Stand-in for net.minecraft.client.renderer.RenderType (Minecraft), not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** A kind of batch to draw (format, shape and draw state); buffers are handed out per render type. */
public abstract class RenderType extends RenderStateShard {
    private static final Map<ResourceLocation, RenderType> TEXT = new HashMap<>();

    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                         boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
    }

    /** The render type of text-like quads (position, colour, texture, light) in a texture; one per texture. */
    public static RenderType m_110497_(ResourceLocation texture) {
        return TEXT.computeIfAbsent(texture, t -> m_173215_("text", DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS,
                256, false, true, CompositeState.m_110628_().m_173290_(new TextureStateShard(t, false, false)).m_110691_(false)));
    }

    /** Makes a render type from its draw state. */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {}) {
        };
    }

    /** The draw state of a render type. */
    public static final class CompositeState {
        private CompositeState() {
        }

        public static Builder m_110628_() {
            return new Builder();
        }

        /** Collects the shards of a composite state. */
        public static final class Builder {
            /**
             * Builder calls ignore their shard and build an empty state here; Minecraft records
             * each shard into the draw state.
             */
            public Builder m_173292_(RenderStateShard shader) {
                return this;
            }

            public Builder m_173290_(RenderStateShard texture) {
                return this;
            }

            public Builder m_110685_(RenderStateShard transparency) {
                return this;
            }

            public Builder m_110661_(RenderStateShard cull) {
                return this;
            }

            public Builder m_110671_(RenderStateShard lightmap) {
                return this;
            }

            public Builder m_110687_(RenderStateShard writeMask) {
                return this;
            }

            public CompositeState m_110691_(boolean outline) {
                return new CompositeState();
            }
        }
    }
}
