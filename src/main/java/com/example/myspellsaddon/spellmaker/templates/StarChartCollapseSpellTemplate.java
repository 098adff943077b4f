/*
 * Builds the Star Chart Collapse spell. cast picks up to maxStars enemies nearest the aim point
 * and links them into a tree, shortest link first. It then schedules one task per tick. During the
 * chart phase each task redraws the markers and links. During the collapse phase each task also
 * pulls every living star toward the shared centroid. A last task, one tick after the final
 * per-tick task, removes the markers and deals a burst at the centroid. All tasks read the same
 * stars, links and visuals lists built in cast; the private centroid helper gives every phase the
 * same meeting point.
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
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Links up to {@code maxStars} enemies near the aim point into a star chart; the links glow for
 * {@code chartTicks}, then the stars are pulled toward their centroid over {@code collapseTicks}
 * and burst there, with extra damage for each star.
 */
public class StarChartCollapseSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "star_chart_collapse"; }
    @Override public TemplateCategory category() { return TemplateCategory.CONSTELLATION; }
    @Override public String displayName() { return "Star Chart Collapse"; }

    @Override
    public List<ParamDef> params() {
        // The first ten definitions are copied out of an immutable List.of into an ArrayList, so
        // the burst radius and the beam, DoT, particle-slot and spell-only groups can be appended
        // after them in this order.
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:nether_star", "Star Marker Visual"),
                ParamDef.particleParam("particle", "minecraft:end_rod", "Star Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
                ParamDef.floatParam("range", 24.0F, "Range"),
                ParamDef.floatParam("radius", 10.0F, "Chart Radius"),
                ParamDef.intParam("maxStars", 12, "Most Stars"),
                ParamDef.intParam("chartTicks", 30, "Chart Glows For (ticks)"),
                ParamDef.intParam("collapseTicks", 10, "Collapse Time (ticks)"),
                ParamDef.floatParam("damage", 6.0F, "Burst Damage"),
                ParamDef.floatParam("perStar", 1.5F, "Extra Burst Damage per Star")));
        out.add(ParamDef.floatParam("burstRadius", 3.5F, "Burst Radius"));
        out.addAll(BeamSpellKit.beams("Smooth Beam", "#9FB8FF", 3, 0.06F,
                Map.of("beamSparkles", "1", "beamSparkleParticle", "minecraft:end_rod")));
        out.addAll(SpellMakerUtil.dotParams(false));
        out.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:end_rod"));
        out.addAll(SpellMakerUtil.spellOnlyParams());
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues p) {
        // When the bound-spell override reports true, it has handled the cast and none of the
        // chart logic runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, p)) return;
        float range = Math.max(2.0F, p.getFloat("range", 24.0F));
        Vec3 aim = DrawnSpellUtil.enemyAimPoint(level, caster, range);
        List<LivingEntity> nearby = new ArrayList<>(DrawnSpellUtil.enemiesNear(level, caster, aim,
                Math.max(2.0F, p.getFloat("radius", 10.0F))));
        // Sorts in ascending order of m_20238_ against the aim point, so the stars taken below are
        // the ones that come first in that order.
        nearby.sort((a, b) -> Double.compare(a.m_20238_(aim), b.m_20238_(aim)));
        // The star count is clamped to at least 1 and then to the list size. With 20 enemies in
        // range and the default 12, the first 12 are kept. A maxStars of 0 or less still keeps
        // one.
        List<LivingEntity> stars = new ArrayList<>(nearby.subList(0, Math.min(nearby.size(),
                Math.max(1, p.getInt("maxStars", 12)))));

        ParticleOptions particle = SpellFx.particle(p, "particle",
                "minecraft:end_rod", ParticleTypes.f_123810_);

        // With no enemy in the chart radius, a small puff and a break sound mark the aim point and
        // the cast ends before any task is scheduled.
        if (stars.isEmpty()) {
            SpellParticles.send(level, particle, aim.f_82479_, aim.f_82480_, aim.f_82481_,
                    10, 0.5, 0.5, 0.5, 0.02);
            SpellMakerUtil.playSoundId(level, aim, "minecraft:block.amethyst_block.break", 0.8F, 1.6F);
            return;
        }

        // link the stars into a spanning tree, always adding the closest unlinked star
        List<int[]> links = new ArrayList<>();
        // The tree holds indexes into stars and starts at index 0. Each pass scans every pair of a
        // linked star and an unlinked one and keeps the smallest m_20280_. Because the comparison
        // is strict, the first pair found wins a tie.
        List<Integer> tree = new ArrayList<>(List.of(0));
        while (tree.size() < stars.size()) {
            int bi = -1;
            int bj = -1;
            double bd = Double.MAX_VALUE;
            for (int in : tree) {
                for (int j = 0; j < stars.size(); j++) {
                    if (tree.contains(j)) continue;
                    double d = stars.get(in).m_20280_(stars.get(j));
                    if (d < bd) { bd = d; bi = in; bj = j; }
                }
            }
            // Each pass adds exactly one star, so n stars give n - 1 links. A single star gives no
            // links, and the loop body never runs.
            links.add(new int[]{bi, bj});
            tree.add(bj);
        }

        int chart = Math.max(1, p.getInt("chartTicks", 30));
        int collapse = Math.max(1, p.getInt("collapseTicks", 10));
        List<SpellVisualProp> visuals = new ArrayList<>();
        for (LivingEntity s : stars) {
            // Each marker is given chart + collapse + 4 ticks, which is 44 with the defaults. That
            // is four ticks past the burst task, which removes the markers itself.
            visuals.add(SpellVisualProp.spawn(level, s.m_20182_(), p, "mainVisual",
                    "minecraft:nether_star", chart + collapse + 4));
            // slow them while the chart glows
            s.m_7292_(new MobEffectInstance(MobEffects.f_19597_, chart, 2));
        }
        SpellMakerUtil.playSoundId(level, aim, "minecraft:block.amethyst_block.chime", 1.4F, 0.6F);

        // Schedules chart + collapse separate tasks, 40 with the defaults, at delays 0 to 39. Each
        // task captures its own tick number, which decides the phase it plays.
        for (int t = 0; t < chart + collapse; t++) {
            final int tick = t;
            DelayedTaskScheduler.schedule(() -> {
                // The centroid is recomputed every tick from the stars that pass m_6084_, so it
                // shifts as stars die. When none pass, it falls back to the aim point.
                Vec3 centroid = centroid(stars, aim);
                for (int i = 0; i < stars.size(); i++) {
                    LivingEntity s = stars.get(i);
                    if (!s.m_6084_()) continue;
                    Vec3 pos = s.m_20182_().m_82520_(0.0, s.m_20206_() + 0.5, 0.0);
                    // The facing vector turns 0.2 radians per tick, so a marker completes one spin
                    // in about 31 ticks.
                    visuals.get(i).place(pos, new Vec3(Math.cos(tick * 0.2), 0.0, Math.sin(tick * 0.2)));
                    if (tick >= chart) {
                        Vec3 toward = centroid.m_82546_(s.m_20182_());
                        if (toward.m_82556_() > 1.0) {
                            // The pull spreads the remaining distance over the ticks left before
                            // the burst, capped at 1.2 per tick. A star 6 blocks away at tick 30
                            // of 40 has 10 ticks left and gets 0.6. The Math.max guard keeps the
                            // divisor at least 1.
                            Vec3 pull = toward.m_82541_().m_82490_(Math.min(1.2,
                                    toward.m_82553_() / Math.max(1, chart + collapse - tick)));
                            // The vertical part is floored at 0.05, so a star sitting above the
                            // centroid gets a small upward value instead of being driven down.
                            s.m_20334_(pull.f_82479_, Math.max(0.05, pull.f_82480_), pull.f_82481_);
                            s.f_19864_ = true;
                        }
                    }
                }
                // draw the links between living stars
                for (int[] lk : links) {
                    LivingEntity a = stars.get(lk[0]);
                    LivingEntity b = stars.get(lk[1]);
                    if (!a.m_6084_() || !b.m_6084_()) continue;
                    BeamSpellKit.draw(level, p, List.of(a.m_20182_().m_82520_(0.0, a.m_20206_() + 0.5, 0.0),
                            b.m_20182_().m_82520_(0.0, b.m_20206_() + 0.5, 0.0)), particle);
                }
                // This runs only for the first collapse tick, so the teleport sound plays once, at
                // the centroid where the stars will meet.
                if (tick == chart) {
                    SpellMakerUtil.playSoundId(level, centroid, "minecraft:entity.enderman.teleport",
                            1.2F, 0.5F);
                }
            }, t);
        }

        // Scheduled at chart + collapse, one tick after the last per-tick task.
        DelayedTaskScheduler.schedule(() -> {
            visuals.forEach(Entity::m_146870_);
            Vec3 centroid = centroid(stars, aim);
            // n counts every chosen star, including ones that have since failed m_6084_, so dead
            // stars still add to the burst.
            int n = stars.size();
            SpellParticles.send(level, particle, centroid.f_82479_, centroid.f_82480_ + 1.0, centroid.f_82481_,
                    40, 1.0, 1.0, 1.0, 0.2);
            SpellParticles.send(level, ParticleTypes.f_123813_, centroid.f_82479_, centroid.f_82480_ + 1.0, centroid.f_82481_,
                    2, 0.5, 0.5, 0.5, 0.0);
            SpellMakerUtil.playSoundId(level, centroid, "minecraft:entity.generic.explode", 1.0F, 1.4F);
            // With the defaults and 4 stars the burst is 6 + 1.5 × 4 = 12. It hits every enemy
            // within burstRadius of the centroid, floored at 0.5.
            float burst = p.getFloat("damage", 6.0F) + p.getFloat("perStar", 1.5F) * n;
            for (LivingEntity e : DrawnSpellUtil.enemiesNear(level, caster, centroid,
                    Math.max(0.5F, p.getFloat("burstRadius", 3.5F)))) {
                BeamSpellKit.hit(level, caster, p, e, burst, "irons_spellbooks:ender");
            }
        }, chart + collapse);
    }

    /**
     * Averages the positions of the stars that pass m_6084_. When none pass, it returns fallback
     * instead of dividing by zero.
     */
    private static Vec3 centroid(List<LivingEntity> stars, Vec3 fallback) {
        Vec3 sum = Vec3.f_82478_;
        int count = 0;
        for (LivingEntity s : stars) {
            if (!s.m_6084_()) continue;
            sum = sum.m_82549_(s.m_20182_());
            count++;
        }
        return count == 0 ? fallback : sum.m_82490_(1.0 / count);
    }
}
