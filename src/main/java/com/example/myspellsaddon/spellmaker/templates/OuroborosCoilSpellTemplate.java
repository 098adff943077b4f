/*
 * Ouroboros Coil is a control spell in which a serpent spirals around a fixed anchor near the
 * aimed enemy, or near a ground point when no enemy is aimed. One task per tick redraws the body
 * as a beam arc that lengthens toward a full circle while its radius shrinks, and it places the
 * head prop at the arc's tip, facing along it. One tick after the coil completes, a final task
 * checks who is inside the closed ring. Enemies found there are damaged, given an effect and a
 * repeated ring, and the head is removed. If the ring is empty but the aimed target still passes
 * `m_6084_()`, the head lunges to it. Otherwise the head is removed. `head`, `anchor`, `phase` and
 * `radius` are shared by all of these scheduled lambdas.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class OuroborosCoilSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "ouroboros_coil"; }
    @Override public TemplateCategory category() { return TemplateCategory.CONTROL; }
    @Override public String displayName() { return "Ouroboros Coil"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:dragon_head", "Serpent Head Visual"),
                ParamDef.particleParam("particle", "minecraft:dragon_breath", "Serpent Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:eldritch", "School"),
                ParamDef.floatParam("range", 22f, "Range"),
                ParamDef.floatParam("radius", 5f, "Starting Ring Radius"),
                ParamDef.floatParam("shrink", 0.6f, "How Much the Ring Shrinks (0-0.9)"),
                ParamDef.intParam("coilTicks", 40, "Ticks Until Head Meets Tail"),
                ParamDef.floatParam("damage", 12f, "Constrict Damage"),
                ParamDef.intParam("holdTicks", 40, "Pinned For (ticks)"),
                ParamDef.floatParam("lungeDamage", 9f, "Lunge Damage (if it escaped)")));
        p.addAll(BeamSpellKit.beams("Smooth Beam", "#A04BFF", 3, 0.18f, Map.of(
                "beamTaperStart", "0.8", "beamEndColor", "#FF4FD8")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:dragon_breath"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;

        float range = Math.max(2, params.getFloat("range", 22f));
        LivingEntity target = DrawnSpellUtil.aimedEnemy(level, caster, range);
        // The anchor is computed once, 0.6 above the chosen point, and does not follow the target
        // afterwards.
        Vec3 anchor = (target != null ? target.m_20182_() : DrawnSpellUtil.enemyGroundPoint(level, caster, range))
                .m_82520_(0, 0.6, 0);
        double radius = Math.max(1, params.getFloat("radius", 5f));
        // Shrink is capped at 0.9, so the final ring keeps at least 10% of the starting radius and
        // the trap radius never reaches zero.
        double shrink = Math.max(0.0f, Math.min(0.9f, params.getFloat("shrink", 0.6f)));
        // At least 6 coil ticks are used, so the animation always spans several steps.
        int coilTicks = Math.max(6, params.getInt("coilTicks", 40));
        double phase = SpellFacing.yaw(caster);
        ParticleOptions bodyFx = SpellFx.particle(params, "particle", "minecraft:dragon_breath", ParticleTypes.f_123799_);
        // The head's lifetime of `coilTicks + 60` covers the whole coil, with time left for the
        // lunge.
        final SpellVisualProp head = SpellVisualProp.spawn(level, anchor, params, "mainVisual", "minecraft:dragon_head", coilTicks + 60);
        SpellMakerUtil.playSoundId(level, anchor, "minecraft:entity.ender_dragon.growl", 0.6f, 1.6f);

        for (int step = 1; step <= coilTicks; step++) {
            final int s = step;
            DelayedTaskScheduler.schedule(() -> {
                double progress = s / (double) coilTicks;
                // The radius shrinks linearly with progress: with radius 5 and shrink 0.6 it is
                // 3.5 halfway through and 2 at the end.
                double current = radius * (1.0 - shrink * progress);
                // Spiral from the tail to the head; it grows longer and tighter as progress rises
                double windUp = Math.PI * 2.0 * progress;
                List<Vec3> coil = new ArrayList<>();
                // Segments grow from 4 to 24, giving at least five points. That keeps `coil.size()
                // - 2` valid below. Example: at progress 0.1, 24*0.1 = 2.4, so the floor of 4
                // applies.
                int segments = Math.max(4, (int) (24 * progress));
                for (int i = 0; i <= segments; i++) {
                    double a = phase + windUp * i / segments;
                    // The vertical wobble of ±0.15 depends on the step `s`, so the body ripples
                    // from tick to tick instead of holding one shape.
                    coil.add(anchor.m_82520_(Math.cos(a) * current, Math.sin(a * 3 + s * 0.3) * 0.15, Math.sin(a) * current));
                }
                BeamSpellKit.draw(level, params, coil, bodyFx);
                Vec3 snout = coil.get(coil.size() - 1);
                // The head is oriented along the last segment, from the second-to-last point to
                // the tip.
                Vec3 travel = snout.m_82546_(coil.get(coil.size() - 2));
                head.place(snout, travel);
                // The flap sound plays on every eighth step only.
                if (s % 8 == 0) {
                    SpellMakerUtil.playSoundId(level, snout, "minecraft:entity.phantom.flap", 0.5f, 1.4f);
                }
            }, step);
        }

        DelayedTaskScheduler.schedule(() -> {
            // The trap radius equals the coil's final radius, and the search adds 0.5 of slack:
            // with the defaults, 5 * 0.4 = 2, so the search radius is 2.5.
            double trapRadius = radius * (1.0 - shrink);
            List<LivingEntity> trapped = DrawnSpellUtil.enemiesNear(level, caster, anchor, trapRadius + 0.5);
            if (!trapped.isEmpty()) {
                // The head is removed because the static ring drawn below takes over the visual.
                head.m_146870_();
                SpellMakerUtil.playSoundId(level, anchor, "minecraft:entity.evoker_fangs.attack", 1.2f, 0.6f);
                // Hold is floored at 0. At 0 no ring redraws are scheduled, and the effect is
                // given a duration of 0.
                int hold = Math.max(0, params.getInt("holdTicks", 40));
                for (LivingEntity e : trapped) {
                    BeamSpellKit.hit(level, caster, params, e, params.getFloat("damage", 12f), "irons_spellbooks:eldritch");
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, hold, 6));
                    e.m_20256_(Vec3.f_82478_);
                    e.f_19864_ = true;
                }
                List<Vec3> tightCoil = new ArrayList<>();
                // Twenty-five points are used so that the first and last coincide and the drawn
                // ring closes.
                for (int i = 0; i <= 24; i++) {
                    double a = phase + Math.PI * 2.0 * i / 24.0;
                    tightCoil.add(anchor.m_82520_(Math.cos(a) * trapRadius, 0, Math.sin(a) * trapRadius));
                }
                // The ring is redrawn every 3 ticks for the hold: 40 ticks gives 14 draws.
                for (int t = 0; t < hold; t += 3) {
                    DelayedTaskScheduler.schedule(() -> BeamSpellKit.draw(level, params, tightCoil, bodyFx), t);
                }
                SpellParticles.send(level, bodyFx, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 30,
                        trapRadius * 0.5, 0.3, trapRadius * 0.5, 0.02);
            } else if (target != null && target.m_6084_()) {
                // Empty coil strikes from the snout instead
                Vec3 snoutPos = head.m_20182_();
                SpellMakerUtil.playSoundId(level, snoutPos, "minecraft:entity.ender_dragon.flap", 1f, 1.2f);
                // The lunge aims at the target's position at decision time, over 6 ticks. Each
                // step draws a beam from the fixed starting snout to the head's current position.
                SpellFx.travel(level, head, snoutPos, target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0),
                        6, (pos, prev) -> BeamSpellKit.draw(level, params, List.of(snoutPos, pos), bodyFx),
                        hit -> {
                            // The target is re-checked on arrival, so a target that died during
                            // the 6-tick lunge takes no damage.
                            if (target.m_6084_()) {
                                BeamSpellKit.hit(level, caster, params, target, params.getFloat("lungeDamage", 9f), "irons_spellbooks:eldritch");
                                SpellParticles.send(level, bodyFx, hit.f_82479_, hit.f_82480_, hit.f_82481_, 20, 0.4, 0.4, 0.4, 0.05);
                            }
                        });
            } else {
                // With neither a trapped enemy nor a live target, the head is removed without any
                // effect.
                head.m_146870_();
            }
        }, coilTicks + 1);
    }
}
