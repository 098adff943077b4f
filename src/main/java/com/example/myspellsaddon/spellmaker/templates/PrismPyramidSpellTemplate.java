/*
 * Builds a pyramid of particle beams from a ring of points at the caster's feet up to one apex,
 * then damages creatures inside it for a set number of ticks. cast fixes the ring, base and apex
 * once and starts tick. tick redraws every beam on each step and calls applyZoneDamage on every
 * interiorTickInterval-th step. It then schedules itself again with elapsed + 1. The chain ends
 * when the caster check fails, or when elapsed reaches the duration, which may trigger collapse at
 * the apex. The beam-contact test in applyZoneDamage relies on distToSegment.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.SpellParticles;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Prism Pyramid: beams of particles are drawn from N points on a ring around
 * the caster up to a shared apex. The zone between the beams forms a 3D pyramid.
 *
 * Zone effects, applied on each interior damage tick:
 *   touching a beam -> beam touch damage
 *   inside zone     -> interior damage
 *   after duration  -> optional implosion at the apex point
 */
public class PrismPyramidSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "prism_pyramid"; }
    @Override public TemplateCategory category() { return TemplateCategory.GEOMETRY; }
    @Override public String displayName() { return "Prism Pyramid"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>();
        p.add(ParamDef.itemParam("mainVisual", "minecraft:blaze_rod", "Visual"));
        p.add(ParamDef.particleParam("beamParticle", "minecraft:flame", "Beam Particle"));
        p.add(ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"));
        p.add(ParamDef.intParam("beamCount", 14, "Number of Beams (ring density)"));
        p.add(ParamDef.floatParam("baseRadius", 5f, "Base Ring Radius"));
        p.add(ParamDef.floatParam("apexHeight", 10f, "Apex Height Above Base"));
        p.add(ParamDef.intParam("pyramidDurationTicks", 100, "How Long Pyramid Persists (ticks)"));
        p.add(ParamDef.floatParam("beamTouchDamage", 5f, "Instant Damage on Beam Contact"));
        p.add(ParamDef.floatParam("interiorTickDamage", 1.5f, "Damage for Standing Inside Pyramid"));
        p.add(ParamDef.intParam("interiorTickInterval", 10, "Interior Damage Tick Rate"));
        p.add(ParamDef.floatParam("beamHitboxThickness", 0.3f, "Beam Collision Thickness"));
        p.add(ParamDef.boolParam("collapseOnExpire", true, "Pyramid Implodes to Apex on Expiry"));
        p.add(ParamDef.floatParam("collapseDamage", 8f, "Damage on Final Implosion"));
        p.add(ParamDef.floatParam("collapseRadius", 4f, "Implosion AoE Radius"));
        p.add(ParamDef.boolParam("damageOverTime", false, "Damage Over Time"));
        p.add(ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"));
        p.add(ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;

        // Each value is clamped before use: at least 3 beams so the ring is a polygon, an apex
        // height of at least 0.5 because applyZoneDamage divides by it, and a duration of at least
        // 1 tick.
        int beamCount = Math.max(3, params.getInt("beamCount", 14));
        float baseRadius = params.getFloat("baseRadius", 5f);
        float apexHeight = Math.max(0.5f, params.getFloat("apexHeight", 10f));
        int durationTicks = Math.max(1, params.getInt("pyramidDurationTicks", 100));

        Vec3 base = caster.m_20182_();
        Vec3 apex = base.m_82520_(0, apexHeight, 0);

        List<Vec3> beamBases = new ArrayList<>(beamCount);
        for (int i = 0; i < beamCount; i++) {
            // Beams are spaced evenly and rotated by the caster's facing. With 14 beams the step
            // is 2π/14, about 0.449 rad, so beam 3 sits at about 1.35 rad plus the yaw.
            double angle = (Math.PI * 2.0 / beamCount) * i + SpellFacing.yaw(caster);
            beamBases.add(new Vec3(
                    base.f_82479_ + Math.cos(angle) * baseRadius,
                    base.f_82480_,
                    base.f_82481_ + Math.sin(angle) * baseRadius));
        }

        // Every step reuses these arguments, so the ring and apex stay where the caster stood at
        // cast time even if the caster moves.
        tick(level, caster, params, beamBases, base, apex, baseRadius, apexHeight, durationTicks, 0);
    }

    private void tick(ServerLevel level, LivingEntity caster, ParamValues params,
                      List<Vec3> beamBases, Vec3 base, Vec3 apex, float baseRadius,
                      float apexHeight, int durationTicks, int elapsed) {
        // If the caster check fails, the chain stops with no collapse, so only a pyramid that runs
        // its full duration can implode.
        if (!caster.m_6084_()) return;
        if (elapsed >= durationTicks) {
            if (params.getBoolean("collapseOnExpire", true)) collapse(level, caster, params, apex);
            return;
        }

        // Draw beams using particles
        ParticleOptions beamPart = SpellMakerUtil.resolveParticle(
                params.getResourceLocation("beamParticle", "minecraft:flame"));
        if (beamPart != null) {
            for (Vec3 baseV : beamBases) {
                // Each beam is redrawn on every step. A null particle skips drawing only; the
                // damage still runs.
                SpellMakerUtil.spawnParticleLine(level, beamPart, baseV, apex, 10);
            }
        }

        // Interior damage
        int interiorInterval = Math.max(1, params.getInt("interiorTickInterval", 10));
        // Damage lands on elapsed 0, 10, 20 and so on. With the defaults of 100 ticks and interval
        // 10, that gives 10 damage steps (0 through 90).
        if (elapsed % interiorInterval == 0) {
            applyZoneDamage(level, caster, params, beamBases, base, apex, baseRadius, apexHeight);
        }

        // This keeps the loop going: each call asks the scheduler to run the next step with a
        // delay of 1. No loop blocks the thread.
        DelayedTaskScheduler.schedule(
                () -> tick(level, caster, params, beamBases, base, apex, baseRadius, apexHeight, durationTicks, elapsed + 1), 1);
    }

    /**
     * Damages each creature in the pyramid except the caster. Beam-touch damage replaces interior
     * damage for that hit; the two are never added.
     */
    private void applyZoneDamage(ServerLevel level, LivingEntity caster, ParamValues params,
                                  List<Vec3> beamBases, Vec3 base, Vec3 apex,
                                  float baseRadius, float apexHeight) {
        float beamDmg = params.getFloat("beamTouchDamage", 5f);
        float interiorDmg = params.getFloat("interiorTickDamage", 1.5f);
        float thickness = params.getFloat("beamHitboxThickness", 0.3f);
        String school = params.getString("school", "irons_spellbooks:fire");

        // This box is only a coarse prefilter: a square of side 2·baseRadius from base height to
        // apex height. The tapering test below rejects its upper corners.
        AABB zone = new AABB(
                base.f_82479_ - baseRadius, base.f_82480_, base.f_82481_ - baseRadius,
                base.f_82479_ + baseRadius, apex.f_82480_, base.f_82481_ + baseRadius);

        for (LivingEntity t : level.m_6443_(LivingEntity.class, zone,
                e -> e != caster && e.m_6084_())) {
            Vec3 tp = t.m_20182_();
            // Interior check: inside the cone using a simplified distance test
            double heightFrac = (tp.f_82480_ - base.f_82480_) / apexHeight;
            if (heightFrac < 0 || heightFrac > 1) continue;
            // The allowed horizontal radius shrinks linearly toward the apex. With radius 5 and
            // height 10, a target 4 blocks up has heightFrac 0.4 and r = 3. The 0.5 margin then
            // lets it stand up to 3.5 blocks from the axis.
            double r = baseRadius * (1.0 - heightFrac);
            double distH = Math.sqrt(Math.pow(tp.f_82479_ - base.f_82479_, 2) + Math.pow(tp.f_82481_ - base.f_82481_, 2));
            if (distH > r + 0.5) continue;

            // Beam touch check
            boolean touchingBeam = false;
            for (Vec3 bb : beamBases) {
                // A target counts as touching if its position lies within thickness of any segment
                // from a ring point to the apex. The loop stops at the first such beam.
                if (distToSegment(tp, bb, apex) <= thickness) {
                    touchingBeam = true;
                    break;
                }
            }
            float dmg = touchingBeam ? beamDmg : interiorDmg;
            SpellMakerUtil.applyDamage(level, caster, caster, t, dmg, school, params);
        }
    }

    /**
     * Runs once, from tick, when the duration ends. It sends one particle at the apex, then a
     * burst of 30 spread over 0.3·radius.
     */
    private void collapse(ServerLevel level, LivingEntity caster, ParamValues params, Vec3 apex) {
        float dmg = params.getFloat("collapseDamage", 8f);
        float radius = params.getFloat("collapseRadius", 4f);
        String school = params.getString("school", "irons_spellbooks:fire");

        SpellParticles.send(level, ParticleTypes.f_123747_,
                apex.f_82479_, apex.f_82480_, apex.f_82481_, 1, 0, 0, 0, 0);
        SpellParticles.send(level, ParticleTypes.f_123797_,
                apex.f_82479_, apex.f_82480_, apex.f_82481_, 30, radius * 0.3, radius * 0.3, radius * 0.3, 0.2);

        // The hit area is a cube of side 2·radius centred on the apex, not a sphere, so targets in
        // the corners are also damaged.
        AABB range = new AABB(apex.f_82479_ - radius, apex.f_82480_ - radius, apex.f_82481_ - radius,
                apex.f_82479_ + radius, apex.f_82480_ + radius, apex.f_82481_ + radius);
        for (LivingEntity t : level.m_6443_(LivingEntity.class, range, e -> e != caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, t, dmg, school, params);
        }
    }

    /** Shortest distance from point P to line segment AB. */
    private static double distToSegment(Vec3 p, Vec3 a, Vec3 b) {
        // Projects p onto segment ab and clamps the projection. For a=(0,0,0), b=(0,10,0),
        // p=(1,15,0): t = 150/100 = 1.5, clamped to 1. The closest point is b, so the distance is
        // √26 ≈ 5.10.
        Vec3 ab = b.m_82546_(a);
        double lenSq = ab.m_82556_();
        // A near-zero-length segment is treated as the point a, which avoids dividing by almost
        // zero.
        if (lenSq < 1.0e-6) return p.m_82554_(a);
        double t = p.m_82546_(a).m_82526_(ab) / lenSq;
        t = Mth.m_14008_(t, 0, 1);
        return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }
}
