/*
 * Throws a bolas at the aimed enemy, or at the look point when none is aimed, and then binds
 * whatever it strikes. cast animates two weights swinging around a rope along an arc, and stops on
 * the first enemy within 1.3 blocks of the arc's current point. land then deals impact damage and
 * hands off either to tie, when another enemy is within pairRange, or else to wrap. tie and wrap
 * each queue one delayed task per bind tick. Those tasks share the spawned weight props, and the
 * last task or the target's death removes them.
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

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class BolasThrowSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "bolas_throw"; }
    @Override public TemplateCategory category() { return TemplateCategory.CONTROL; }
    @Override public String displayName() { return "Bolas"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.<ParamDef>of(
                ParamDef.itemParam("mainVisual", "minecraft:iron_ingot", "Weight Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Hit Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("range", 20f, "Range"),
                ParamDef.floatParam("pairRange", 6f, "Tie-Together Range"),
                ParamDef.intParam("bindTicks", 80, "Bind Time (ticks)"),
                ParamDef.floatParam("hitDamage", 6f, "Impact Damage"),
                ParamDef.floatParam("bindDamage", 1.5f, "Bind Damage (per second)"),
                ParamDef.floatParam("clashDamage", 6f, "Tied-Together Clash Damage")));
        params.addAll(BeamSpellKit.beams("Helix", "#A07A4A", 2, 0.04f,
                Map.of("beamStrands", "2", "beamJitter", "0.06")));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues p) {
        // When the override reports it handled the cast, none of the bolas logic runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, p)) return;
        // Range is floored at 3 blocks so a zero or negative setting still throws a short bolas.
        float range = Math.max(3f, p.getFloat("range", 20f));
        LivingEntity target = DrawnSpellUtil.aimedEnemy(level, caster, range);
        Vec3 from = SpellMakerUtil.castOrigin(caster);
        // A found target is aimed at its position raised by half its height, which is its body
        // centre, rather than at its feet.
        Vec3 aim = target != null
                ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                : DrawnSpellUtil.lookPoint(level, caster, range);
        ParticleOptions particle = SpellFx.particle(p, "particle",
                "minecraft:crit", ParticleTypes.f_123797_);
        // Roughly one arc step per 1.2 blocks, never fewer than 4: a 20-block throw gives 16
        // steps, while a 3-block throw computes 2 and is raised to 4.
        int steps = Math.max(4, (int) (from.m_82554_(aim) / 1.2));

        // Both weights get a count of steps + 4, a few more than the arc uses.
        SpellVisualProp weightA = SpellVisualProp.spawn(level, from, p, "mainVisual",
                "minecraft:iron_ingot", steps + 4);
        SpellVisualProp weightB = SpellVisualProp.spawn(level, from, p, "mainVisual",
                "minecraft:iron_ingot", steps + 4);

        SpellMakerUtil.playSoundId(level, from, "minecraft:entity.player.attack.sweep", 1f, 1.6f);
        Set<java.util.UUID> hit = new HashSet<>();
        // A one-element array so both arc callbacks can read and set the flag; a plain local would
        // have to be effectively final.
        boolean[] connected = {false};
        SpellFx.arc(level, null, from, aim, steps, 0.6,
                (at, i) -> {
                    // Once a hit has landed, the remaining arc steps do nothing, so the weights
                    // are not moved after removal.
                    if (connected[0]) return;
                    // Two weights orbit along the rope on opposite phases.
                    double swing = i * 1.1;
                    Vec3 perpA = new Vec3(Math.cos(swing) * 0.8, Math.sin(swing) * 0.25, Math.sin(swing) * 0.8);
                    Vec3 a = at.m_82549_(perpA);
                    // Subtracting the same offset puts weight B exactly opposite A about the rope
                    // point, which is why B's facing is the negated vector.
                    Vec3 b = at.m_82546_(perpA);
                    weightA.place(a, perpA);
                    weightB.place(b, perpA.m_82490_(-1));
                    BeamSpellKit.draw(level, p, List.of(a, at, b), particle);
                    if (i % 3 == 0) {
                        SpellMakerUtil.playSoundId(level, at,
                                "minecraft:entity.player.attack.nodamage", 0.5f, 1.8f);
                    }
                    for (LivingEntity hittable : DrawnSpellUtil.enemiesNear(level, caster, at, 1.3)) {
                        // A UUID that is already in the set is skipped, and the connected check
                        // stops a second enemy in the same step from triggering another landing.
                        if (hit.add(hittable.m_20148_()) && !connected[0]) {
                            connected[0] = true;
                            weightA.m_146870_();
                            weightB.m_146870_();
                            land(level, caster, p, hittable, particle);
                        }
                    }
                },
                at -> {
                    // This end-of-arc callback only cleans up and puffs particles when nothing was
                    // hit; a landed bolas already removed its weights.
                    if (!connected[0]) {
                        weightA.m_146870_();
                        weightB.m_146870_();
                        SpellParticles.send(level, particle, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.2, 0.2, 0.2, 0.05);
                    }
                });
    }

    /** First victim: damage + immobilise; a second nearby enemy joins the bolas. */
    private static void land(ServerLevel level, LivingEntity caster, ParamValues p,
                              LivingEntity first, ParticleOptions particle) {
        // The impact damage always uses the nature school id here, whatever the school parameter
        // holds.
        BeamSpellKit.hit(level, caster, p, first,
                p.getFloat("hitDamage", 6f), "irons_spellbooks:nature");
        SpellParticles.send(level, particle, first.m_20185_(),
                first.m_20186_() + first.m_20206_() * 0.5, first.m_20189_(),
                12, 0.3, 0.3, 0.3, 0.1);
        SpellMakerUtil.playSoundId(level, first.m_20182_(),
                "minecraft:entity.leash_knot.place", 1.4f, 0.6f);

        LivingEntity second = null;
        // The candidate with the smallest squared distance wins. The first victim also appears in
        // the nearby list, so it is excluded by identity, not by distance.
        double best = Double.MAX_VALUE;
        for (LivingEntity near : DrawnSpellUtil.enemiesNear(level, caster, first.m_20182_(),
                Math.max(1f, p.getFloat("pairRange", 6f)))) {
            double dist = near.m_20280_(first);
            if (near != first && dist < best) {
                best = dist;
                second = near;
            }
        }
        // The bind lasts at least 10 ticks.
        int bindTicks = Math.max(10, p.getInt("bindTicks", 80));
        float bindDamage = p.getFloat("bindDamage", 1.5f);
        if (second != null) {
            tie(level, caster, p, first, second, bindTicks, bindDamage, particle);
        } else {
            wrap(level, caster, p, first, bindTicks, bindDamage, particle);
        }
    }

    /** A weight on each pair member; pulls them together until they clash once, slowing and damaging over time. */
    private static void tie(ServerLevel level, LivingEntity caster, ParamValues p,
                             LivingEntity a, LivingEntity b, int ticks, float bindDamage,
                             ParticleOptions particle) {
        // Both weights get ticks + 2, outliving the last scheduled task, which removes them
        // explicitly.
        SpellVisualProp weightA = SpellVisualProp.spawn(level, a.m_20182_(),
                p, "mainVisual", "minecraft:iron_ingot", ticks + 2);
        SpellVisualProp weightB = SpellVisualProp.spawn(level, b.m_20182_(),
                p, "mainVisual", "minecraft:iron_ingot", ticks + 2);
        boolean[] clashed = {false};
        // One task is queued per tick, with delays 0 to ticks-1, and each task captures its own
        // step index.
        for (int i = 0; i < ticks; i++) {
            int step = i;
            DelayedTaskScheduler.schedule(() -> {
                // The final step only cleans up. With the default 80 ticks, bind damage therefore
                // lands at steps 19, 39 and 59, three times, because step 79 returns first.
                if (!a.m_6084_() || !b.m_6084_() || step == ticks - 1) {
                    weightA.m_146870_();
                    weightB.m_146870_();
                    return;
                }
                Vec3 ta = a.m_20182_().m_82520_(0, a.m_20206_() * 0.5, 0);
                Vec3 tb = b.m_20182_().m_82520_(0, b.m_20206_() * 0.5, 0);
                // Each weight faces along the rope toward the other member.
                weightA.place(ta, tb.m_82546_(ta));
                weightB.place(tb, ta.m_82546_(tb));
                BeamSpellKit.draw(level, p, List.of(ta, tb), particle);

                Vec3 gap = b.m_20182_().m_82546_(a.m_20182_());
                double dist = gap.m_82553_();
                // At 2.5 blocks or closer the pair counts as together, and the pull gives way to
                // the one-time clash.
                if (dist > 2.5) {
                    // Too far apart: yank toward each other.
                    Vec3 pull = gap.m_82541_().m_82490_(Math.min(0.6, (dist - 2.0) * 0.25));
                    a.m_20334_(pull.f_82479_, a.m_20184_().f_82480_, pull.f_82481_);
                    b.m_20334_(-pull.f_82479_, b.m_20184_().f_82480_, -pull.f_82481_);
                    // The flag is set so the overwritten velocities are synced to clients.
                    a.f_19864_ = true;
                    b.f_19864_ = true;
                } else if (!clashed[0]) {
                    // Close enough: clash once.
                    clashed[0] = true;
                    Vec3 mid = ta.m_165921_(tb, 0.5);
                    BeamSpellKit.hit(level, caster, p, a, p.getFloat("clashDamage", 6f),
                            "irons_spellbooks:nature");
                    BeamSpellKit.hit(level, caster, p, b, p.getFloat("clashDamage", 6f),
                            "irons_spellbooks:nature");
                    SpellParticles.send(level, particle, mid.f_82479_, mid.f_82480_, mid.f_82481_, 16,
                            0.3, 0.3, 0.3, 0.2);
                    SpellMakerUtil.playSoundId(level, mid,
                            "minecraft:entity.player.attack.knockback", 1.2f, 0.7f);
                }
                // The effect is renewed every 10 ticks with a 20-tick duration, so it never lapses
                // between renewals.
                if (step % 10 == 0) {
                    a.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 2));
                    b.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 2));
                }
                // Bind damage is applied once per 20 ticks, matching the per-second wording of the
                // parameter.
                if (step % 20 == 19) {
                    BeamSpellKit.hit(level, caster, p, a, bindDamage, "irons_spellbooks:nature");
                    BeamSpellKit.hit(level, caster, p, b, bindDamage, "irons_spellbooks:nature");
                }
            }, i);
        }
    }

    /** Lone victim: held in place inside a spiral of rope, weight at its top end. */
    private static void wrap(ServerLevel level, LivingEntity caster, ParamValues p,
                              LivingEntity a, int ticks, float bindDamage,
                              ParticleOptions particle) {
        // The anchor is captured once at bind start, and every tick pulls the victim back to it.
        Vec3 bind = a.m_20182_();
        SpellVisualProp weight = SpellVisualProp.spawn(level, bind, p,
                "mainVisual", "minecraft:iron_ingot", ticks + 2);
        for (int i = 0; i < ticks; i++) {
            int step = i;
            DelayedTaskScheduler.schedule(() -> {
                if (!a.m_6084_() || step == ticks - 1) {
                    weight.m_146870_();
                    return;
                }
                // Only x and z are reset to the anchor and y is kept, so the victim can still fall
                // or stand on changing ground.
                a.m_6021_(bind.f_82479_, a.m_20186_(), bind.f_82481_);
                // Horizontal motion is cleared and upward motion clamped to zero, so the victim
                // can fall but cannot jump out.
                a.m_20334_(0, Math.min(0, a.m_20184_().f_82480_), 0);
                a.f_19864_ = true;
                double radius = a.m_20205_() * 0.5 + 0.25;
                List<Vec3> ring = new ArrayList<>();
                double rise = Math.min(1.0, a.m_20206_() * 0.5);
                // Each of the 25 points advances 2π/8, so the rope winds three full turns. It
                // climbs from 0.15 to 0.15 + rise above the feet, and the whole spiral rotates 0.3
                // radians per tick.
                for (int k = 0; k <= 24; k++) {
                    double angle = step * 0.3 + k * Math.PI * 2 / 8;
                    ring.add(a.m_20182_().m_82520_(Math.cos(angle) * radius,
                            0.15 + rise * k / 24.0, Math.sin(angle) * radius));
                }
                BeamSpellKit.draw(level, p, ring, particle);
                // The last point is the top of the spiral, where the weight sits.
                weight.place(ring.get(ring.size() - 1), null);
                if (step % 10 == 0) {
                    // This uses a much stronger amplifier (6) than the tie's 2, matching the
                    // held-in-place behaviour.
                    a.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 6));
                }
                if (step % 20 == 19) {
                    BeamSpellKit.hit(level, caster, p, a, bindDamage, "irons_spellbooks:nature");
                    SpellMakerUtil.playSoundId(level, bind,
                            "minecraft:entity.leash_knot.place", 0.6f, 1.4f);
                }
            }, i);
        }
    }
}
