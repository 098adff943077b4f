// Stand-in for net.minecraft.client.renderer.MultiBufferSource (Minecraft), not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Hands out one vertex buffer per render type. */
public interface MultiBufferSource {
    /** The buffer for a render type. */
    VertexConsumer m_6299_(RenderType type);

    /**
     * Buffers that are drawn when their batch ends. Nothing is drawn: ending a batch adds its
     * vertex count to {@link #drawn}.
     */
    class BufferSource implements MultiBufferSource {
        /** Vertices drawn so far per render type (host/test read-out). */
        public final Map<RenderType, Integer> drawn = new HashMap<>();
        private final Map<RenderType, BufferBuilder> open = new HashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return open.computeIfAbsent(type, t -> new BufferBuilder());
        }

        /** Draws and empties the batch of a render type. */
        public void m_109912_(RenderType type) {
            BufferBuilder buffer = open.remove(type);
            if (buffer != null) drawn.merge(type, buffer.vertexCount(), Integer::sum);
        }

        /** Draws and empties every open batch. */
        public void m_109911_() {
            new ArrayList<>(open.keySet()).forEach(this::m_109912_);
        }
    }
}
