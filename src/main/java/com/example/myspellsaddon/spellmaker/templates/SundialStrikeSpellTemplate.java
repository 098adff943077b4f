/*
 * Builds the Sundial Strike spell. A dial is centered 0.6 above the targeted ground point, with
 * twelve ring marks laid out from the caster's facing. cast schedules sweepTicks + 1 hand tasks,
 * which rotate a beam one full turn about the center. A set shared by all those tasks limits each
 * enemy to one hand hit per cast. A separate task two ticks after the last hand step bursts at the
 * center and ignores that set.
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
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A holy beam-clock: plants a sundial at the aimed ground point, a laser hand sweeps one full
 * turn over {@code sweepTicks}, hitting each enemy once, then the center bursts.
 */
public class SundialStrikeSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "sundial_strike"; }
    @Override public TemplateCategory category() { return TemplateCategory.LASER; }
    @Override public String displayName() { return "Sundial Strike"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:lightning_rod", "Center Visual"),
                ParamDef.particleParam("particle", "minecraft:end_rod", "Dial Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:holy", "School"),
                ParamDef.floatParam("range", 20.0F, "Range"),
                ParamDef.floatParam("radius", 6.0F, "Dial Radius"),
                ParamDef.intParam("sweepTicks", 30, "Ticks for One Turn"),
                ParamDef.floatParam("damage", 6.0F, "Hand Damage"),
                ParamDef.floatParam("burstDamage", 8.0F, "Center Burst Damage"),
                ParamDef.floatParam("burstRadius", 2.5F, "Center Burst Radius")));
        out.addAll(BeamSpellKit.beams("Smooth Beam", "#FFD24A", 3, 0.16F,
                Map.of("beamTaper", "0.6")));
        out.addAll(SpellMakerUtil.dotParams(false));
        out.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:end_rod"));
        out.addAll(SpellMakerUtil.spellOnlyParams());
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues p) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, p)) return;
        float range = Math.max(2.0F, p.getFloat("range", 20.0F));
        Vec3 surface = DrawnSpellUtil.enemyGroundPoint(level, caster, range);
        Vec3 center = surface.m_82520_(0.0, 0.6, 0.0);
        // The radius is floored at 1 and the sweep at 4 ticks, so the hand never turns faster than
        // a quarter circle per tick.
        double radius = Math.max(1.0F, p.getFloat("radius", 6.0F));
        int sweep = Math.max(4, p.getInt("sweepTicks", 30));
        // This angle is fed to cos and sin, so the ring marks and the hand both start along the
        // caster's facing.
        double start = SpellFacing.yaw(caster);
        ParticleOptions particle = SpellFx.particle(p, "particle",
                "minecraft:end_rod", ParticleTypes.f_123810_);

        // The center visual lives sweep + 8 ticks, six ticks past the burst at sweep + 2, and
        // faces straight up.
        SpellVisualProp face = SpellVisualProp.spawn(level, center, p, "mainVisual",
                "minecraft:lightning_rod", sweep + 8);
        face.place(center, new Vec3(0.0, 1.0, 0.0));
        // dial ring marks on the ground
        for (int i = 0; i < 12; i++) {
            // The twelve marks sit 30 degrees apart on the dial radius and 0.2 above the ground
            // point, because the center is 0.6 up and each mark drops 0.4.
            double a = start + Math.PI * 2.0 * i / 12.0;
            SpellParticles.send(level, particle, center.f_82479_ + Math.cos(a) * radius, center.f_82480_ - 0.4,
                    center.f_82481_ + Math.sin(a) * radius, 3, 0.05, 0.05, 0.05, 0.0);
        }
        SpellMakerUtil.playSoundId(level, center, "minecraft:block.bell.use", 1.0F, 0.8F);

        // Filled by every hand task. add returns false for a UUID already present, so an enemy
        // crossed several times takes hand damage only once.
        Set<UUID> struck = new HashSet<>();
        // The loop runs to sweep inclusive, giving sweep + 1 tasks. Step 0 and step sweep both
        // point the hand at the start angle, 2π apart, so the sweep closes where it began. With 30
        // ticks the hand advances 12 degrees per tick.
        for (int t = 0; t <= sweep; t++) {
            final int step = t;
            DelayedTaskScheduler.schedule(() -> {
                double angle = start + Math.PI * 2.0 * step / sweep;
                Vec3 tip = center.m_82520_(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
                BeamSpellKit.draw(level, p, List.of(center, tip), particle);
                // Every entity SpellFx.line returns for the center-to-tip segment, with 0.9
                // passed, is a candidate for a hit.
                for (LivingEntity hit : SpellFx.line(level, caster, center, tip, 0.9)) {
                    if (struck.add(hit.m_20148_())) {
                        BeamSpellKit.hit(level, caster, p, hit,
                                p.getFloat("damage", 6.0F), "irons_spellbooks:holy");
                    }
                }
                // A tick sound plays every fifth step. With 30 steps that is steps 0, 5 through
                // 30, seven sounds.
                if (step % 5 == 0) {
                    SpellMakerUtil.playSoundId(level, center, "minecraft:block.note_block.hat", 0.8F, 1.6F);
                }
            }, t);
        }
        // Runs two ticks after the final hand step. It hits every enemy within burstRadius,
        // floored at 0.5, whether or not the hand already struck it.
        DelayedTaskScheduler.schedule(() -> {
            SpellParticles.send(level, particle, center.f_82479_, center.f_82480_, center.f_82481_,
                    40, 0.6, 0.6, 0.6, 0.15);
            SpellMakerUtil.playSoundId(level, center, "minecraft:block.beacon.power_select", 1.2F, 1.4F);
            for (LivingEntity e : DrawnSpellUtil.enemiesNear(level, caster, center,
                    Math.max(0.5F, p.getFloat("burstRadius", 2.5F)))) {
                BeamSpellKit.hit(level, caster, p, e,
                        p.getFloat("burstDamage", 8.0F), "irons_spellbooks:holy");
            }
        }, sweep + 2);
    }
}
