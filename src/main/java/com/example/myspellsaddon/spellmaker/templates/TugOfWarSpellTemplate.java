/*
 * Defines a control spell that ropes the aimed enemy to the caster, then runs one scheduled task
 * per tick through DelayedTaskScheduler for the duration. The tasks share a done flag and the
 * caster's sneak state from the previous tick. Each tick draws the rope beam and knot and drags
 * the target back when it strays past the rope length. It also turns a new sneak press into a
 * heave, or into a finishing slam at close range. The death of either side, the final tick or a
 * slam sets done and removes the knot, making every later task a no-op.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Tug of War (control). Ropes the aimed enemy to the caster.
 *
 * - Past {@code ropeLength} the target is dragged back toward the caster.
 * - A fresh sneak press heaves the target toward the caster for
 *   {@code heaveDamage}; if the target is already close, it slams instead,
 *   dealing {@code slamDamage}, launching the target and ending the rope.
 * - The rope breaks when either side dies or the duration runs out.
 */
public class TugOfWarSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "tug_of_war"; }

    @Override public TemplateCategory category() { return TemplateCategory.CONTROL; }

    @Override public String displayName() { return "Tug of War"; }

    /**
     * The template's own fields come first, then a two-strand helix beam preset and the shared
     * damage-over-time, particle-slot and spell-only groups. cast reads these keys with the same
     * defaults.
     */
    @Override public List<ParamDef> params() {
        List<ParamDef> list = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:lead", "Knot Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Heave Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 18.0f, "Range"),
                ParamDef.floatParam("ropeLength", 12.0f, "Rope Length"),
                ParamDef.intParam("durationTicks", 140, "Duration (ticks)"),
                ParamDef.floatParam("heave", 1.3f, "Heave Strength"),
                ParamDef.floatParam("heaveDamage", 4.0f, "Heave Damage"),
                ParamDef.floatParam("slamDamage", 12.0f, "Slam Damage"),
                ParamDef.floatParam("slamLaunch", 1.4f, "Slam Launch")));
        // A two-strand helix beam for the rope.
        list.addAll(BeamSpellKit.beams("Helix", "#C9A06A", 2, 0.05f, Map.of(
                "beamStrands", "2", "beamJitter", "0.05")));
        list.addAll(SpellMakerUtil.dotParams(false));
        list.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        list.addAll(SpellMakerUtil.spellOnlyParams());
        return list;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A bound spell override replaces everything below when it returns true.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Range is floored at 2 blocks.
        LivingEntity target = DrawnSpellUtil.aimedEnemy(level, caster,
                Math.max(2.0f, values.getFloat("range", 18.0f)));
        // Without a target only a puff at the cast origin plays; there is no knot, sound or
        // scheduled tick.
        if (target == null) {
            Vec3 origin = SpellMakerUtil.castOrigin(caster);
            SpellParticles.send(level, ParticleTypes.f_123762_,
                    origin.f_82479_, origin.f_82480_, origin.f_82481_, 6, 0.1, 0.1, 0.1, 0.02);
            return;
        }
        // At least 10 ticks; the default 140 schedules tasks at delays 0 through 139.
        int duration = Math.max(10, values.getInt("durationTicks", 140));
        ParticleOptions particle = SpellFx.particle(values, "particle",
                "minecraft:crit", ParticleTypes.f_123797_);
        // The knot is given duration + 2 ticks of life, which runs past the final task that
        // removes it.
        SpellVisualProp knot = SpellVisualProp.spawn(level, target.m_20182_(),
                values, "mainVisual", "minecraft:lead", duration + 2);
        SpellMakerUtil.playSoundId(level, target.m_20182_(),
                "minecraft:entity.leash_knot.place", 1.2f, 0.7f);

        // done is shared by every task of this cast. wasSneaking starts from the caster's sneak
        // state at cast time, so sneak already held while casting doesn't count as a press.
        final boolean[] done = {false};
        // Sneak state on the previous tick, so only a fresh press counts.
        final boolean[] wasSneaking = {caster.m_6144_()};
        for (int i = 0; i < duration; i++) {
            final int s = i;
            DelayedTaskScheduler.schedule(() -> {
                if (done[0]) return;
                // The final tick (s == duration - 1) always ends the rope here with the break
                // sound, so that tick never drags, heaves or slams.
                if (!target.m_6084_() || !caster.m_6084_() || s == duration - 1) {
                    done[0] = true;
                    knot.m_146870_();
                    SpellMakerUtil.playSoundId(level, caster.m_20182_(),
                            "minecraft:entity.leash_knot.break", 1.0f, 1.0f);
                    return;
                }
                // The rope runs from the cast origin to 0.6 of the target's height. The knot sits
                // at that end, facing along the direction from caster to target.
                Vec3 from = SpellMakerUtil.castOrigin(caster);
                Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0);
                BeamSpellKit.draw(level, values, List.of(from, to), particle);
                knot.place(to, to.m_82546_(from));

                // Points from the target toward the caster.
                Vec3 delta = caster.m_20182_().m_82546_(target.m_20182_());
                // dist is measured between the two base positions, not the rope endpoints, and it
                // feeds both the drag and the slam check.
                double dist = delta.m_82553_();
                // Rope length is floored at 2 blocks.
                double ropeLen = Math.max(2.0f, values.getFloat("ropeLength", 12.0f));
                // Past the rope length the target is dragged back toward the caster.
                if (dist > ropeLen) {
                    // Pull grows with the overshoot and is capped at 1. With a rope of 12 and dist
                    // 13, it is 1 * 0.5 + 0.2 = 0.7; at 13.6 or beyond, it reaches 1.0.
                    Vec3 pull = delta.m_82541_().m_82490_(
                            Math.min(1.0, (dist - ropeLen) * 0.5 + 0.2));
                    // The vertical part is clamped at zero, so the drag can lift the target but
                    // never pushes it downward.
                    target.m_20334_(pull.f_82479_, Math.max(0, pull.f_82480_), pull.f_82481_);
                    target.f_19864_ = true;
                }
                // A fresh sneak press heaves; when the target is close it slams.
                boolean sneak = caster.m_6144_();
                // Only a rising edge counts: sneaking now but not on the previous tick. s > 2
                // ignores presses on ticks 0 to 2.
                if (sneak && !wasSneaking[0] && s > 2) {
                    // Under 2.8 blocks a press slams instead of heaving.
                    if (dist < 2.8) {
                        // Slam: damage, launch the target and end the rope.
                        done[0] = true;
                        // done is set before the hit, so the slam ends the rope for all later
                        // ticks; no break sound plays on this path.
                        knot.m_146870_();
                        BeamSpellKit.hit(level, caster, values, target,
                                values.getFloat("slamDamage", 12.0f),
                                "irons_spellbooks:evocation");
                        // Launch the target along the caster's flat facing.
                        Vec3 ahead = SpellFx.flatForward(caster);
                        // slamLaunch sets the horizontal speed along the flat facing and 0.6 of it
                        // upward; the default 1.4 gives 0.84 upward.
                        float lift = values.getFloat("slamLaunch", 1.4f);
                        target.m_20334_(ahead.f_82479_ * lift,
                                lift * 0.6, ahead.f_82481_ * lift);
                        target.f_19864_ = true;
                        SpellParticles.send(level, ParticleTypes.f_123813_,
                                to.f_82479_, to.f_82480_, to.f_82481_, 1,
                                0.0, 0.0, 0.0, 0.0);
                        SpellMakerUtil.playSoundId(level, to,
                                "minecraft:entity.player.attack.knockback",
                                1.4f, 0.5f);
                    } else {
                        // Heave: yank the target toward the caster and hurt it.
                        Vec3 toward = delta.m_82541_().m_82490_(
                                values.getFloat("heave", 1.3f));
                        // The heave replaces the target's velocity with heave blocks along the
                        // pull direction plus a fixed 0.25 upward. The pull direction's own
                        // vertical part is dropped.
                        target.m_20334_(toward.f_82479_, 0.25, toward.f_82481_);
                        target.f_19864_ = true;
                        BeamSpellKit.hit(level, caster, values, target,
                                values.getFloat("heaveDamage", 4.0f),
                                "irons_spellbooks:evocation");
                        SpellParticles.send(level, particle,
                                to.f_82479_, to.f_82480_, to.f_82481_, 8, 0.2, 0.2, 0.2, 0.1);
                        SpellMakerUtil.playSoundId(level, from,
                                "minecraft:entity.fishing_bobber.retrieve", 1.2f, 0.8f);
                    }
                }
                // Stored at the end of every live tick, so holding sneak triggers only once and a
                // new press is needed for the next heave.
                wasSneaking[0] = sneak;
            }, i);
        }
    }
}
