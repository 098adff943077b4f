// Stand-in for com.mojang.blaze3d.vertex.DefaultVertexFormat (Mojang Blaze3D), not the real code.
package com.mojang.blaze3d.vertex;

/** The vertex formats the game defines (only those the mod names). */
public class DefaultVertexFormat {
    /** Position, colour, texture, light, normal: the block format. */
    public static final VertexFormat f_85811_ = new VertexFormat("position", "color", "uv0", "uv2", "normal");
    /** Position, colour, texture, light: the text format. */
    public static final VertexFormat f_85820_ = new VertexFormat("position", "color", "uv0", "uv2");
    /** Position and colour. */
    public static final VertexFormat f_85815_ = new VertexFormat("position", "color");
}
