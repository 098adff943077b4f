/*
 * Throws a bobber prop in an arc to a point near an enemy, waits for an enemy to come within the
 * bite radius, then drags that enemy to the caster and damages it. `cast` animates the throw with
 * `SpellFx.arc`, and on landing schedules one wait task per tick. Those tasks share a `done` flag,
 * so the first bite, the caster's death or the timeout ends the rest. A bite hands the first enemy
 * found to `reelIn`, which schedules the pull and the final hit. The shared `drawLine` consumer
 * redraws the sagging line from hand to bobber wherever the bobber is.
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

public class FishingCastSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "fishing_cast"; }
    @Override public TemplateCategory category() { return TemplateCategory.CONTROL; }
    @Override public String displayName() { return "Fishing Cast"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> defs = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:fishing_rod", "Bobber Visual"),
                ParamDef.particleParam("particle", "minecraft:splash", "Splash Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("range", 18f, "Cast Range"),
                ParamDef.floatParam("biteRadius", 2.5f, "Bite Radius"),
                ParamDef.intParam("waitTicks", 160, "Wait Time (ticks)"),
                ParamDef.intParam("reelTicks", 14, "Reel Time (ticks)"),
                ParamDef.floatParam("damage", 9f, "Landing Damage"),
                ParamDef.floatParam("popUp", 0.8f, "Pop-Up Height")));
        defs.addAll(BeamSpellKit.beams("Smooth Beam", "#E8E8E8", 2, 0.03f));
        defs.addAll(SpellMakerUtil.dotParams(false));
        defs.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:splash"));
        defs.addAll(SpellMakerUtil.spellOnlyParams());
        return defs;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
        // The target is the point given by `enemyGroundPoint`, raised 0.3. The range is floored at
        // 3.
        Vec3 target = DrawnSpellUtil.enemyGroundPoint(level, caster, Math.max(3f, v.getFloat("range", 18f)))
                .m_82520_(0, 0.3, 0);
        int wait = Math.max(20, v.getInt("waitTicks", 160));
        int reel = Math.max(4, v.getInt("reelTicks", 14));
        ParticleOptions particle = SpellFx.particle(v, "particle", "minecraft:splash", ParticleTypes.f_123769_);
        // The prop is given a lifetime of `wait + reel + 40` to span the throw, the wait and the
        // reel.
        SpellVisualProp bobber = SpellVisualProp.spawn(level, SpellMakerUtil.castOrigin(caster), v,
                "mainVisual", "minecraft:fishing_rod", wait + reel + 40);
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:entity.fishing_bobber.throw", 1f, 0.8f);

        // Visual line from hand to bobber.
        java.util.function.Consumer<Vec3> drawLine = cur -> {
            Vec3 hand = SpellMakerUtil.castOrigin(caster);
            // The control point sags below the midpoint by 12% of the hand-to-bobber distance,
            // capped at 2. For example, a distance of 10 sags the line by 1.2.
            Vec3 mid = hand.m_165921_(cur, 0.5).m_82492_(0, Math.min(2.0, hand.m_82554_(cur) * 0.12), 0);
            List<Vec3> pts = new ArrayList<>();
            // These nine samples of a quadratic Bézier curve run from the hand through the sagging
            // control point to `cur`. Each sample is a lerp between two lerps at the same `t`.
            for (int i = 0; i <= 8; i++) {
                double t = i / 8.0;
                pts.add(hand.m_165921_(mid, t).m_165921_(mid.m_165921_(cur, t), t));
            }
            BeamSpellKit.draw(level, v, pts, particle);
        };

        // The per-step callback keeps the bobber and line on the arc. The landing callback starts
        // the wait phase, so nothing waits until the arc reports that it has landed.
        SpellFx.arc(level, null, SpellMakerUtil.castOrigin(caster), target, 14, 3.0, (cur, step) -> {
            bobber.place(cur, null);
            drawLine.accept(cur);
        }, landed -> {
            SpellParticles.send(level, particle, target.f_82479_, target.f_82480_, target.f_82481_, 14, 0.3, 0.1, 0.3, 0.1);
            SpellMakerUtil.playSoundId(level, target, "minecraft:entity.fishing_bobber.splash", 1f, 1f);
            // A new flag is created at landing and shared only by this throw's wait tasks.
            boolean[] done = new boolean[]{false};
            for (int i = 0; i < wait; i++) {
                final int t = i;
                DelayedTaskScheduler.schedule(() -> {
                    if (done[0]) return;
                    if (!caster.m_6084_()) {
                        done[0] = true;
                        bobber.m_146870_();
                        return;
                    }
                    // The bobber bobs 0.08 above and below the landing point, following `sin(t ×
                    // 0.3)`.
                    Vec3 bob = target.m_82520_(0, Math.sin(t * 0.3) * 0.08, 0);
                    bobber.place(bob, null);
                    drawLine.accept(bob);
                    // The extra particle puff is sent only on every tenth wait task.
                    if (t % 10 == 0) {
                        SpellParticles.send(level, ParticleTypes.f_123772_, bob.f_82479_, bob.f_82480_, bob.f_82481_,
                                2, 0.2, 0, 0.2, 0);
                    }
                    // The bite radius is floored at 0.5 and measured from the landing point. Only
                    // the first entity in the returned list is reeled in.
                    List<LivingEntity> bitten = DrawnSpellUtil.enemiesNear(level, caster, target,
                            Math.max(0.5f, v.getFloat("biteRadius", 2.5f)));
                    if (!bitten.isEmpty()) {
                        done[0] = true;
                        reelIn(level, caster, v, bitten.get(0), bobber, drawLine, reel, particle);
                        return;
                    }
                    // The final wait task sends the bobber back to the hand with the line
                    // following it, and only when nobody has bitten by then.
                    if (t == wait - 1) {
                        // Nobody bit; reel back empty.
                        done[0] = true;
                        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:entity.fishing_bobber.retrieve", 1f, 1f);
                        SpellFx.travel(level, bobber, bob, SpellMakerUtil.castOrigin(caster), 8,
                                (cur, step) -> drawLine.accept(cur), null);
                    }
                }, t);
            }
        });
    }

    /**
     * Pulls `bitten` toward a hold point 1.2 ahead of the caster over `reel` scheduled tasks. On
     * the last task it applies the hit and pop-up. If either entity's `m_6084_` is false on a
     * task, that task discards the bobber and moves nothing.
     */
    private static void reelIn(ServerLevel level, LivingEntity caster, ParamValues v, LivingEntity bitten,
                               SpellVisualProp bobber, java.util.function.Consumer<Vec3> drawLine,
                               int reel, ParticleOptions particle) {
        Vec3 at = bitten.m_20182_();
        SpellParticles.send(level, particle, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 30, 0.5, 0.3, 0.5, 0.2);
        SpellMakerUtil.playSoundId(level, at, "minecraft:entity.fishing_bobber.splash", 1.5f, 0.6f);
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:entity.fishing_bobber.retrieve", 1.2f, 0.7f);
        for (int i = 0; i < reel; i++) {
            final int t = i;
            DelayedTaskScheduler.schedule(() -> {
                if (!bitten.m_6084_() || !caster.m_6084_()) {
                    bobber.m_146870_();
                    return;
                }
                Vec3 hold = caster.m_20182_().m_82549_(SpellFx.flatForward(caster).m_82490_(1.2));
                // Each task closes `1 / (remaining tasks)` of the remaining gap, so the last task
                // lands exactly on the hold point. With `reel` = 14, `t` = 0 moves 1/14 of the
                // gap, `t` = 12 moves half, and `t` = 13 moves all of it.
                double frac = 1.0 / Math.max(1, reel - t);
                Vec3 pulled = bitten.m_20182_().m_165921_(hold, frac);
                // The height never drops below the hold point's. It is lifted 0.25 on every task
                // except the last, so the final position sits level with the hold point.
                bitten.m_6021_(pulled.f_82479_, Math.max(pulled.f_82480_, hold.f_82480_) + (t < reel - 1 ? 0.25 : 0),
                        pulled.f_82481_);
                bitten.f_19789_ = 0;
                Vec3 bob = pulled.m_82520_(0, bitten.m_20206_() * 0.6, 0);
                bobber.place(bob, null);
                drawLine.accept(bob);
                // The final task ends the reel. It discards the bobber, deals the `damage` setting
                // through `BeamSpellKit.hit`, passes `popUp` to `m_20334_` and sets `f_19864_`.
                if (t == reel - 1) {
                    bobber.m_146870_();
                    BeamSpellKit.hit(level, caster, v, bitten, v.getFloat("damage", 9f), "irons_spellbooks:nature");
                    bitten.m_20334_(0, v.getFloat("popUp", 0.8f), 0);
                    bitten.f_19864_ = true;
                    SpellParticles.send(level, particle, bob.f_82479_, bob.f_82480_, bob.f_82481_, 20, 0.4, 0.4, 0.4, 0.2);
                    SpellMakerUtil.playSoundId(level, bob, "minecraft:entity.player.attack.strong", 1f, 1f);
                }
            }, t);
        }
    }
}
