/*
 * Ties up to maxTargets enemies, nearest an aim point first, each to its own block balloon, lifts
 * them, then pops the balloons and drops the victims. cast picks and trims the targets, spawns one
 * balloon per target and schedules one task per tick. The target list, balloon list and startY
 * array are parallel and joined by index. A shared one-element flag stops every task once pop has
 * run. Each tick task pushes victims up toward their lift height, places each balloon above its
 * victim's head and draws a tether between them.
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

/**
 * Balloon Bouquet: a handful of nearby enemies are each tied to a block
 * balloon and lifted by server-side velocity control. The balloons are
 * {@link SpellVisualProp} blocks and the tethers are beam-style lines from
 * each victim to their balloon. When the spell ends the balloons pop,
 * damaging their victims and dropping them.
 */
public class BalloonBouquetSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "balloon_bouquet"; }
    @Override public TemplateCategory category() { return TemplateCategory.CONTROL; }
    @Override public String displayName() { return "Balloon Bouquet"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
            ParamDef.itemParam("mainVisual", "minecraft:red_wool", "Balloon Visual"),
            ParamDef.particleParam("particle", "minecraft:cloud", "Pop Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
            ParamDef.floatParam("range", 18.0f, "Range"),
            ParamDef.floatParam("radius", 5.0f, "Grab Radius"),
            ParamDef.intParam("maxTargets", 5, "Max Balloons"),
            ParamDef.floatParam("liftHeight", 7.0f, "Lift Height"),
            ParamDef.floatParam("liftSpeed", 0.15f, "Lift Speed"),
            ParamDef.intParam("durationTicks", 100, "Duration (ticks)"),
            ParamDef.floatParam("popDamage", 7.0f, "Pop Damage")));
        p.addAll(BeamSpellKit.beams("Smooth Beam", "#F2F2F2", 2, 0.025f));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:cloud"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        // Range is floored at 2 blocks before the aim point is chosen.
        Vec3 center = DrawnSpellUtil.enemyAimPoint(level, caster, Math.max(2.0f, params.getFloat("range", 18.0f)));
        List<LivingEntity> targets = new ArrayList<>(DrawnSpellUtil.enemiesNear(level, caster, center,
            Math.max(1.0f, params.getFloat("radius", 5.0f))));
        // Sorting by squared distance to the aim point puts the nearest first, so trimming keeps
        // the closest ones: with 8 found and the default 5, the 3 farthest are left out.
        targets.sort((a, b) -> Double.compare(a.m_20238_(center), b.m_20238_(center)));
        int max = Math.max(1, params.getInt("maxTargets", 5));
        if (targets.size() > max) targets = new ArrayList<>(targets.subList(0, max));
        // With no one in range, only a small particle puff marks the aim point; no balloons spawn
        // and no tasks are scheduled.
        if (targets.isEmpty()) {
            SpellParticles.send(level, ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 6, 0.2, 0.2, 0.2, 0.02);
            return;
        }
        // The floors keep at least 10 ticks of duration, 1 block of lift and 0.02 blocks per tick
        // of rise.
        int duration = Math.max(10, params.getInt("durationTicks", 100));
        double liftHeight = Math.max(1.0f, params.getFloat("liftHeight", 7.0f));
        double liftSpeed = Math.max(0.02f, params.getFloat("liftSpeed", 0.15f));
        ParticleOptions particle = SpellFx.particle(params, "particle", "minecraft:cloud", ParticleTypes.f_123796_);
        List<LivingEntity> snared = targets;

        List<SpellVisualProp> balloons = new ArrayList<>();
        // startY[i] records where target i stood, so each lift height is measured from that
        // victim's own starting height, not from the aim point.
        double[] startY = new double[snared.size()];
        for (int i = 0; i < snared.size(); i++) {
            LivingEntity entity = snared.get(i);
            startY[i] = entity.m_20186_();
            // Each balloon starts 1.5 above its victim's head and lives duration + 4 ticks, which
            // outlasts the last scheduled task.
            balloons.add(SpellVisualProp.spawn(level,
                entity.m_20182_().m_82520_(0.0, entity.m_20206_() + 1.5, 0.0),
                params, "mainVisual", "minecraft:red_wool", duration + 4));
        }
        SpellMakerUtil.playSoundId(level, center, "minecraft:entity.leash_knot.place", 1.2f, 1.4f);
        // A one-element array lets every lambda share and flip the same flag. Once it is set, each
        // later task returns at once, so pop runs at most once.
        boolean[] popped = {false};
        for (int tick = 0; tick < duration; tick++) {
            final int t = tick;
            DelayedTaskScheduler.schedule(() -> {
                if (popped[0]) return;
                // Task t asks finished with the last tick index, duration - 1. When finished
                // reports true, the balloons pop and this tick does no lifting.
                if (DrawnSpellUtil.finished(caster, t, duration - 1)) {
                    popped[0] = true;
                    pop(level, caster, params, snared, balloons, particle);
                    return;
                }
                for (int i = 0; i < snared.size(); i++) {
                    LivingEntity entity = snared.get(i);
                    SpellVisualProp balloon = balloons.get(i);
                    // A dead victim's balloon is removed but stays in the list, so indices still
                    // line up; pop later reads its position as well.
                    if (!entity.m_6084_()) { balloon.m_146870_(); continue; }
                    double targetY = startY[i] + liftHeight;
                    // Rise at liftSpeed until the lift height is reached; above it
                    // vertical motion is held at zero and horizontal drift is damped.
                    double lift = entity.m_20186_() < targetY ? liftSpeed : 0.0;
                    // Horizontal velocity is scaled by 0.6 each tick and vertical velocity is
                    // replaced outright. With the defaults a victim rises about 0.15 blocks a
                    // tick, needing roughly 47 ticks for 7 blocks, well within the 100-tick
                    // duration.
                    entity.m_20334_(entity.m_20184_().f_82479_ * 0.6, lift, entity.m_20184_().f_82481_ * 0.6);
                    entity.f_19864_ = true;
                    entity.f_19789_ = 0.0f;
                    // Offsetting the phase by i * 11 keeps balloons from swaying in step. The x
                    // sway of up to 0.35 repeats about every 52 ticks (2π / 0.12), and the z sway
                    // of up to 0.25 about every 63.
                    double sway = Math.sin((t + i * 11) * 0.12) * 0.35;
                    Vec3 anchor = entity.m_20182_().m_82520_(0.0, entity.m_20206_(), 0.0);
                    Vec3 knot = anchor.m_82520_(sway, 1.8, Math.cos((t + i * 11) * 0.1) * 0.25);
                    balloon.place(knot, null);
                    // The tether runs from the top of the victim's head to 0.4 below the balloon's
                    // knot point, and is redrawn every tick since both ends move.
                    BeamSpellKit.draw(level, params, List.of(anchor, knot.m_82492_(0.0, 0.4, 0.0)), particle);
                }
            }, t);
        }
    }

    /**
     * Called from the tick task that sets popped. Victims and balloons are paired by index, so
     * both lists must have the same length and order.
     */
    private static void pop(ServerLevel level, LivingEntity caster, ParamValues params, List<LivingEntity> targets,
                            List<SpellVisualProp> balloons, ParticleOptions particle) {
        for (int i = 0; i < targets.size(); i++) {
            SpellVisualProp balloon = balloons.get(i);
            // The position is read before removal so the burst and sound play where the balloon
            // was.
            Vec3 pos = balloon.m_20182_();
            balloon.m_146870_();
            SpellParticles.send(level, particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, 14, 0.3, 0.3, 0.3, 0.1);
            SpellMakerUtil.playSoundId(level, pos, "minecraft:entity.firework_rocket.blast", 1.0f, 1.6f);
            LivingEntity entity = targets.get(i);
            // Dead victims get no damage or push, though their balloon still bursts.
            if (entity.m_6084_()) {
                BeamSpellKit.hit(level, caster, params, entity, params.getFloat("popDamage", 7.0f), "irons_spellbooks:evocation");
                // Horizontal motion is zeroed and vertical set to -0.3, so the victim drops
                // straight down from wherever the lift left them.
                entity.m_20334_(0.0, -0.3, 0.0);
                entity.f_19864_ = true;
            }
        }
    }
}
