package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.entity.SpellVisualProp;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Effect helpers for templates: the chosen particle, enemies on a line or in a cone, an explosion,
 * and props moved along a line or an arc over several ticks.
 */
public final class SpellFx {
    private SpellFx() {}

    /**
     * The particle chosen in {@code values[key]} (default {@code defaultId}); a {@code particle…} key
     * also takes its colour and size settings. {@code fallback} when the id does not resolve.
     */
    public static ParticleOptions particle(ParamValues values, String key, String defaultId, ParticleOptions fallback) {
        // substring(8) strips the 8-letter "particle", so "particleTrail" passes "Trail" as the
        // prefix of its colour and size keys.
        ParticleOptions chosen = key.startsWith("particle")
                ? SpellMakerUtil.resolveParticle(values.getResourceLocation(key, defaultId), values, key.substring(8))
                : SpellMakerUtil.resolveParticle(values.getResourceLocation(key, defaultId));
        return chosen != null ? chosen : fallback;
    }

    /** The caster's facing on the horizontal plane, as a unit vector. */
    public static Vec3 flatForward(LivingEntity caster) {
        double yaw = Math.toRadians(caster.m_146908_());
        // Yaw 0 faces +Z and yaw 90 faces -X, hence the negated sine.
        return new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
    }

    /** Enemies of the caster whose box comes within {@code width} of the segment. */
    public static List<LivingEntity> line(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 to, double width) {
        return SpellMakerUtil.gatherAlongLine(level, from, to, caster, width).stream()
                .filter(e -> DrawnSpellUtil.isEnemy(caster, e)).toList();
    }

    /**
     * Enemies within {@code range} of {@code origin} inside {@code halfAngleDeg} of {@code dir}; the
     * angle is taken to the nearest height of each body, so tall and short targets count alike.
     */
    public static List<LivingEntity> cone(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 dir,
                                          double range, double halfAngleDeg) {
        Vec3 axis = dir.m_82541_();
        // Angles are compared as cosines, where a larger dot product means a smaller angle.
        // Example: 45 degrees gives about 0.707.
        double cos = Math.cos(Math.toRadians(halfAngleDeg));
        List<LivingEntity> out = DrawnSpellUtil.enemiesNear(level, caster, origin, range);
        out.removeIf(e -> {
            AABB box = e.m_20191_();
            // The height is clamped into the body's box at the origin's height, so a target
            // overhead or underfoot is judged by its nearest part.
            Vec3 to = new Vec3(e.m_20185_(), Math.max(box.f_82289_, Math.min(box.f_82292_, origin.f_82480_)),
                    e.m_20189_()).m_82546_(origin);
            // A target right at the origin has no direction and is always kept.
            return to.m_82556_() > 1e-6 && to.m_82541_().m_82526_(axis) < cos;
        });
        return out;
    }

    /**
     * An explosion without block damage: flash and sound, school damage to enemies within
     * {@code radius}, and an outward push of {@code knockback}.
     */
    public static void explode(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 at, double radius,
                               float damage, String schoolId, double knockback) {
        SpellParticles.send(level, ParticleTypes.f_123813_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
        SpellMakerUtil.playSoundId(level, at, "minecraft:entity.generic.explode", 1f, 1f);
        for (LivingEntity e : DrawnSpellUtil.enemiesNear(level, caster, at, radius)) {
            SpellMakerUtil.applyDamage(level, caster, caster, e, damage, schoolId, values);
            Vec3 out = new Vec3(e.m_20185_() - at.f_82479_, 0, e.m_20189_() - at.f_82481_);
            // Damage is dealt before this check, so zero knockback still hurts.
            if (knockback <= 0) continue;
            // An enemy exactly on the centre gets no sideways push, only the lift.
            Vec3 push = out.m_82556_() < 1e-6 ? Vec3.f_82478_ : out.m_82541_().m_82490_(knockback);
            // The lift is 0.4 times the knockback and is added to the current motion.
            e.m_20256_(e.m_20184_().m_82520_(push.f_82479_, knockback * 0.4, push.f_82481_));
            // Flags the motion change so it is sent to clients.
            e.f_19864_ = true;
        }
    }

    /**
     * Moves {@code prop} (if any, keeping its facing) from {@code from} to {@code to} in a straight
     * line, one step a tick over {@code ticks}; {@code onStep} gets each point and its step number
     * (1 … ticks), then {@code onArrive} gets {@code to}.
     */
    public static void travel(ServerLevel level, SpellVisualProp prop, Vec3 from, Vec3 to, int ticks,
                              BiConsumer<Vec3, Integer> onStep, Consumer<Vec3> onArrive) {
        arc(level, prop, from, to, ticks, 0, onStep, onArrive);
    }

    /** {@link #travel} along a parabola that rises {@code rise} blocks above the line at its middle. */
    public static void arc(ServerLevel level, SpellVisualProp prop, Vec3 from, Vec3 to, int ticks, double rise,
                           BiConsumer<Vec3, Integer> onStep, Consumer<Vec3> onLand) {
        // Ticks below 1 become 1, so the prop lands on the next tick.
        step(prop, from, to, Math.max(1, ticks), rise, onStep, onLand, 1);
    }

    private static void step(SpellVisualProp prop, Vec3 from, Vec3 to, int ticks, double rise,
                             BiConsumer<Vec3, Integer> onStep, Consumer<Vec3> onLand, int i) {
        DelayedTaskScheduler.schedule(() -> {
            // t runs from 1/ticks up to 1, so the first step is already past the start point.
            double t = i / (double) ticks;
            // 4t(1-t) is 0 at both ends and 1 at t = 0.5, so the peak is rise above the midpoint.
            // Example: rise 2 and t 0.25 lift by 1.5.
            Vec3 at = from.m_82549_(to.m_82546_(from).m_82490_(t)).m_82520_(0, rise * 4 * t * (1 - t), 0);
            if (prop != null) prop.place(at, null);
            if (onStep != null) onStep.accept(at, i);
            // Each step schedules the next one a tick later, so the whole path takes ticks ticks.
            // onLand gets the exact end point.
            if (i < ticks) step(prop, from, to, ticks, rise, onStep, onLand, i + 1);
            else if (onLand != null) onLand.accept(to);
        }, 1);
    }
}
