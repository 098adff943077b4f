/*
 * Orbital Mortar bombards the ground around a point in front of the caster with concentric rings
 * of falling shells, working from the outer ring inward and ending in a single bullseye shell at
 * the center. Every landing spot is fixed when the spell is cast. Each ring's shells spawn `ring *
 * ringDelay` ticks after the cast. From the cast onward, a ground marker flickers at each landing
 * spot until its shell arrives. Each shell prop falls 14 blocks over `fall` ticks, and its arrival
 * callback spawns particles, plays a sound and damages enemies around the impact.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.SpellVisualProp;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.DrawnSpellUtil;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellFx;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.SpellParticles;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class OrbitalMortarSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "orbital_mortar"; }
    @Override public TemplateCategory category() { return TemplateCategory.EXPLOSIVES; }
    @Override public String displayName() { return "Orbital Mortar"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:fire_charge", "Shell Visual"),
                ParamDef.particleParam("particle", "minecraft:flame", "Marker Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("range", 24f, "Range"),
                ParamDef.floatParam("radius", 7f, "Outer Ring Radius"),
                ParamDef.intParam("rings", 3, "Rings"),
                ParamDef.intParam("shellsPerRing", 8, "Shells on the Outer Ring"),
                ParamDef.intParam("ringDelayTicks", 12, "Ticks Between Rings"),
                ParamDef.intParam("fallTicks", 10, "Shell Fall Time (ticks)"),
                ParamDef.floatParam("blastRadius", 2f, "Blast Radius"),
                ParamDef.floatParam("damage", 7f, "Damage per Shell")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:flame"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;

        Vec3 center = DrawnSpellUtil.enemyGroundPoint(level, caster, Math.max(2, params.getFloat("range", 24f)));
        // Rings are clamped to 1..6 and base shells to 1..24. This keeps the total shell count
        // bounded, at most about 24 per ring over 6 rings plus the bullseye.
        int rings = Math.max(1, Math.min(6, params.getInt("rings", 3)));
        int baseShells = Math.max(1, Math.min(24, params.getInt("shellsPerRing", 8)));
        double radius = Math.max(1, params.getFloat("radius", 7f));
        int ringDelay = Math.max(1, params.getInt("ringDelayTicks", 12));
        int fall = Math.max(1, params.getInt("fallTicks", 10));
        ParticleOptions markerFx = SpellFx.particle(params, "particle", "minecraft:flame", ParticleTypes.f_123744_);

        SpellMakerUtil.playSoundId(level, center, "minecraft:block.note_block.bit", 1.2f, 0.6f);
        // The loop runs `rings + 1` times, and the final pass is the bullseye.
        for (int ring = 0; ring <= rings; ring++) {
            boolean bullseye = ring == rings;
            // The radius steps down linearly: with radius 7 and 3 rings the rings sit at 7, 4.67
            // and 2.33, then 0 for the bullseye.
            double ringRadius = bullseye ? 0 : radius * (rings - ring) / rings;
            // Shells scale with the ring's radius but never fall below 3 on a ring: a base of 8
            // over 3 rings gives 8, round(5.33)=5, round(2.67)=3, then 1.
            int shellCount = bullseye ? 1 : Math.max(3, (int) Math.round(baseShells * (rings - ring) / (double) rings));
            // Each ring is rotated a further 0.4 radians, so its shells do not line up with the
            // ring outside it.
            double phase = SpellFacing.yaw(caster) + ring * 0.4;
            for (int shell = 0; shell < shellCount; shell++) {
                double angle = phase + (Math.PI * 2.0 * shell / shellCount);
                Vec3 strike = center.m_82520_(Math.cos(angle) * ringRadius, 0, Math.sin(angle) * ringRadius);
                Vec3 landing = SpellMakerUtil.groundSnap(level, caster, strike);
                // With the default 12-tick delay, rings spawn at ticks 0, 12, 24, and the bullseye
                // at 36.
                int spawnAt = ring * ringDelay;
                // Ground marker shown until the shell lands
                for (int t = 0; t < spawnAt + fall; t += 4) {
                    DelayedTaskScheduler.schedule(() ->
                            SpellParticles.send(level, markerFx, landing.f_82479_, landing.f_82480_ + 0.1, landing.f_82481_, 2, 0.3, 0, 0.3, 0), t);
                }
                DelayedTaskScheduler.schedule(() -> {
                    Vec3 from = landing.m_82520_(0, 14, 0);
                    // The prop lives `fall + 4` ticks, which outlasts the `fall`-tick descent to
                    // 0.3 above the landing.
                    SpellVisualProp shellProp = SpellVisualProp.spawn(level, from, params, "mainVisual", "minecraft:fire_charge", fall + 4);
                    SpellFx.travel(level, shellProp, from, landing.m_82520_(0, 0.3, 0), fall, null, impact -> {
                        SpellParticles.send(level, ParticleTypes.f_123813_, impact.f_82479_, impact.f_82480_, impact.f_82481_, 1, 0, 0, 0, 0);
                        SpellParticles.send(level, markerFx, impact.f_82479_, impact.f_82480_, impact.f_82481_, 12, 0.6, 0.3, 0.6, 0.05);
                        SpellMakerUtil.playSoundId(level, impact, "minecraft:entity.generic.explode", 0.7f, 1.2f);
                        // Each impact runs its own enemy search, so an entity inside overlapping
                        // blasts takes damage from every shell that reaches it. The blast radius
                        // is floored at 0.5.
                        for (LivingEntity hit : DrawnSpellUtil.enemiesNear(level, caster, impact, Math.max(0.5f, params.getFloat("blastRadius", 2f)))) {
                            BeamSpellKit.hit(level, caster, params, hit, params.getFloat("damage", 7f), "irons_spellbooks:fire");
                        }
                    });
                }, spawnAt);
            }
        }
    }
}
