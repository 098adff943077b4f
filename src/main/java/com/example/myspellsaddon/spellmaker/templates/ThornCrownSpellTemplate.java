/*
 * Defines a curse that, on cast, picks the aimed enemy, spawns a crown prop on it and schedules
 * one task per tick for the whole duration through DelayedTaskScheduler. The per-tick tasks share
 * four one-element arrays: the last position, the travel banked since the last prick, the count of
 * consecutive still ticks and a done flag. State therefore carries from one tick's task to the
 * next, and every later task returns at once after done is set. Each tick measures travel, moves
 * the crown, draws the thorn ring on even ticks, pricks on every tenth tick and withers the crown
 * after enough still ticks.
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
 * Thorn Crown (curse). Places a crown of thorns on the aimed enemy.
 *
 * - Every block the carrier moves under the crown adds thorn damage, dealt
 *   once per half-second up to {@code maxPerHit}.
 * - Standing still for {@code witherTicks} withers the crown away.
 */
public class ThornCrownSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "thorn_crown"; }

    @Override public TemplateCategory category() { return TemplateCategory.CURSES; }

    @Override public String displayName() { return "Thorn Crown"; }

    /**
     * The template's own fields come first, followed by the shared beam, damage-over-time,
     * particle-slot and spell-only groups. The keys here are the ones cast reads back, with the
     * same defaults.
     */
    @Override public List<ParamDef> params() {
        List<ParamDef> list = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:sweet_berries", "Crown Visual"),
                ParamDef.particleParam("particle", "minecraft:damage_indicator", "Thorn Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("range", 22.0f, "Range"),
                ParamDef.intParam("durationTicks", 160, "Duration (ticks)"),
                // Per 10 ticks: damage = min(maxPerHit, movedBlocks * dmg/block).
                ParamDef.floatParam("damagePerBlock", 1.5f, "Damage per Block Moved"),
                ParamDef.floatParam("maxPerHit", 8.0f, "Most Damage per Half-Second"),
                ParamDef.intParam("witherTicks", 40,
                        "Withers After Standing Still This Long (ticks)")));
        // Green-to-crimson wave beams.
        list.addAll(BeamSpellKit.beams("Wave", "#3FA34D", 3, 0.06f, Map.of(
                "beamEndColor", "#8A1F1F", "beamJitter", "0.1")));
        list.addAll(SpellMakerUtil.dotParams(false));
        list.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:damage_indicator"));
        list.addAll(SpellMakerUtil.spellOnlyParams());
        return list;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A bound spell override takes over the cast entirely; nothing below runs when it returns
        // true.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Range is floored at 2, so a zero or negative configured range still searches 2 blocks.
        LivingEntity target = DrawnSpellUtil.aimedEnemy(level, caster,
                Math.max(2.0f, values.getFloat("range", 22.0f)));
        // With no enemy in aim, only a small puff plays at the cast origin; there is no crown,
        // sound or scheduled tick.
        if (target == null) {
            Vec3 origin = SpellMakerUtil.castOrigin(caster);
            SpellParticles.send(level, ParticleTypes.f_123762_,
                    origin.f_82479_, origin.f_82480_, origin.f_82481_, 6, 0.1, 0.1, 0.1, 0.02);
            return;
        }
        // Floored at 10 ticks; with the default 160 the loop below schedules 160 tasks at delays 0
        // through 159.
        int duration = Math.max(10, values.getInt("durationTicks", 160));
        // Particle used for the thorn strands and pricks.
        ParticleOptions particle = SpellFx.particle(values, "particle",
                "minecraft:damage_indicator", ParticleTypes.f_123798_);
        // The prop lives duration + 2 ticks, so it outlasts the last scheduled task even when
        // nothing removes it early.
        SpellVisualProp crown = SpellVisualProp.spawn(level, target.m_20182_(),
                values, "mainVisual", "minecraft:sweet_berries", duration + 2);
        SpellMakerUtil.playSoundId(level, target.m_20182_(),
                "minecraft:block.sweet_berry_bush.place", 1.2f, 0.7f);

        // The lambdas mutate shared state through one-element arrays. Every task of this cast
        // closes over the same arrays, so the travel and stillness counts depend on the tasks
        // running one per tick in delay order.
        final Vec3[] lastPos = {target.m_20182_()};
        final double[] movedSinceLast = {0.0};
        final int[] stillTicks = {0};
        final boolean[] done = {false};
        for (int i = 0; i < duration; i++) {
            // s is captured per task because i keeps changing; it drives the crown spin, the ring
            // parity and the prick cadence.
            final int s = i;
            DelayedTaskScheduler.schedule(() -> {
                // After a death or a wither, the remaining scheduled tasks still fire but do
                // nothing.
                if (done[0]) return;
                // Once the target is no longer alive, the crown is removed at once and further
                // ticks stop.
                if (!target.m_6084_()) {
                    done[0] = true;
                    crown.m_146870_();
                    return;
                }
                double moved = target.m_20182_().m_82554_(lastPos[0]);
                lastPos[0] = target.m_20182_();
                // Anything under 0.02 blocks per tick counts as standing still, so tiny jitter
                // doesn't reset the wither timer.
                if (moved < 0.02) {
                    stillTicks[0]++;
                } else {
                    // Real movement resets stillness; with the per-tick cap, a 10-block jump banks
                    // only 4.
                    stillTicks[0] = 0;
                    // Cap the per-tick travel credit.
                    movedSinceLast[0] += Math.min(moved, 4.0);
                }
                // The crown is recomputed each tick so it follows the target, sitting 0.15 above
                // its top.
                Vec3 top = target.m_20182_()
                        .m_82520_(0, target.m_20206_() + 0.15, 0);
                // The facing vector rotates 0.1 rad per tick, about one full turn every 63 ticks.
                crown.place(top, new Vec3(Math.cos(s * 0.1), 0, Math.sin(s * 0.1)));

                // Thorns ringing the head: a slowly spinning ring whose points
                // alternate up and down.
                if (s % 2 == 0) {
                    List<Vec3> thorns = new ArrayList<>();
                    // The ring radius is 0.6 of the target's m_20205_() value, floored at 0.35.
                    double r = Math.max(0.35, target.m_20205_() * 0.6);
                    // i2 runs from 0 to 12 inclusive, 13 points, so the last point repeats the
                    // first angle and rise and closes the ring.
                    for (int i2 = 0; i2 <= 12; i2++) {
                        // The whole ring turns 0.15 rad per tick index; since it is drawn every
                        // second tick, frames differ by 0.3.
                        double ang = s * 0.15 + (Math.PI * 2) * i2 / 12.0;
                        // Even points rise 0.25 and odd points stay level, and both are shifted
                        // down 0.1, which gives the up-down zigzag.
                        double rise = (i2 % 2 == 0) ? 0.25 : 0.0;
                        thorns.add(top.m_82520_(Math.cos(ang) * r, rise - 0.1,
                                Math.sin(ang) * r));
                    }
                    BeamSpellKit.draw(level, values, thorns, particle);
                }

                // Thorns prick once per half-second, scaled by how far the
                // carrier actually travelled since the last prick.
                if (s % 10 == 9 && movedSinceLast[0] > 0.05) {
                    // Worked example: 3 blocks banked at 1.5 per block gives 4.5 damage, under the
                    // cap of 8; 7 blocks would give 10.5, cut to 8.
                    float pain = (float) Math.min(values.getFloat("maxPerHit", 8.0f),
                            movedSinceLast[0] * values.getFloat(
                                    "damagePerBlock", 1.5f));
                    // The bank clears only when a prick lands. On ticks 9, 19, 29… with 0.05 or
                    // less banked, the prick is skipped and the bank carries over.
                    movedSinceLast[0] = 0;
                    // The school id is fixed to nature here rather than read from the school
                    // parameter; the burst below spawns one particle per whole point of damage,
                    // with at least one.
                    BeamSpellKit.hit(level, caster, values, target, pain,
                            "irons_spellbooks:nature");
                    // Matching deluge of thorns on the prick.
                    SpellParticles.send(level, particle,
                            target.m_20185_(), target.m_20186_() + target.m_20206_()
                                    * 0.6, target.m_20189_(),
                            Math.max(1, (int) pain),
                            0.3, 0.3, 0.3, 0.05);
                    SpellMakerUtil.playSoundId(level, target.m_20182_(),
                            "minecraft:block.sweet_berry_bush.break", 0.8f, 1.3f);
                }

                // The wither threshold is floored at 5; at the default 40, forty consecutive still
                // ticks end the curse. The check runs after the prick, so a prick due on the same
                // tick still lands first.
                if (stillTicks[0] >= Math.max(5, values.getInt(
                        "witherTicks", 40))) {
                    done[0] = true;
                    crown.m_146870_();
                    SpellParticles.send(level, ParticleTypes.f_123762_,
                            top.f_82479_, top.f_82480_, top.f_82481_, 8, 0.2, 0.1, 0.2, 0.01);
                    SpellMakerUtil.playSoundId(level, top,
                            "minecraft:block.grass.break", 0.8f, 0.6f);
                }
            }, i);
        }
    }
}
