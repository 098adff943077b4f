/*
 * Runs a defensive panel that hovers in front of the caster, turns toward the nearest threat, and
 * stops or reflects projectiles that cross it until a hit budget runs out. `params` lists the
 * settings, with kit-supplied beam, damage-over-time, particle-slot and spell-only settings
 * appended after the template's own. `cast` schedules one task for each `t` from 0 to the
 * duration. Each task recomputes the panel's heading from a shared yaw, moves a visual prop beside
 * the caster, and draws the panel outline on even ticks. It then handles projectiles and enemies
 * found on the panel through `onPanel`. One-element arrays and a UUID map carry state between
 * tasks, and the `done` flag makes every task after teardown return at once.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EscortBarrierSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "escort_barrier"; }
    @Override public TemplateCategory category() { return TemplateCategory.DEFENSE; }
    @Override public String displayName() { return "Escort Barrier"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> defs = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:beacon", "Projector Visual"),
                ParamDef.particleParam("particle", "minecraft:electric_spark", "Block Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:lightning", "School"),
                ParamDef.floatParam("panelWidth", 3.4f, "Panel Width"),
                ParamDef.floatParam("panelHeight", 2.6f, "Panel Height"),
                ParamDef.floatParam("distance", 1.8f, "Panel Distance From You"),
                ParamDef.floatParam("turnSpeed", 0.25f, "Turn Speed (radians/tick)"),
                ParamDef.floatParam("watchRadius", 14f, "Threat Watch Radius"),
                ParamDef.intParam("durationTicks", 240, "Duration (ticks)"),
                ParamDef.intParam("maxBlocks", 30, "Hits Before It Breaks"),
                ParamDef.boolParam("reflect", false, "Reflect Projectiles (off = just stop them)"),
                ParamDef.floatParam("contactDamage", 2f, "Contact Damage"),
                ParamDef.floatParam("shove", 1f, "Shove Strength")));
        defs.addAll(BeamSpellKit.beams("Smooth Beam", "#3DD8FF", 2, 0.07f, java.util.Map.of("beamCoreColor", "#E8FFFF")));
        defs.addAll(SpellMakerUtil.dotParams(false));
        defs.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:electric_spark"));
        defs.addAll(SpellMakerUtil.spellOnlyParams());
        return defs;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // When the bound-spell override reports that it handled the cast, nothing below runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
        // Every setting is clamped to a floor before use, so bad input cannot collapse the panel.
        // Panel sizes are halved into half-extents: the default width 3.4 gives `hw` = 1.7, and a
        // width of 0.5 is raised to 1, giving 0.5.
        int dur = Math.max(20, v.getInt("durationTicks", 240));
        double hw = Math.max(1f, v.getFloat("panelWidth", 3.4f)) / 2f;
        double hh = Math.max(1f, v.getFloat("panelHeight", 2.6f)) / 2f;
        double dist = Math.max(0.8f, v.getFloat("distance", 1.8f));
        float turn = Math.max(0.02f, v.getFloat("turnSpeed", 0.25f));
        float watchRadius = Math.max(2f, v.getFloat("watchRadius", 14f));
        boolean reflect = v.getBoolean("reflect", false);
        ParticleOptions particle = SpellFx.particle(v, "particle", "minecraft:electric_spark", ParticleTypes.f_175830_);
        // The prop is given `dur + 4` as its lifetime argument, but teardown discards it
        // explicitly when the barrier ends.
        SpellVisualProp prop = SpellVisualProp.spawn(level, caster.m_20182_(), v, "mainVisual", "minecraft:beacon", dur + 4);
        // The scheduled lambdas cannot reassign locals, so the yaw, the remaining hit count and
        // the done flag live in one-element arrays. The yaw starts at atan2 of the `f_82481_` and
        // `f_82479_` components of `m_20154_`.
        double[] yaw = new double[]{Math.atan2(caster.m_20154_().f_82481_, caster.m_20154_().f_82479_)};
        int[] blocks = new int[]{Math.max(1, v.getInt("maxBlocks", 30))};
        boolean[] done = new boolean[]{false};
        Map<UUID, Integer> hitCd = new HashMap<>();
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:block.beacon.power_select", 1.2f, 1.6f);
        // The inclusive bound schedules `dur + 1` tasks, and the task with `t == dur` only
        // performs teardown.
        for (int tick = 0; tick <= dur; tick++) {
            final int t = tick;
            DelayedTaskScheduler.schedule(() -> {
                if (done[0]) return;
                // Teardown runs at most once. It fires when `m_6084_` is false, on the final task,
                // or once the hit budget is at or below zero. It sets `done`, discards the prop
                // and plays the deactivate sound.
                if (!caster.m_6084_() || t == dur || blocks[0] <= 0) {
                    done[0] = true;
                    prop.m_146870_();
                    SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:block.beacon.deactivate", 1f, 1.4f);
                    return;
                }
                Vec3 eyeCenter = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.55, 0);
                Vec3 threat = null;
                double bestThreat = Double.MAX_VALUE;
                // The watch box is a zero-size box at `eyeCenter` grown by `watchRadius` on every
                // side. The projectile with the smallest `m_20238_` value becomes the threat.
                for (Projectile p : ShieldKit.incoming(level, caster,
                        new AABB(eyeCenter, eyeCenter).m_82400_(watchRadius), x -> true)) {
                    double d = p.m_20238_(eyeCenter);
                    if (d < bestThreat) { bestThreat = d; threat = p.m_20182_(); }
                }
                // Enemies are searched only when no projectile was found, so projectiles always
                // take priority as the aim point.
                if (threat == null) {
                    for (LivingEntity e : DrawnSpellUtil.enemiesNear(level, caster, eyeCenter, watchRadius)) {
                        double d = e.m_20238_(eyeCenter);
                        if (d < bestThreat) { bestThreat = d; threat = e.m_20182_(); }
                    }
                }
                double targetYaw = threat != null
                        ? Math.atan2(threat.f_82481_ - eyeCenter.f_82481_, threat.f_82479_ - eyeCenter.f_82479_)
                        : Math.atan2(caster.m_20154_().f_82481_, caster.m_20154_().f_82479_);
                // Wrapping the difference through atan2 of its sine and cosine keeps it within
                // -π..π, so the panel turns the short way. For example, with a target of 3.0 and a
                // yaw of -3.0 the raw difference is 6.0, which wraps to about -0.283. The default
                // turn of 0.25 clamps that, and the yaw becomes -3.25.
                double diff = Math.atan2(Math.sin(targetYaw - yaw[0]), Math.cos(targetYaw - yaw[0]));
                yaw[0] += Math.max(-turn, Math.min(turn, diff));
                Vec3 fwd = new Vec3(Math.cos(yaw[0]), 0, Math.sin(yaw[0]));
                // `right` is `fwd` rotated a quarter turn in the horizontal plane, so their dot
                // product is zero. `onPanel` relies on this to split offsets into depth and width.
                Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
                Vec3 panelCenter = eyeCenter.m_82549_(fwd.m_82490_(dist));
                Vec3 propPos = caster.m_20182_().m_82549_(right.m_82490_(-0.9)).m_82549_(fwd.m_82490_(0.4))
                        .m_82520_(0, 0.4 + Math.sin(t * 0.2) * 0.05, 0);
                prop.place(propPos, fwd);
                if (t % 2 == 0) {
                    double inset = 0.35;
                    Vec3 up = new Vec3(0, 1, 0);
                    // The nine points trace an octagon whose corners are cut by `inset`. The last
                    // point repeats the first to close the loop.
                    BeamSpellKit.draw(level, v, List.of(
                            panelCenter.m_82549_(right.m_82490_(-hw + inset)).m_82549_(up.m_82490_(hh)),
                            panelCenter.m_82549_(right.m_82490_(hw - inset)).m_82549_(up.m_82490_(hh)),
                            panelCenter.m_82549_(right.m_82490_(hw)).m_82549_(up.m_82490_(hh - inset)),
                            panelCenter.m_82549_(right.m_82490_(hw)).m_82549_(up.m_82490_(-hh + inset)),
                            panelCenter.m_82549_(right.m_82490_(hw - inset)).m_82549_(up.m_82490_(-hh)),
                            panelCenter.m_82549_(right.m_82490_(-hw + inset)).m_82549_(up.m_82490_(-hh)),
                            panelCenter.m_82549_(right.m_82490_(-hw)).m_82549_(up.m_82490_(-hh + inset)),
                            panelCenter.m_82549_(right.m_82490_(-hw)).m_82549_(up.m_82490_(hh - inset)),
                            panelCenter.m_82549_(right.m_82490_(-hw + inset)).m_82549_(up.m_82490_(hh))),
                            particle);
                    // The sweep line climbs from `-hh` to `+hh` and restarts every 12.5 ticks.
                    // With `hh` = 1.3 at `t` = 5, the fraction is 0.4, so sweep = -1.3 + 0.4 × 2.6
                    // = -0.26.
                    double sweep = (-hh) + ((t * 0.08) % 1.0) * 2 * hh;
                    BeamSpellKit.draw(level, v, List.of(
                            panelCenter.m_82549_(right.m_82490_(-hw * 0.9)).m_82549_(up.m_82490_(sweep)),
                            panelCenter.m_82549_(right.m_82490_(hw * 0.9)).m_82549_(up.m_82490_(sweep))),
                            particle);
                    // These two lines connect the prop to the panel's lower-left and lower-right
                    // edges.
                    BeamSpellKit.draw(level, v, List.of(propPos,
                            panelCenter.m_82549_(right.m_82490_(-hw)).m_82549_(up.m_82490_(-hh + inset))), particle);
                    BeamSpellKit.draw(level, v, List.of(propPos,
                            panelCenter.m_82549_(right.m_82490_(hw)).m_82549_(up.m_82490_(-hh + inset))), particle);
                }
                // The search box is the panel's extents plus 1 on each side, and `onPanel` then
                // keeps only projectiles within 0.8 of the panel plane. Every match spends one
                // hit. Several hits in one tick can push the count below zero, and the next task
                // tears the barrier down.
                for (Projectile p : ShieldKit.incoming(level, caster,
                        new AABB(panelCenter, panelCenter).m_82377_(hw + 1, hh + 1, hw + 1),
                        x -> onPanel(x, panelCenter, fwd, right, hw, hh, 0.8))) {
                    blocks[0]--;
                    if (reflect) {
                        ShieldKit.reflect(caster, p);
                        SpellParticles.send(level, particle, p.m_20185_(), p.m_20186_(), p.m_20189_(), 6, 0.1, 0.1, 0.1, 0.1);
                    } else {
                        ShieldKit.block(level, p, particle);
                    }
                    SpellMakerUtil.playSoundId(level, p.m_20182_(), "minecraft:item.shield.block", 0.8f, 1.6f);
                }
                // The crossing test widens the vertical range by half the entity's `m_20206_` and
                // the depth by half its `m_20205_`. It is measured from a point half-way up the
                // entity.
                for (LivingEntity e : DrawnSpellUtil.enemiesNear(level, caster, panelCenter, hw + hh)) {
                    boolean crossing = onPanel(e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0),
                            panelCenter, fwd, right, hw, hh + e.m_20206_() * 0.5, 0.6 + e.m_20205_() * 0.5);
                    if (!crossing) continue;
                    // Each entity can be hit once per 10 tasks: one hit at `t` = 20 blocks further
                    // hits until `t` = 30. The map lives only as long as this cast's tasks.
                    Integer last = hitCd.get(e.m_20148_());
                    if (last != null && t - last < 10) continue;
                    hitCd.put(e.m_20148_(), t);
                    BeamSpellKit.hit(level, caster, v, e, v.getFloat("contactDamage", 2f), "irons_spellbooks:lightning");
                    ShieldKit.shove(e, eyeCenter, v.getFloat("shove", 1f));
                }
            }, t);
        }
    }

    // True if the point lies within the panel's half extents and depth tolerance.
    private static boolean onPanel(Vec3 point, Vec3 center, Vec3 fwd, Vec3 right, double halfWidth, double halfHeight,
                                   double depth) {
        // The offset is projected onto the horizontal unit vectors `fwd` and `right` to get depth
        // and sideways distance, and its vertical component is compared directly. With `hw` 1.7,
        // `hh` 1.3 and depth 0.8, a point 0.5 ahead, 1.0 right and 0.2 up passes.
        Vec3 rel = point.m_82546_(center);
        return Math.abs(rel.m_82526_(fwd)) <= depth && Math.abs(rel.m_82526_(right)) <= halfWidth
                && Math.abs(rel.f_82480_) <= halfHeight;
    }
}
