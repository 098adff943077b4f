// Stand-in for com.mojang.blaze3d.vertex.PoseStack (Mojang Blaze3D), not the real code.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of transforms: the top entry, and copies saved by pushPose. */
public class PoseStack {
    /**
     * Only the position matrix is kept; the game's entries also hold a normal matrix.
     */
    private final Pose last = new Pose(new Matrix4f());
    private final Deque<Matrix4f> saved = new ArrayDeque<>();

    /** pushPose: saves the current transform. */
    public void m_85836_() {
        saved.push(new Matrix4f(last.pose));
    }

    /** popPose: brings back the transform saved last. */
    public void m_85849_() {
        last.pose.set(saved.pop());
    }

    /** translate. */
    public void m_252880_(float x, float y, float z) {
        last.pose.translate(x, y, z);
    }

    /** translate by doubles. */
    public void m_85837_(double x, double y, double z) {
        last.pose.translate((float) x, (float) y, (float) z);
    }

    /** mulPose: rotates the current transform. */
    public void m_252781_(Quaternionf rotation) {
        last.pose.rotate(rotation);
    }

    /** scale. */
    public void m_85841_(float x, float y, float z) {
        last.pose.scale(x, y, z);
    }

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
