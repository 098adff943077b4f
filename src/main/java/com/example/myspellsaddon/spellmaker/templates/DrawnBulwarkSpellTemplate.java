/*
 * Lets the caster draw a wall along the ground and then keeps it standing, turning projectiles and
 * damaging and shoving enemies that touch it. cast schedules one task per tick of the drawing
 * window. These tasks share the point list, the drawn length and a spent flag. The first task that
 * sees drawing end removes the stylus visual and, given at least two points, calls raise. raise
 * builds a padded box around the path and schedules holdTicks tasks. They redraw the wall, handle
 * projectiles inside the box and hit enemies that onWall places on a segment.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.SpellVisualProp;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.BeamFx;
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

/**
 * Drawn bulwark: draw a wall by looking along the ground, then it stands
 * for a while. Projectiles flying at it are reflected (or just stopped),
 * and enemies walking into it are damaged and shoved back.
 */
public class DrawnBulwarkSpellTemplate implements SpellMakerTemplate {
    @Override
    public String id() { return "drawn_bulwark"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.DRAWN; }

    @Override
    public String displayName() { return "Drawn Bulwark"; }

    @Override
    public List<ParamDef> params() {
        // A mutable list, so the beam, damage-over-time, particle-slot and spell-only params can
        // be appended after the template's own.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:end_rod", "Drawing Stylus Visual"),
                ParamDef.particleParam("particle", "minecraft:end_rod", "Wall Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:holy", "School"),
                ParamDef.floatParam("range", 20.0f, "Draw Range"),
                ParamDef.floatParam("maxLength", 16.0f, "Max Wall Length"),
                ParamDef.intParam("drawTicks", 60, "Max Draw Time (ticks)"),
                ParamDef.floatParam("height", 3.0f, "Wall Height"),
                ParamDef.intParam("holdTicks", 160, "Wall Duration (ticks)"),
                ParamDef.boolParam("reflect", true, "Reflect Projectiles (off = just stop them)"),
                ParamDef.floatParam("contactDamage", 3.0f, "Contact Damage"),
                ParamDef.floatParam("shove", 0.9f, "Shove Strength")));
        // Default beam look for this kit: Aurora style with a white tip.
        params.addAll(BeamSpellKit.beams(
                "Aurora", "#FFD84D", 2, 0.1f, java.util.Map.of("beamEndColor", "#FFFFFF")));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:end_rod"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound spell override handles the cast, nothing below runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Floors guard against tiny stored values: a range of 1 becomes 3, and a drawTicks of 4
        // becomes 10.
        int drawTicks = Math.max(10, values.getInt("drawTicks", 60));
        float reach = Math.max(3.0f, values.getFloat("range", 20.0f));
        double maxLength = Math.max(2.0f, values.getFloat("maxLength", 16.0f));
        ParticleOptions particle = SpellFx.particle(values, "particle", "minecraft:end_rod", ParticleTypes.f_123810_);

        // The list, drawn length and spent flag are shared by every scheduled task; one-element
        // arrays let the lambdas update them.
        List<Vec3> wall = new ArrayList<>();
        double[] used = {0.0};
        boolean[] spent = {false};
        SpellVisualProp mainVisual = SpellVisualProp.spawn(
                level, SpellMakerUtil.castOrigin(caster), values, "mainVisual",
                "minecraft:end_rod", drawTicks + 4);

        // Tasks run at delays 0 through drawTicks, so there are drawTicks + 1 of them.
        for (int tick = 0; tick <= drawTicks; tick++) {
            final int age = tick;
            DelayedTaskScheduler.schedule(() -> {
                // Once spent is set, later tasks return at once, so raise runs at most once per
                // cast.
                if (spent[0]) return;
                if (DrawnSpellUtil.finished(caster, age, drawTicks) || used[0] >= maxLength) {
                    spent[0] = true;
                    mainVisual.m_146870_();
                    // A wall needs at least one segment, and a dead caster raises nothing.
                    if (wall.size() >= 2 && caster.m_6084_()) {
                        raise(level, caster, values, wall, particle);
                    }
                    return;
                }
                Vec3 surface = DrawnSpellUtil.groundLookPoint(level, caster, reach).m_82520_(0, 0.05, 0);
                // The stylus hovers 0.8 above the lifted ground point, pointing straight down.
                mainVisual.place(surface.m_82520_(0, 0.8, 0), new Vec3(0, -1, 0));
                // A point is added only when it is more than 0.6 from the last one, and that gap
                // is added to used. The limit is checked on the next tick, so the last gap can
                // overshoot it: at used 15 with maxLength 16, a 3-block jump gives 18 before
                // drawing stops.
                if (wall.isEmpty() || wall.get(wall.size() - 1).m_82554_(surface) > 0.6) {
                    if (!wall.isEmpty()) used[0] += wall.get(wall.size() - 1).m_82554_(surface);
                    wall.add(surface);
                }
                if (wall.size() >= 2) {
                    BeamSpellKit.draw(level, values, wall, particle);
                }
                // Sound plays on every fourth tick: ages 0, 4, 8 and so on.
                if (age % 4 == 0) {
                    SpellMakerUtil.playSoundId(level, surface, "minecraft:block.amethyst_block.hit", 0.4f, 1.6f);
                }
            }, tick);
        }
    }

    private static void raise(ServerLevel level, LivingEntity caster, ParamValues values, List<Vec3> wall, ParticleOptions particle) {
        // Floors: at least 10 ticks standing and a height of at least 1.
        int holdTicks = Math.max(10, values.getInt("holdTicks", 160));
        double height = Math.max(1.0f, values.getFloat("height", 3.0f));
        boolean reflect = values.getBoolean("reflect", true);

        // Axis-aligned bounds of all path points, seeded with extreme values so the first point
        // sets them.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (Vec3 point : wall) {
            minX = Math.min(minX, point.f_82479_); minY = Math.min(minY, point.f_82480_); minZ = Math.min(minZ, point.f_82481_);
            maxX = Math.max(maxX, point.f_82479_); maxY = Math.max(maxY, point.f_82480_); maxZ = Math.max(maxZ, point.f_82481_);
        }
        // Example: a flat path from x 0 to 10 at y 64, z 0, height 3 gives y 63.5 to 67, then
        // after the 1.5 inflate x -1.5 to 11.5, y 62 to 68.5 and z -1.5 to 1.5. The search radius
        // is then half of about 14.84 plus 2, roughly 9.42.
        AABB slab = new AABB(minX, minY - 0.5, minZ, maxX, maxY + height, maxZ).m_82400_(1.5);
        // Half the box diagonal plus a margin, so enemies near either end of a long wall are found.
        double searchRadius = 0.5 * new Vec3(slab.f_82288_, slab.f_82289_, slab.f_82290_)
                .m_82554_(new Vec3(slab.f_82291_, slab.f_82292_, slab.f_82293_)) + 2.0;
        // copy of the values with beam jitter scaled to the wall height,
        // used when the wide style draws the whole wall in one pass
        ParamValues mainStyle = new ParamValues(new HashMap<>(values.asMap()));
        // Height 3 gives a jitter of 0.6.
        mainStyle.setRaw("beamJitter", String.valueOf(height / 5.0));
        // the Aurora style is drawn once along the path; any other style is
        // repeated at three heights to build the wall shape
        boolean mainStyleIsWide = BeamFx.styleIndex(values.getString("beamStyle", "Aurora")) == BeamFx.AURORA;

        SpellMakerUtil.playSoundId(level, wall.get(0), "minecraft:block.beacon.activate", 1.2f, 1.3f);
        // Maps each enemy's UUID to the age of its last hit; it is shared by all hold tasks of
        // this wall.
        Map<UUID, Integer> lastHit = new HashMap<>();
        for (int tick = 0; tick < holdTicks; tick++) {
            final int age = tick;
            DelayedTaskScheduler.schedule(() -> {
                // Visuals are redrawn only on even ages, while collision checks run every tick.
                if (age % 2 == 0) {
                    if (mainStyleIsWide) {
                        BeamFx.pathWith(mainStyle, level, wall, BeamFx.AURORA);
                    } else {
                        // For height 3 the copies sit at 0.1, 1.5 and 3 above the path.
                        for (double rise : new double[]{0.1, height * 0.5, height}) {
                            List<Vec3> shifted = new ArrayList<>();
                            for (Vec3 point : wall) shifted.add(point.m_82520_(0, rise, 0));
                            BeamSpellKit.draw(level, values, shifted, particle);
                        }
                    }
                }
                // projectiles hitting the wall: reflect them or stop them
                for (Projectile projectile : ShieldKit.incoming(level, caster, slab,
                        p -> onWall(wall, p, height, 0.8))) {
                    // Reflected projectiles get a particle burst here, and stopped ones are
                    // handled by ShieldKit.block. The block sound plays in both cases.
                    if (reflect) {
                        ShieldKit.reflect(caster, projectile);
                        SpellParticles.send(level, particle, projectile.m_20185_(), projectile.m_20186_(),
                                projectile.m_20189_(), 6, 0.1, 0.1, 0.1, 0.1);
                    } else {
                        ShieldKit.block(level, projectile, particle);
                    }
                    SpellMakerUtil.playSoundId(level, projectile.m_20182_(), "minecraft:item.shield.block", 0.8f, 1.3f);
                }
                // enemies walking into it: damage and shove back, at most once every 10 ticks each
                for (LivingEntity mob : DrawnSpellUtil.enemiesNear(level, caster, slab.m_82399_(), searchRadius)) {
                    // Mobs are tested half a block above their feet with a reach of 0.6 plus half
                    // their width; a 0.6-wide mob gets 0.9.
                    if (!onWall(wall, mob.m_20182_().m_82520_(0, 0.5, 0), height, 0.6 + mob.m_20205_() * 0.5)) continue;
                    Integer prev = lastHit.get(mob.m_20148_());
                    // Cooldown example: a mob hit at age 20 is skipped through age 29 and can be
                    // hit again at 30.
                    if (prev != null && age - prev < 10) continue;
                    lastHit.put(mob.m_20148_(), age);
                    BeamSpellKit.hit(level, caster, values, mob, values.getFloat("contactDamage", 3.0f), "irons_spellbooks:holy");
                    // The push is measured from the nearest path point, not from the nearest spot
                    // on a segment.
                    ShieldKit.shove(mob, nearestOnWall(wall, mob.m_20182_()), values.getFloat("shove", 0.9f));
                }
            }, tick);
        }
    }

    /** True when the point is within reach of any wall segment and between its bottom and top edge. */
    private static boolean onWall(List<Vec3> wall, Vec3 point, double height, double reach) {
        // Each consecutive pair of points forms a segment. The point and the far end are moved to
        // the near end's height, so the distance test is horizontal only. The height band runs
        // from 0.5 below the lower end to height above the higher end.
        for (int i = 0; i + 1 < wall.size(); i++) {
            Vec3 a = wall.get(i);
            Vec3 b = wall.get(i + 1);
            if (ShieldKit.distToSegment(new Vec3(point.f_82479_, a.f_82480_, point.f_82481_), a,
                    new Vec3(b.f_82479_, a.f_82480_, b.f_82481_)) <= reach
                    && point.f_82480_ >= Math.min(a.f_82480_, b.f_82480_) - 0.5
                    && point.f_82480_ <= Math.max(a.f_82480_, b.f_82480_) + height) return true;
        }
        // A path with fewer than two points has no segments and always yields false.
        return false;
    }

    /**
     * Compares squared distances to the path points only. On a tie the earlier point wins, and an
     * empty list would fail at get(0).
     */
    private static Vec3 nearestOnWall(List<Vec3> wall, Vec3 point) {
        Vec3 best = wall.get(0);
        double bestDist = Double.MAX_VALUE;
        for (Vec3 w : wall) {
            double d = w.m_82557_(point);
            if (d < bestDist) {
                bestDist = d;
                best = w;
            }
        }
        return best;
    }
}
