// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer (Mojang Blaze3D), not the real code.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Takes vertices one element at a time; each call returns the consumer for chaining. */
public interface VertexConsumer {
    /** Position, transformed by the pose. */
    VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z);

    /** Colour, 0..1 per channel. */
    VertexConsumer m_85950_(float r, float g, float b, float a);

    /** Texture coordinates. */
    VertexConsumer m_7421_(float u, float v);

    /** Packed light coordinates. */
    VertexConsumer m_85969_(int packedLight);

    /** Normal. */
    VertexConsumer m_5601_(float x, float y, float z);

    /** Ends the current vertex. */
    void m_5752_();
}
