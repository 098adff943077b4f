// Stand-in for com.mojang.blaze3d.vertex.PoseStack (Mojang Blaze3D), not the real code.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** A stack of transforms; the stand-in holds only the top entry. */
public class PoseStack {
    private final Pose last = new Pose(new Matrix4f());

    /** The current entry. */
    public Pose m_85850_() {
        return last;
    }

    /** One entry of the stack. */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        /** The position matrix. */
        public Matrix4f m_252922_() {
            return pose;
        }
    }
}
