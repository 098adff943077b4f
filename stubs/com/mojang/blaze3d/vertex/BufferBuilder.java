// Stand-in for com.mojang.blaze3d.vertex.BufferBuilder (Mojang Blaze3D), not the real code.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** A vertex buffer that draws nothing: it only counts the vertices it is given. */
public class BufferBuilder implements VertexConsumer {
    private int vertices;

    /**
     * Every element is dropped here; the game's builder writes it into its buffer.
     */
    @Override
    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        return this;
    }

    @Override
    public VertexConsumer m_85950_(float r, float g, float b, float a) {
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int packedLight) {
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    @Override
    public void m_5752_() {
        vertices++;
    }

    /** Vertices ended so far (host/test read-out). */
    public int vertexCount() {
        return vertices;
    }
}
