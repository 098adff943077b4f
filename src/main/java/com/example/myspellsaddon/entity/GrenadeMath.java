package com.example.myspellsaddon.entity;

import net.minecraft.world.phys.Vec3;

/** Vector helpers for projectiles that burst into several pieces. */
public final class GrenadeMath {
    private GrenadeMath() {}

    /**
     * Two unit vectors square to {@code forward} and to each other: {@code {right, up}}, right being
     * the caster's right when looking along forward. A vertical forward uses the +X axis as right.
     */
    public static Vec3[] perpendicularBasis(Vec3 forward) {
        Vec3 f = forward.m_82541_();
        // Crossed with world up. The result is near zero when forward points straight up or down.
        Vec3 right = f.m_82537_(new Vec3(0, 1, 0));
        // The 1.0e-6 applies to the squared length, so lengths below 0.001 count as vertical.
        right = right.m_82556_() < 1.0e-6 ? new Vec3(1, 0, 0) : right.m_82541_();
        // In theory this is already unit length. It is normalized again to absorb rounding.
        Vec3 up = right.m_82537_(f).m_82541_();
        return new Vec3[]{right, up};
    }
}
