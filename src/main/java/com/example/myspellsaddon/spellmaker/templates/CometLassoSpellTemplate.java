/*
 * Flies a comet prop on a shrinking spiral around the aimed enemy, or around a fixed aim point
 * when no enemy is aimed, drawing a beam segment each tick from its previous position to its new
 * one. cast() queues one task per tick for totalTicks = loops × ticksPerLoop steps, and those
 * tasks share the last position, a set of grazed enemy ids and the prop. Other enemies within a
 * block of the comet take graze damage once per cast. The last step removes the prop and deals
 * blast damage to enemies near the center.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Comet Lasso — a comet trailing a fire beam spirals inward around the aimed
 * target in tightening loops, then bursts at the center. Other enemies it
 * passes on the way are grazed.
 */
public class CometLassoSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "comet_lasso"; }
    @Override public TemplateCategory category() { return TemplateCategory.TRICK_SHOT; }
    @Override public String displayName() { return "Comet Lasso"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:magma_block", "Comet Visual"),
                ParamDef.particleParam("particle", "minecraft:flame", "Comet Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("range", 24.0F, "Range"),
                ParamDef.intParam("loops", 2, "Loops Around the Target"),
                ParamDef.floatParam("startRadius", 4.0F, "First Loop Radius"),
                ParamDef.intParam("ticksPerLoop", 12, "Ticks per Loop"),
                ParamDef.floatParam("grazeDamage", 3.0F, "Graze Damage (others it passes)"),
                ParamDef.floatParam("damage", 12.0F, "Impact Damage"),
                ParamDef.floatParam("blastRadius", 2.5F, "Blast Radius")
        ));
        out.addAll(BeamSpellKit.beams("Smooth Beam", "#FF7A1E", 4, 0.14F,
                Map.of("beamTaper", "1", "beamEndColor", "#FFE08A")));
        out.addAll(SpellMakerUtil.dotParams(false));
        out.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:flame"));
        out.addAll(SpellMakerUtil.spellOnlyParams());
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        // When this returns true the bound spell override has taken the cast, and no comet is
        // launched.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        float range = Math.max(2.0F, params.getFloat("range", 24.0F));
        LivingEntity prey = DrawnSpellUtil.aimedEnemy(level, caster, range);
        // fixedTarget is computed only when no enemy is aimed; with an aimed prey it stays null,
        // and the spiral tracks the prey.
        Vec3 fixedTarget = prey == null
                ? DrawnSpellUtil.enemyAimPoint(level, caster, range) : null;
        // Loops are clamped to 1 through 6 and ticks per loop to at least 4; the defaults give 2 ×
        // 12 = 24 steps.
        int loops = Math.max(1, Math.min(6, params.getInt("loops", 2)));
        int ticksPerLoop = Math.max(4, params.getInt("ticksPerLoop", 12));
        int totalTicks = loops * ticksPerLoop;
        double startRadius = Math.max(1.0F, params.getFloat("startRadius", 4.0F));

        ParticleOptions particle = SpellFx.particle(params, "particle", "minecraft:flame", ParticleTypes.f_123744_);
        Vec3 origin = SpellMakerUtil.castOrigin(caster);
        // The lifetime of totalTicks + 6 outlasts the final step, which removes the prop itself.
        SpellVisualProp comet = SpellVisualProp.spawn(level, origin, params, "mainVisual",
                "minecraft:magma_block", totalTicks + 6);
        SpellMakerUtil.playSoundId(level, origin, "minecraft:entity.blaze.shoot", 1.0F, 0.8F);

        HashSet<java.util.UUID> scorched = new HashSet<>();
        // A one-element array lets the lambdas update the previous comet position; it starts at
        // the cast origin, so the first beam segment runs from the caster.
        Vec3[] last = {origin};
        // Starting angle of the orbit around the target.
        double planeYaw = SpellFacing.yaw(caster) + Math.PI;
        // Steps run from 1 to totalTicks inclusive, so the final step has s == totalTicks and a
        // radius of 0.
        for (int step = 1; step <= totalTicks; step++) {
            final int s = step;
            DelayedTaskScheduler.schedule(() -> {
                Vec3 center = prey != null && prey.m_6084_()
                        ? prey.m_20182_().m_82520_(0.0, prey.m_20206_() * 0.5, 0.0) : fixedTarget;
                // If the prey dies mid-flight, fixedTarget is null, so the center becomes the
                // comet's previous position, which moves each step.
                if (center == null) center = last[0];
                double progress = (double) s / totalTicks;
                // The radius shrinks linearly: with the defaults it is 4 at the start, 2 at s = 12
                // and 0 at s = 24.
                double radius = startRadius * (1.0 - progress);     // tighten to a final plunge
                // Every ticksPerLoop steps add one full turn; at 12 ticks per loop, each step is
                // 30 degrees.
                double angle = planeYaw + 2.0 * Math.PI * s / ticksPerLoop;
                Vec3 cometPos = center.m_82520_(Math.cos(angle) * radius,
                        Math.sin(angle * 0.5) * 0.4,   // a gentle bob
                        Math.sin(angle) * radius);
                // The prop faces its direction of travel, from the last position to the new one.
                comet.place(cometPos, cometPos.m_82546_(last[0]));
                BeamSpellKit.draw(level, params, List.of(last[0], cometPos), particle);
                last[0] = cometPos;
                for (LivingEntity pass : DrawnSpellUtil.enemiesNear(level, caster, cometPos, 1.0)) {
                    // The prey is never grazed, and each other enemy is grazed at most once,
                    // because add returns false for a repeat id.
                    if (pass != prey && scorched.add(pass.m_20148_())) {
                        BeamSpellKit.hit(level, caster, params, pass,
                                params.getFloat("grazeDamage", 3.0F), "irons_spellbooks:fire");
                    }
                }
                // The burning sound plays on every sixth step, not every tick.
                if (s % 6 == 0) {
                    SpellMakerUtil.playSoundId(level, cometPos, "minecraft:entity.blaze.burn", 0.6F, 1.4F);
                }
                // Only the last step triggers the burst, and it is centered on the current center
                // rather than on the comet.
                if (s == totalTicks) {
                    // Impact — the comet crashes through the center.
                    comet.m_146870_();
                    SpellParticles.send(level, ParticleTypes.f_123813_,
                            center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.3, 0.3, 0.3, 0.0);
                    SpellParticles.send(level, particle, center.f_82479_, center.f_82480_, center.f_82481_,
                            30, 0.8, 0.8, 0.8, 0.1);
                    SpellMakerUtil.playSoundId(level, center, "minecraft:entity.generic.explode", 1.0F, 1.0F);
                    // The blast radius is at least 0.5; the prey is not excluded, so it takes the
                    // impact damage along with anything else in range.
                    for (LivingEntity hit : DrawnSpellUtil.enemiesNear(level, caster, center,
                            Math.max(0.5F, params.getFloat("blastRadius", 2.5F)))) {
                        BeamSpellKit.hit(level, caster, params, hit,
                                params.getFloat("damage", 12.0F), "irons_spellbooks:fire");
                    }
                }
            }, step);
        }
    }
}
