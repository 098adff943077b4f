package com.example.myspellsaddon.spellmaker;

import java.util.function.DoubleFunction;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Drawing of branching particle figures (curved arms, spark clouds) and their area hit. */
public final class BranchingParticleUtil {
    private BranchingParticleUtil() {}

    /** One particle at each of {@code samples} points of {@code path}, for t evenly from 0 to 1. */
    public static void drawPath(ServerLevel level, ParticleOptions particle, DoubleFunction<Vec3> path, int samples) {
        for (int i = 0; i < samples; i++) {
            // With 5 samples t is 0, 0.25, 0.5, 0.75 and 1. One sample gives t = 0 only, and 0 or
            // fewer samples draw nothing.
            Vec3 p = path.apply(samples > 1 ? i / (double) (samples - 1) : 0);
            SpellParticles.send(level, particle, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /** {@code count} particles at random points within {@code radius} of {@code center}. */
    public static void drawSparkCloud(ServerLevel level, ParticleOptions particle, Vec3 center, double radius,
                                      int count, RandomSource rng) {
        for (int i = 0; i < count; i++) {
            Vec3 d;
            // Candidates from the cube -1..1 are drawn again until they pass the check below. This
            // keeps the points within radius, as the method promises.
            do {
                d = new Vec3(rng.m_188500_() * 2 - 1, rng.m_188500_() * 2 - 1, rng.m_188500_() * 2 - 1);
            } while (d.m_82556_() > 1);
            SpellParticles.send(level, particle, center.f_82479_ + d.f_82479_ * radius,
                    center.f_82480_ + d.f_82480_ * radius, center.f_82481_ + d.f_82481_ * radius, 1, 0, 0, 0, 0);
        }
    }

    /** School damage to every enemy of the caster within {@code radius} of {@code center}. */
    public static void damageArea(ServerLevel level, LivingEntity caster, Vec3 center, float radius, float damage,
                                  String schoolId) {
        // Only the entities enemiesNear returns are damaged. An empty result does nothing.
        for (LivingEntity e : DrawnSpellUtil.enemiesNear(level, caster, center, radius)) {
            SpellMakerUtil.applyDamage(level, caster, caster, e, damage, schoolId, false, 0, 0);
        }
    }
}
