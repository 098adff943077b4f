package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.BeamFx;
import com.example.myspellsaddon.spellmaker.DrawnSpellUtil;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Aurora Curtain: a long vertical veil drifts forward from in front of the
 * caster, scraping lightly as it passes. Anything it touches takes light
 * damage, is slowed and is marked with glowing.
 */
public class AuroraCurtainSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "aurora_curtain"; }
    @Override public TemplateCategory category() { return TemplateCategory.DRAWN; }
    @Override public String displayName() { return "Aurora Curtain"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
            ParamDef.particleParam("particle", "minecraft:end_rod", "Curtain Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
            ParamDef.floatParam("curtainWidth", 10.0f, "Curtain Width"),
            ParamDef.floatParam("curtainHeight", 5.0f, "Curtain Height"),
            ParamDef.floatParam("startDistance", 2.0f, "Distance Ahead the Curtain Starts"),
            ParamDef.floatParam("sweepSpeed", 0.6f, "Forward Drift Per Tick (blocks)"),
            ParamDef.intParam("sweepTicks", 40, "How Long the Curtain Sweeps"),
            ParamDef.intParam("strands", 9, "Vertical Beam Strands Across the Width"),
            ParamDef.floatParam("contactThickness", 0.6f, "Contact Radius Around a Strand"),
            ParamDef.floatParam("damage", 1.5f, "Light Damage on Contact"),
            ParamDef.intParam("slowTicks", 40, "Slowness Duration Applied on Contact"),
            ParamDef.intParam("markTicks", 100, "Glowing (mark) Duration Applied on Contact"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        // The beam defaults to style Aurora, which selects the wavy-path branch in sweep rather
        // than the vertical strands.
        p.addAll(BeamSpellKit.beams("Aurora", "#FF3DF5", 2, 0.12f, Map.of("beamEndColor", "#2EF2A0")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        // The sweep runs at least one tick even if sweepTicks is zero or negative.
        sweep(level, caster, params, 0, Math.max(1, params.getInt("sweepTicks", 40)));
    }

    /**
     * Recomputes the curtain plane fresh every tick from the caster's live
     * position and look direction, so a caster who turns mid-sweep steers
     * the curtain.
     */
    private void sweep(ServerLevel level, LivingEntity caster, ParamValues params, int step, int totalSteps) {
        // The sweep stops early when the caster dies; the chain also ends once step reaches
        // totalSteps, so no further task is scheduled.
        if (!caster.m_6084_() || step >= totalSteps) return;
        float width = params.getFloat("curtainWidth", 10.0f);
        float height = params.getFloat("curtainHeight", 5.0f);
        float startDistance = params.getFloat("startDistance", 2.0f);
        float speed = params.getFloat("sweepSpeed", 0.6f);
        // At least two strands, so the spacing divisor strands - 1 is never zero; the strands == 1
        // branch below is therefore never taken.
        int strands = Math.max(2, params.getInt("strands", 9));
        float thickness = params.getFloat("contactThickness", 0.6f);
        float damage = params.getFloat("damage", 1.5f);
        int slowTicks = Math.max(1, params.getInt("slowTicks", 40));
        int markTicks = Math.max(1, params.getInt("markTicks", 100));
        String school = params.getString("school", "irons_spellbooks:ice");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
            params.getResourceLocation("particle", "minecraft:end_rod"));

        Vec3 look = caster.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // Looking straight up or down leaves almost no horizontal component, so a fixed +Z
        // direction avoids normalising a near-zero vector.
        Vec3 forward = flat.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.m_82541_();
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);   // horizontal, caster-right = +side
        Vec3 casterPos = caster.m_20182_();
        // Distance grows linearly: default 2 + 0.6 * step puts the curtain 2 blocks out at step 0
        // and 25.4 at step 39.
        double currentDistance = startDistance + speed * step;
        Vec3 curtainCenter = casterPos.m_82549_(forward.m_82490_(currentDistance));

        // The Aurora style is checked in both places below; the draw call passes the same index
        // explicitly.
        boolean aurora = BeamFx.styleIndex(
            params.getString("beamStyle", "Aurora")) == BeamFx.AURORA;
        if (aurora) {
            // One wavy path across the width, bowing forward and back over time;
            // the jitter scales with the curtain height.
            List<Vec3> wave = new ArrayList<>();
            // At least 8 segments; default width 10 gives 25 segments across the curtain.
            int waveNodes = Math.max(8, (int) (width * 2.5));
            for (int i = 0; i <= waveNodes; i++) {
                double along = width * i / waveNodes - width / 2.0f;
                double bow = Math.sin(along * 0.7 + step * 0.25) * 0.35;
                wave.add(curtainCenter.m_82549_(side.m_82490_(along))
                        .m_82549_(forward.m_82490_(bow)).m_82520_(0.0, 0.1, 0.0));
            }
            // Jitter is overridden on a copy so the caller's params stay unchanged for later
            // ticks.
            ParamValues waveParams = new ParamValues(new HashMap<>(params.asMap()));
            // Jitter grows with height, at height / 5, with a floor of 0.1; default height 5 gives
            // 1.0.
            waveParams.setRaw("beamJitter", String.valueOf(Math.max(0.1f, height / 5.0f)));
            BeamFx.pathWith(waveParams, level, wave, BeamFx.AURORA);
        } else {
            // Draw the plane itself: a few vertical strands of particles so the
            // curtain reads as a wall.
            for (int i = 0; i < strands; i++) {
                double offset = strands == 1 ? 0.0 : width * i / (strands - 1) - width / 2.0f;
                Vec3 base = curtainCenter.m_82549_(side.m_82490_(offset));
                if (particle != null) {
                    SpellMakerUtil.spawnParticleLine(level, particle, base, base.m_82520_(0.0, height, 0.0), Math.max(6, (int) (height * 3)));
                }
            }
        }

        // Contact test: the target's body overlaps the depth the plane swept this tick
        // and lies within the curtain's width and height band.
        double sweepBehindDepth = currentDistance - Math.max(speed, 0.0f) - thickness;
        double sweepFrontDepth = currentDistance + thickness;
        for (LivingEntity target : DrawnSpellUtil.enemiesNear(level, caster, curtainCenter,
                width / 2.0f + height + Math.abs(speed) + thickness + 2.0f)) {
            Vec3 rel = target.m_20182_().m_82546_(casterPos);
            // Measured from the caster, not the curtain centre, so it compares directly with
            // currentDistance.
            double ahead = rel.m_82526_(forward);            // positive = ahead of the caster plane
            double sideways = Math.abs(rel.m_82526_(side));
            double targetHalf = target.m_20205_() * 0.5;
            // Does this target's body overlap the plane's swept depth this tick?
            boolean inPlane = ahead >= sweepBehindDepth - targetHalf && ahead <= sweepFrontDepth + targetHalf
                && sideways <= width / 2.0f + thickness + targetHalf;
            // A target counts if its top is no more than one block below the curtain base and its
            // feet are not above the curtain top.
            boolean inHeight = target.m_20191_().f_82292_ >= curtainCenter.f_82480_ - 1.0
                && target.m_20186_() <= curtainCenter.f_82480_ + height;
            // There is no per-target cooldown: a target inside the swept band on consecutive ticks
            // is damaged every tick.
            if (inPlane && inHeight) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, params);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, slowTicks, 1, false, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, markTicks, 0, false, true));
            }
        }

        // Each tick schedules the next, so turning mid-sweep steers the curtain.
        DelayedTaskScheduler.schedule(() -> sweep(level, caster, params, step + 1, totalSteps), 1);
    }
}
