/*
 * Stateless static helpers shared by the beam templates. They build parameter lists by rewriting
 * BeamFx's shared params with per-template defaults and draw a point path as a beam visual or
 * particle segments. They also apply damage after clearing hurt cooldown, space repeated actions
 * over ticks through DelayedTaskScheduler, raycast against blocks and generate points along a
 * horizontal arc. Each method works only on its arguments.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.BeamFx;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Helpers shared by the beam templates: channel parameter assembly (custom defaults over
 * BeamFx's shared params) and line particle visuals.
 */
final class BeamSpellKit {
    private BeamSpellKit() {}

    /**
     * BeamFx's order and labels are kept, and only the defaults of beamTicks and beamWidth are
     * replaced. For example, defaultTicks 40 yields a beamTicks param defaulting to 40 under
     * BeamFx's label, and every other definition passes through unchanged.
     */
    static List<ParamDef> beams(String chargeSound, String fireSound, int defaultTicks,
                                float defaultWidth) {
        List<ParamDef> params = new ArrayList<>();
        for (ParamDef def : BeamFx.params(chargeSound, fireSound)) {
            params.add(switch (def.key()) {
                case "beamTicks" -> ParamDef.intParam("beamTicks", defaultTicks, def.label());
                case "beamWidth" -> ParamDef.floatParam("beamWidth", defaultWidth, def.label());
                default -> def;
            });
        }
        return params;
    }

    /**
     * Layers string defaults on top of the first overload. A key found in overrides produces a new
     * ParamDef with the same key, type and label but the override as its default. Map keys that
     * match no param are ignored, and overrides must be non-null.
     */
    static List<ParamDef> beams(String chargeSound, String fireSound, int defaultTicks,
                                float defaultWidth, Map<String, String> overrides) {
        List<ParamDef> params = new ArrayList<>();
        for (ParamDef def : beams(chargeSound, fireSound, defaultTicks, defaultWidth)) {
            String override = overrides.get(def.key());
            params.add(override == null
                    ? def : new ParamDef(def.key(), def.type(), override, def.label()));
        }
        return params;
    }

    /** Draws the path with the chosen beam visual, falling back to particle lines. */
    static void draw(ServerLevel level, ParamValues values, List<Vec3> path, ParticleOptions particle) {
        // A single point or an empty path has no segment to draw.
        if (path.size() < 2) return;
        // A true result means the configured beam visual drew the path, so the particle fallback
        // is skipped.
        if (BeamFx.pathWith(values, level, path, 0)) return;
        for (int i = 0; i + 1 < path.size(); i++) {
            Vec3 a = path.get(i);
            Vec3 b = path.get(i + 1);
            // Each segment gets about three particles per block of length, with a floor of two. A
            // 5-block segment gets 15 particles, while a 0.3-block segment gets 2.
            SpellMakerUtil.spawnParticleLine(level, particle, a, b, Math.max(2, (int) (a.m_82554_(b) * 3)));
        }
    }

    /** Resets the target's invulnerability ticks and applies the damage. */
    static void hit(ServerLevel level, LivingEntity caster, ParamValues values,
                    LivingEntity target, float damage, String defaultSchool) {
        // Clearing the hurt cooldown first lets hits that arrive on consecutive ticks, such as
        // beam ticks or several falling blocks, each land instead of being absorbed.
        target.f_19802_ = 0;
        SpellMakerUtil.applyDamage(level, caster, caster, target, damage,
                values.getString("school", defaultSchool), values);
    }

    /** Runs action(i) for i in 0..count-1, interval ticks apart (0 = same tick). */
    static void repeat(int count, int intervalTicks, IntConsumer action) {
        // Index 0 always runs immediately and index i is scheduled i*interval ticks later. For
        // example, count 3 with interval 5 runs index 0 now, index 1 at 5 ticks and index 2 at 10.
        // A count of zero or less does nothing.
        for (int i = 0; i < count; i++) {
            // The copy gives the lambda an effectively final value to capture.
            int index = i;
            if (intervalTicks <= 0 || i == 0) action.accept(index);
            else DelayedTaskScheduler.schedule(() -> action.accept(index), i * intervalTicks);
        }
    }

    /** Raycasts from → to; returns the block hit point, or the end if clear. */
    static Vec3 clip(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 to) {
        // Only block collision shapes stop the ray; fluids are ignored, and the caster is passed
        // as the context entity.
        BlockHitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        // A clear path returns the requested end point unchanged.
        return hit.m_6662_() == HitResult.Type.MISS ? to : hit.m_82450_();
    }

    /** Points along a horizontal arc of `degrees` around `center`, centred on the direction of `target`. */
    static List<Vec3> arc(Vec3 center, Vec3 target, double radius, double degrees, int steps) {
        List<Vec3> list = new ArrayList<>();
        // target is used as a direction, not a position: atan2(z, x) gives its horizontal heading
        // and its y component is ignored.
        double base = Math.atan2(target.f_82481_, target.f_82479_);
        double span = Math.toRadians(degrees);
        // The loop runs steps+1 times so that both arc ends are included; steps must be at least 1
        // because it divides the span.
        for (int i = 0; i <= steps; i++) {
            // With 90 degrees and 2 steps, the angles are base−45°, base and base+45°.
            double angle = base - span / 2.0 + span * i / steps;
            list.add(center.m_82520_(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius));
        }
        return list;
    }
}
