package com.example.myspellsaddon.spellmaker.templates;

import net.minecraft.world.entity.LivingEntity;

/** Spell-geometry helpers for the spellmaker templates. */
final class SpellFacing {
    private SpellFacing() {}

    /**
     * The radian yaw a caster faces, for trig: cos/sin of this value give the
     * horizontal "forward" vector (forward = {@code (cos, 0, sin)}).
     *
     * <p>Minecraft's yaw is in degrees with {@code 0} facing south ({@code +Z}) and
     * {@code 90} facing west ({@code -X}), while {@code cos/sin} put angle {@code 0}
     * at {@code +X}. Shifting the yaw by {@code +90} degrees maps one frame onto the
     * other: at yaw {@code 0} the result is {@code (cos 90, 0, sin 90) = (0, 0, 1)}
     * = south.
     */
    static double yaw(LivingEntity caster) {
        // Example: yaw 90 (west) gives 180 degrees, and (cos, 0, sin) = (-1, 0, 0), which is -X.
        return Math.toRadians(caster.m_146908_() + 90.0);
    }
}
