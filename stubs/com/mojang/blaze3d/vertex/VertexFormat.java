// Stand-in for com.mojang.blaze3d.vertex.VertexFormat (Mojang Blaze3D), not the real code.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** The elements each vertex carries, in order. */
public class VertexFormat {
    private final List<String> elements;

    VertexFormat(String... elements) {
        this.elements = List.of(elements);
    }

    @Override
    public String toString() {
        return String.join(",", elements);
    }

    /** How vertices are grouped into shapes. */
    public enum Mode {
        /**
         * Only QUADS is defined; the game has other modes too.
         */
        QUADS
    }
}
