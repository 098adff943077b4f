/*
 * A channeled beam spell: the cast spawns a tip prop and then runs a self-rescheduling step once
 * per tick until DrawnSpellUtil.finished reports true. Each step redraws the beam from the
 * caster's cast origin to the current enemy aim point and moves the tip there. Every hitEvery
 * ticks it damages everything along that line. A per-cast map counts hits per entity UUID, so each
 * repeat hit adds ramp to the damage. When the loop ends, it calls the tip's m_146870_ and stops
 * rescheduling.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Helix Drill — a channeled beam from the caster to the aim point, hitting
 * everything along it every few ticks; each repeat hit on the same enemy
 * deals more damage.
 */
public class HelixDrillSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "helix_drill"; }
    @Override public TemplateCategory category() { return TemplateCategory.DRAWN; }
    @Override public String displayName() { return "Helix Drill"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:prismarine_shard", "Drill Tip Visual"),
                ParamDef.particleParam("particle", "minecraft:electric_spark", "Beam Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
                ParamDef.floatParam("range", 20.0f, "Range"),
                ParamDef.intParam("durationTicks", 60, "Duration (ticks)"),
                ParamDef.intParam("hitIntervalTicks", 5, "Ticks Between Hits"),
                ParamDef.floatParam("damage", 2.0f, "First Hit Damage"),
                ParamDef.floatParam("ramp", 0.6f, "Extra Damage per Hit on the Same Enemy"),
                ParamDef.floatParam("hitWidth", 0.9f, "Hit Width")));
        out.addAll(BeamSpellKit.beams("Helix", "#B266FF", 3, 0.12f));
        out.addAll(SpellMakerUtil.dotParams(false));
        out.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:electric_spark"));
        out.addAll(SpellMakerUtil.spellOnlyParams());
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        // The floors keep the loop at least 5 ticks long and keep hitEvery at least 1, which stops
        // the modulo below from dividing by zero.
        int duration = Math.max(5, v.getInt("durationTicks", 60));
        int hitEvery = Math.max(1, v.getInt("hitIntervalTicks", 5));
        float range = Math.max(2, v.getFloat("range", 20.0f));
        ParticleOptions part = SpellFx.particle(v, "particle",
                "minecraft:electric_spark", ParticleTypes.f_175830_);

        SpellVisualProp tip = SpellVisualProp.spawn(level, SpellMakerUtil.castOrigin(caster),
                v, "mainVisual", "minecraft:prismarine_shard", duration + 2);
        // Number of hits each enemy has taken so far, for the damage ramp.
        final Map<UUID, Integer> hitCounts = new HashMap<>();
        SpellMakerUtil.playSoundId(level, caster.m_20182_(),
                "minecraft:block.beacon.activate", 0.9f, 1.8f);

        // An AtomicInteger serves as a mutable counter the anonymous class can capture, since
        // captured locals must be effectively final; it starts at 0.
        java.util.concurrent.atomic.AtomicInteger tick = new java.util.concurrent.atomic.AtomicInteger();
        // An anonymous class is used instead of a lambda so that `this` refers to the step itself
        // when it reschedules.
        Runnable step = new Runnable() {
            @Override public void run() {
                // getAndIncrement yields the value before the increment, so the first run sees t =
                // 0 and hits at once.
                int t = tick.getAndIncrement();
                // The finish check comes before drawing and before rescheduling, so returning here
                // ends the chain.
                if (DrawnSpellUtil.finished(caster, t, duration)) {
                    tip.m_146870_();
                    return;
                }
                // The origin and aim point are recomputed each tick, so the beam follows the
                // caster's movement and aim.
                Vec3 origin = SpellMakerUtil.castOrigin(caster);
                Vec3 tipPos = DrawnSpellUtil.enemyAimPoint(level, caster, range);
                BeamSpellKit.draw(level, v, List.of(origin, tipPos), part);
                // The tip is oriented along the origin-to-tip vector.
                tip.place(tipPos, tipPos.m_82546_(origin));

                // With the default of 5, hits land at t = 0, 5, 10 and so on.
                if (t % hitEvery == 0) {
                    SpellParticles.send(level, part, tipPos.f_82479_, tipPos.f_82480_, tipPos.f_82481_,
                            6, 0.2, 0.2, 0.2, 0.08);
                    // The sound plays on every third hit tick: 0, 15, 30 with the defaults.
                    if (t % (hitEvery * 3) == 0) {
                        SpellMakerUtil.playSoundId(level, tipPos,
                                "minecraft:block.beacon.ambient", 0.8f, 1.6f);
                    }
                    for (LivingEntity e : SpellFx.line(level, caster, origin, tipPos,
                            Math.max(0.3f, v.getFloat("hitWidth", 0.9f)))) {
                        // merge stores 1 or adds 1 to the count, and the -1 gives the number of
                        // earlier hits; with the defaults, the first hit deals 2.0 and the third
                        // deals 2.0 + 2 * 0.6 = 3.2.
                        int n = hitCounts.merge(e.m_20148_(), 1, Integer::sum) - 1;
                        BeamSpellKit.hit(level, caster, v, e,
                                v.getFloat("damage", 2.0f) + n * v.getFloat("ramp", 0.6f),
                                "irons_spellbooks:ender");
                    }
                }
                // This is the only path that continues the loop, one tick at a time.
                DelayedTaskScheduler.schedule(this, 1);
            }
        };
        // The first step runs immediately inside cast, and later steps come from the scheduler.
        step.run();
    }
}
