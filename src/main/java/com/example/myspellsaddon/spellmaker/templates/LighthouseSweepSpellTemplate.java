/*
 * Places a lamp prop at a ground point, then schedules one task per tick for durationTicks ticks
 * all at once, instead of a self-rescheduling chain. The tasks share state through single-element
 * arrays and a map captured by their lambdas: the locked target, its remaining lock ticks, the
 * sweep angle, and per-entity relock cooldowns. Each task either keeps the beam on a still-valid
 * locked target, searing it every fifth tick, or advances the sweep, draws a clipped beam and
 * locks onto the first eligible entity along it.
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Lighthouse Sweep - sweeping beam.
 *
 * Places a lamp at a ground point in range. While unlocked its beam rotates
 * {@code turnSpeed} degrees/tick; the first entity the beam touches becomes
 * locked for {@code lockTicks}, and the beam follows and sears it every 5
 * ticks. The lamp lasts {@code durationTicks}.
 */
public class LighthouseSweepSpellTemplate implements SpellMakerTemplate {
    @Override
    public String id() {
        return "lighthouse_sweep";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.LASER;
    }

    @Override
    public String displayName() {
        return "Lighthouse Sweep";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> defs =
                new ArrayList<>(List.of(
                        ParamDef.itemParam("mainVisual", "minecraft:sea_lantern", "Lamp Visual"),
                        ParamDef.particleParam("particle", "minecraft:end_rod", "Light Particle"),
                        ParamDef.schoolParam("school", "irons_spellbooks:holy", "School"),
                        ParamDef.floatParam("range", 18.0f, "Placement Range"),
                        ParamDef.floatParam("height", 3.5f, "Lamp Height"),
                        ParamDef.floatParam("reach", 14.0f, "Light Reach"),
                        ParamDef.floatParam("turnSpeed", 6.0f, "Turn Speed (degrees per tick)"),
                        ParamDef.intParam("durationTicks", 160, "Duration (ticks)"),
                        ParamDef.intParam("lockTicks", 25, "Locks On For (ticks)"),
                        ParamDef.floatParam("damage", 2.5f, "Sear Damage (every 5 ticks while locked)")
                ));
        defs.addAll(BeamSpellKit.beams("Light Pillar", "#FFE9A8", 3, 0.35f, Map.of("beamEndColor", "#FFB000")));
        defs.addAll(SpellMakerUtil.dotParams(false));
        defs.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:end_rod"));
        defs.addAll(SpellMakerUtil.spellOnlyParams());
        return defs;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        Vec3 base = DrawnSpellUtil.enemyGroundPoint(level, caster, Math.max(2.0f, values.getFloat("range", 18.0f)));
        Vec3 lampTop = base.m_82520_(0.0, Math.max(1.0f, values.getFloat("height", 3.5f)), 0.0);
        // Duration is at least 10 ticks, and the lamp prop lives 2 ticks beyond the last scheduled
        // task.
        int durationTicks = Math.max(10, values.getInt("durationTicks", 160));
        ParticleOptions particle = SpellFx.particle(values, "particle", "minecraft:end_rod", ParticleTypes.f_123810_);
        SpellVisualProp lamp = SpellVisualProp.spawn(level, lampTop, values, "mainVisual", "minecraft:sea_lantern", durationTicks + 2);
        lamp.place(lampTop, new Vec3(0.0, 1.0, 0.0));
        SpellMakerUtil.playSoundId(level, lampTop, "minecraft:block.beacon.activate", 1.0f, 0.9f);
        // Single-element arrays let the per-tick lambdas change shared state, because captured
        // locals must be effectively final.
        LivingEntity[] locked = {null};
        int[] lockLeft = {0};
        double[] sweepYaw = {SpellFacing.yaw(caster)};
        // Tick until which a released entity cannot be locked again.
        Map<UUID, Integer> lockCooldowns = new HashMap<>();
        // Delays run from 0 to durationTicks - 1; i is copied to a final local so each lambda
        // captures its own tick.
        for (int i = 0; i < durationTicks; i++) {
            final int tick = i;
            DelayedTaskScheduler.schedule(() -> {
                double reach = Math.max(2.0f, values.getFloat("reach", 14.0f));
                SpellParticles.send(level, particle, base.f_82479_, base.f_82480_ + 0.2, base.f_82481_, 1, 0.2, 0.0, 0.2, 0.0);
                // The column runs from 0.5 above base up to lamp height in 0.7 steps; with height
                // 3.5 that is y = 0.5, 1.2, 1.9, 2.6, 3.3, five particles.
                for (double y = 0.5; y < lampTop.f_82480_ - base.f_82480_; y += 0.7) {
                    SpellParticles.send(level, particle, base.f_82479_, base.f_82480_ + y, base.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
                }
                LivingEntity target = locked[0];
                // A lock ends when the target has died, is farther than reach from base (squared
                // distance against reach squared), or has no lock ticks left.
                if (target != null && (!target.m_6084_() || target.m_20238_(base) > reach * reach || lockLeft[0] <= 0)) {
                    if (target.m_6084_()) {
                        // A released target that is still alive cannot be relocked for 20 ticks,
                        // and the sweep resumes from its direction; atan2(dz, dx) matches the
                        // cos/sin order used at the aim step.
                        lockCooldowns.put(target.m_20148_(), tick + 20);
                        sweepYaw[0] = Math.atan2(target.m_20189_() - base.f_82481_, target.m_20185_() - base.f_82479_);
                    }
                    locked[0] = null;
                    target = null;
                }
                if (target != null) {
                    Vec3 end = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
                    BeamSpellKit.draw(level, values, List.of(lampTop, end), particle);
                    // Locking does not decrement, so with lockTicks 25 the beam stays on the
                    // target for 25 ticks and releases on the 26th tick's check.
                    lockLeft[0]--;
                    // Sear timing follows the global tick, not time since locking, so 25 locked
                    // ticks hold exactly five sears and the first can come 1 to 5 ticks in.
                    if (tick % 5 == 0) {
                        BeamSpellKit.hit(level, caster, values, target, values.getFloat("damage", 2.5f), "irons_spellbooks:holy");
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0));
                    }
                    // Returning here skips the sweep, so the angle freezes while a target is
                    // locked.
                    return;
                }
                // Degrees are converted to radians; the default of 6 completes a full turn in 60
                // ticks.
                sweepYaw[0] += Math.toRadians(values.getFloat("turnSpeed", 6.0f));
                Vec3 aim = base.m_82520_(Math.cos(sweepYaw[0]) * reach, 0.8, Math.sin(sweepYaw[0]) * reach);
                Vec3 end = BeamSpellKit.clip(level, caster, lampTop, aim);
                BeamSpellKit.draw(level, values, List.of(lampTop, end), particle);
                // The first entity, in the order returned, that is not on cooldown gets locked;
                // the beam follows it, and any searing, from the next tick on.
                for (LivingEntity living : SpellFx.line(level, caster, lampTop, end, 1.1)) {
                    Integer cd = lockCooldowns.get(living.m_20148_());
                    if (cd != null && cd > tick) {
                        continue;
                    }
                    locked[0] = living;
                    lockLeft[0] = Math.max(1, values.getInt("lockTicks", 25));
                    SpellMakerUtil.playSoundId(level, living.m_20182_(), "minecraft:block.beacon.power_select", 0.8f, 1.6f);
                    break;
                }
            }, i);
        }
    }
}
