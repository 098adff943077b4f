/*
 * Draws a set of spiralling particle arms spread evenly around the caster's yaw from a point
 * partway up its body, each with a spark cloud beside it, then deals one area hit from the same
 * point. Each arm is a parametric curve in t, passed to BranchingParticleUtil.drawPath with 30 as
 * its final argument; its shape depends on radius, wave, the arm's base angle and a random tilt.
 * Everything happens inside the single cast call; nothing is scheduled.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.BranchingParticleUtil;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Cosmic Neuron — branching cosmic dendrites forming around the caster.
 */
public class CosmicNeuronSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound on the neurons parameter, which keeps the number of curves drawn per cast
     * bounded.
     */
    private static final int MAX_NEURONS = 48;

    @Override public String id() { return "cosmic_neuron"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Cosmic Neuron"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(ParamDef.particleParam("particle", "minecraft:glow", "Particle"),
                                                   ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                                                   ParamDef.floatParam("radius", 6f, "Radius"),
                                                   ParamDef.intParam("neurons", 10, "Neuron Arms"),
                                                   ParamDef.floatParam("wave", 1.8f, "Wave"),
                                                   ParamDef.floatParam("damage", 8f, "Damage"),
                                                   ParamDef.floatParam("aoeRadius", 6f, "AoE Radius")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues pv) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, pv)) return;
        Vec3 center = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.55, 0);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(pv.getResourceLocation("particle", "minecraft:glow"));
        String school = pv.getString("school", "irons_spellbooks:evocation");
        double radius = pv.getFloat("radius", 6f);

        // Clamped to 1..48; the default 10 spaces the arms 36 degrees apart.
        int neurons = Math.min(MAX_NEURONS, Math.max(1, pv.getInt("neurons", 10)));
        double wave = pv.getFloat("wave", 1.8f);

        for (int i = 0; i < neurons; i++) {
            double baseAngle = SpellFacing.yaw(caster) + 2 * Math.PI * i / neurons;
            // Drawn once per arm from the level's random source, so each arm leans differently; it
            // is multiplied by radius * t below, so its effect grows along the arm.
            double tilt = -0.25 + level.f_46441_.m_188500_() * 0.5;
            BranchingParticleUtil.drawPath(level, particle, t -> {
                // The angle turns 4.2 radians per unit of t plus a sine wobble whose amplitude is
                // wave, while the distance from the centre is radius * t.
                double angle = baseAngle + t * 4.2 + Math.sin(t * 12.0 + baseAngle) * wave;
                double r = radius * t;
                double y = Math.sin(t * Math.PI * 2 + baseAngle) * radius * 0.38 + tilt * radius * t;
                return center.m_82520_(Math.cos(angle) * r, y, Math.sin(angle) * r);
            }, 30);
            // The spark cloud sits at 0.62 of radius along the arm's base angle, with a height
            // that varies with that angle.
            BranchingParticleUtil.drawSparkCloud(level, particle,
                    center.m_82520_(Math.cos(baseAngle) * radius * 0.62,
                               Math.sin(baseAngle * 2.7) * radius * 0.30,
                               Math.sin(baseAngle) * radius * 0.62), 0.5, 10, level.f_46441_);
        }

        // The damage radius comes from aoeRadius, independent of the visual radius.
        BranchingParticleUtil.damageArea(level, caster, center, pv.getFloat("aoeRadius", 6f),
                                         pv.getFloat("damage", 8f), school);
    }
}
