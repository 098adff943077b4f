/*
 * Turns a stroke the caster paints by looking at the ground into a damaging path. cast schedules
 * one task per tick up to the draw limit. While drawing, each task samples the ground look point,
 * moves the spray visual above it and appends the point to a shared list once the cursor has moved
 * far enough. The first task that sees DrawnSpellUtil report the drawing finished sets a shared
 * flag, removes the spray and hands the list to ignite. ignite hits enemies along each segment
 * and, if the ends meet, uses inside to hit enemies within the enclosed polygon.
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
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Rune Graffiti: paint a path on the ground by looking at it. When drawing ends the path
 * ignites, damaging and launching enemies along it; if its ends meet, the enclosed shape
 * also detonates and hits enemies inside it.
 */
public class RuneGraffitiSpellTemplate implements SpellMakerTemplate {
    @Override
    public String id() {
        return "rune_graffiti";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.DRAWN;
    }

    @Override
    public String displayName() {
        return "Rune Graffiti";
    }

    @Override
    public List<ParamDef> params() {
        // Spell-specific parameters come first; beam styling, damage-over-time, particle-slot and
        // spell-only option groups are appended after them.
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:glow_ink_sac", "Spray Can Visual"),
                ParamDef.particleParam("particle", "minecraft:glow", "Paint Particle"),
                ParamDef.particleParam("igniteParticle", "minecraft:flame", "Ignite Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("range", 20f, "Range"),
                ParamDef.intParam("drawTicks", 80, "Max Draw Time (ticks)"),
                ParamDef.floatParam("closeDistance", 2.5f, "Closed-Shape Snap Distance"),
                ParamDef.floatParam("lineDamage", 8f, "Line Damage"),
                ParamDef.floatParam("insideDamage", 12f, "Inside Damage (closed shapes)"),
                ParamDef.floatParam("launch", 0.6f, "Launch")));
        out.addAll(BeamSpellKit.beams("Smooth Beam", "#7CFFB2", 6, 0.12f));
        out.addAll(SpellMakerUtil.dotParams(false));
        out.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:glow"));
        out.addAll(SpellMakerUtil.spellOnlyParams());
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // If a bound spell takes over the cast, nothing below runs, so no drawing tasks are
        // scheduled.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Draw time is at least 10 ticks and reach at least 3 blocks whatever is configured; a
        // drawTicks of 4 still yields tasks for ticks 0 through 10.
        int maxTicks = Math.max(10, values.getInt("drawTicks", 80));
        float reach = Math.max(3f, values.getFloat("range", 20f));
        ParticleOptions paint = SpellFx.particle(values, "particle", "minecraft:glow", ParticleTypes.f_175827_);
        // The stroke's points are shared by every scheduled task and later read by ignite; tasks
        // append in tick order.
        List<Vec3> points = new ArrayList<>();
        // The spray visual lives 4 ticks past the last scheduled task, so it still exists on the
        // final drawing tick.
        SpellVisualProp spray = SpellVisualProp.spawn(level, SpellMakerUtil.castOrigin(caster),
                values, "mainVisual", "minecraft:glow_ink_sac", maxTicks + 4);
        // A one-element array lets the lambdas share a mutable flag; once it is set, every later
        // task returns at once, so ignite runs a single time.
        boolean[] ignited = {false};
        for (int t = 0; t <= maxTicks; t++) {
            final int tick = t;
            // The task for tick t is scheduled t ticks ahead, giving one drawing step per tick.
            DelayedTaskScheduler.schedule(() -> {
                if (ignited[0]) return;
                if (DrawnSpellUtil.finished(caster, tick, maxTicks)) {
                    ignited[0] = true;
                    spray.m_146870_();
                    ignite(level, caster, values, points);
                    return;
                }
                // The cursor is the ground point under the caster's gaze, lifted 0.1 so paint sits
                // just above the surface; the spray hovers a block above it, pointing down.
                Vec3 cursor = DrawnSpellUtil.groundLookPoint(level, caster, reach).m_82520_(0, 0.1, 0);
                spray.place(cursor.m_82520_(0, 1.0, 0), new Vec3(0, -1, 0));
                // A new point is kept only when the cursor is more than 0.5 blocks from the last
                // one, so holding the gaze still adds no duplicate points and segments stay at
                // least that long.
                if (points.isEmpty() || points.get(points.size() - 1).m_82554_(cursor) > 0.5) {
                    points.add(cursor);
                    if (points.size() > 1) {
                        // Draw the newest segment as the stroke grows.
                        BeamSpellKit.draw(level, values,
                                points.subList(points.size() - 2, points.size()), paint);
                    }
                }
                // Every fourth tick the full stroke is redrawn, so earlier segments keep showing
                // while only the newest segment is drawn on the other ticks.
                if (tick % 4 == 0 && points.size() > 1) {
                    BeamSpellKit.draw(level, values, points, paint);
                }
                if (tick % 3 == 0) {
                    SpellMakerUtil.playSoundId(level, cursor,
                            "minecraft:block.fire.extinguish", 0.25f, 1.8f);
                }
            }, t);
        }
    }

    private static void ignite(ServerLevel level, LivingEntity caster, ParamValues values,
                               List<Vec3> points) {
        // At least two points are needed to form a segment; a stroke that never moved ignites
        // nothing.
        if (points.size() < 2) return;
        ParticleOptions flame = SpellFx.particle(values, "igniteParticle", "minecraft:flame",
                ParticleTypes.f_123744_);
        float launch = values.getFloat("launch", 0.6f);
        // Holds the UUIDs of entities already struck by the line, so a target touched by several
        // or crossing segments takes line damage once.
        Set<UUID> hit = new HashSet<>();
        // First the whole drawing catches at once...
        BeamSpellKit.draw(level, values, points, flame);
        // ...then each segment damages what it crosses, each target at most once.
        for (int i = 0; i + 1 < points.size(); i++) {
            Vec3 a = points.get(i);
            Vec3 b = points.get(i + 1);
            // A small flame puff marks the start of each segment.
            SpellParticles.send(level, flame, a.f_82479_, a.f_82480_ + 0.2, a.f_82481_, 4, 0.15, 0.3, 0.15, 0.03);
            for (LivingEntity target : SpellFx.line(level, caster, a, b.m_82520_(0, 0.01, 0), 1.2)) {
                if (hit.add(target.m_20148_())) {
                    BeamSpellKit.hit(level, caster, values, target,
                            values.getFloat("lineDamage", 8f), "irons_spellbooks:fire");
                    // Launch replaces only the vertical velocity and keeps horizontal motion;
                    // setting the flag makes the new velocity reach clients.
                    target.m_20334_(target.m_20184_().f_82479_, launch,
                            target.m_20184_().f_82481_);
                    target.f_19864_ = true;
                }
            }
        }
        SpellMakerUtil.playSoundId(level, points.get(0), "minecraft:item.firecharge.use", 1.4f, 0.8f);

        // A path whose ends meet counts as a closed shape; its interior detonates.
        Vec3 first = points.get(0);
        Vec3 last = points.get(points.size() - 1);
        // Closing needs at least four points and ends no farther apart than closeDistance, floored
        // at 0.5; with the default 2.5, ends 2 blocks apart close the shape while ends 3 blocks
        // apart do not.
        boolean attemptedClose = points.size() >= 4
                && first.m_82554_(last) <= Math.max(0.5f, values.getFloat("closeDistance", 2.5f));
        if (!attemptedClose) return;
        // The closing segment is drawn here because the stroke itself stops at the last point;
        // inside treats the polygon as closed by itself.
        BeamSpellKit.draw(level, values, List.of(last, first), flame);
        // Bounding box and average height of the drawn polygon.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        double groundSum = 0;
        for (Vec3 p : points) {
            minX = Math.min(minX, p.f_82479_); maxX = Math.max(maxX, p.f_82479_);
            minZ = Math.min(minZ, p.f_82481_); maxZ = Math.max(maxZ, p.f_82481_);
            groundSum += p.f_82480_;
        }
        // The interior height is the mean Y of all points and is used both for the height check
        // and for the particle height.
        double groundY = groundSum / points.size();
        Vec3 center = new Vec3((minX + maxX) / 2, groundY, (minZ + maxZ) / 2);
        // The search radius is half the larger box side plus 4, so a 10 by 6 box searches 9 blocks
        // from its center; inside then trims the results to the drawn shape.
        for (LivingEntity target : DrawnSpellUtil.enemiesNear(level, caster, center,
                Math.max(maxX - minX, maxZ - minZ) / 2 + 1 + 3)) {
            // Interior hits share no set with the line pass, so an enemy on the line inside the
            // shape can take both damages; enemies more than 4 blocks from the mean height are
            // skipped.
            if (inside(points, target.m_20185_(), target.m_20189_())
                    && Math.abs(target.m_20186_() - groundY) < 4) {
                BeamSpellKit.hit(level, caster, values, target,
                        values.getFloat("insideDamage", 12f), "irons_spellbooks:fire");
                // Targets inside lose their horizontal motion and rise at 1.5 times launch, which
                // is 0.9 with the default 0.6.
                target.m_20334_(0, launch * 1.5, 0);
                target.f_19864_ = true;
            }
        }
        // A burst of fire across the enclosed floor.
        for (int i = 0; i < 40; i++) {
            double sx = minX + level.f_46441_.m_188500_() * (maxX - minX);
            double sz = minZ + level.f_46441_.m_188500_() * (maxZ - minZ);
            if (inside(points, sx, sz)) {
                SpellParticles.send(level, flame, sx, groundY + 0.2, sz, 2, 0.1, 0.4, 0.1, 0.05);
            }
        }
        SpellMakerUtil.playSoundId(level, center, "minecraft:entity.generic.explode", 1.2f, 1.2f);
    }

    /** Ray-parity point-in-polygon over the painted points (X–Z plane). */
    private static boolean inside(List<Vec3> poly, double x, double z) {
        boolean in = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            Vec3 a = poly.get(i);
            Vec3 b = poly.get(j);
            if (((a.f_82481_ > z) != (b.f_82481_ > z))
                    && (x < (b.f_82479_ - a.f_82479_) * (z - a.f_82481_) / (b.f_82481_ - a.f_82481_) + a.f_82479_)) {
                in = !in;
            }
        }
        return in;
    }
}
