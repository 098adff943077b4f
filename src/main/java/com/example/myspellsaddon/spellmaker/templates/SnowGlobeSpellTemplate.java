/*
 * Forms a dome at a ground point chosen near enemies and locks in the enemies that are inside at
 * cast. cast does all setup and then schedules every per-tick task up front, one per delay from 0
 * to total-1, plus a shatter effect at total. All of those tasks share the trapped UUID set and
 * the lastHit map. Each task draws snow and, every fourth tick, the dome lines. On shake ticks it
 * flings trapped enemies. On other ticks it snaps any trapped enemy near the rim back inside and
 * damages those running outward, with a cooldown.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Snow Globe (Control). A dome of particles springs up on the ground. Enemies
 * already inside are trapped, and anyone who tries to walk out is turned back at
 * the glass, taking damage if they charged into it. Every so often the globe is
 * shaken: snow swirls and everything trapped inside is knocked up into the air and
 * tumbled. At the end the glass breaks. The figurine sits in the middle.
 */
public class SnowGlobeSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "snow_globe"; }

    @Override public TemplateCategory category() { return TemplateCategory.CONTROL; }

    @Override public String displayName() { return "Snow Globe"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
            ParamDef.itemParam("mainVisual", "minecraft:spruce_sapling", "Figurine Visual"),
            ParamDef.particleParam("particle", "minecraft:snowflake", "Snow Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
            ParamDef.floatParam("range", 20f, "Range"),
            ParamDef.floatParam("radius", 5f, "Globe Radius"),
            ParamDef.intParam("durationTicks", 120, "Duration (ticks)"),
            ParamDef.intParam("shakeTicks", 25, "Ticks Between Shakes"),
            ParamDef.floatParam("shake", 1.3f, "Shake Strength"),
            ParamDef.floatParam("glassDamage", 4f, "Damage When Smacking the Glass")
        ));
        // These are the beam style params used by BeamSpellKit.draw for the dome lines.
        p.addAll(BeamSpellKit.beams("Smooth Beam", "#CFF4FF", 4, 0.05f, Map.of("beamGlow", "3.5")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:snowflake"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        Vec3 center = DrawnSpellUtil.enemyGroundPoint(level, caster,
                Math.max(2f, params.getFloat("range", 20f)));
        // Radius is at least 2, total at least 20 and shake spacing at least 5. With the defaults,
        // shakes fall on ticks 25, 50, 75 and 100 out of 120.
        double radius = Math.max(2f, params.getFloat("radius", 5f));
        int total = Math.max(20, params.getInt("durationTicks", 120));
        int shakeEvery = Math.max(5, params.getInt("shakeTicks", 25));
        ParticleOptions snow = SpellFx.particle(params, "particle", "minecraft:snowflake",
                ParticleTypes.f_175821_);

        // Whoever is inside when the globe forms is trapped. Snapshot the UUIDs up
        // front so creatures wandering in later are not caught.
        Set<java.util.UUID> trapped = new HashSet<>();
        // The snapshot uses exactly the radius, while each tick searches radius+3, so trapped
        // enemies that slipped past the rim are still found.
        for (LivingEntity e : DrawnSpellUtil.enemiesNear(level, caster, center, radius)) {
            trapped.add(e.m_20148_());
        }

        // The prop lives total+2 ticks, which outlasts the last tick task and the shatter at
        // total.
        SpellVisualProp prop = SpellVisualProp.spawn(level, center.m_82520_(0, 0.3, 0), params,
                "mainVisual", "minecraft:spruce_sapling", total + 2);
        prop.place(center.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0));
        SpellMakerUtil.playSoundId(level, center, "minecraft:block.glass.place", 1.2f, 0.6f);

        // This maps each entity's UUID to the tick of its last glass damage, and it is used for
        // the cooldown below.
        Map<java.util.UUID, Integer> lastHit = new HashMap<>();
        for (int i = 0; i < total; i++) {
            final int tick = i;
            DelayedTaskScheduler.schedule(() -> {
                if (tick % 4 == 0) drawDome(level, params, snow, center, radius, tick);
                SpellParticles.send(level, snow, center.f_82479_,center.f_82480_ + radius * 0.6,center.f_82481_, 3, radius * 0.5,radius * 0.3,radius * 0.5, 0.01);

                // tick > 0 is needed because 0 % shakeEvery is 0, and without it the globe would
                // shake the moment it forms.
                boolean shaking = tick > 0 && tick % shakeEvery == 0;
                if (shaking) {
                    // A shake: snow erupts, and everything inside the globe is flung up.
                    SpellMakerUtil.playSoundId(level, center, "minecraft:block.glass.hit", 1.4f, 0.5f);
                    SpellParticles.send(level, snow, center.f_82479_,center.f_82480_ + radius * 0.5,center.f_82481_, 40, radius * 0.6,radius * 0.4,radius * 0.6, 0.15);
                }

                for (LivingEntity e : DrawnSpellUtil.enemiesNear(level, caster, center, radius + 3)) {
                    if (!trapped.contains(e.m_20148_())) continue;
                    if (shaking) {
                        double a = level.f_46441_.m_188500_() * Math.PI * 2;
                        float s = params.getFloat("shake", 1.3f);
                        // This replaces the velocity rather than adding to it: a random horizontal
                        // direction scaled by the shake strength, with a fixed upward 0.45.
                        e.m_20334_(Math.cos(a) * s, 0.45, Math.sin(a) * s);
                        e.f_19864_ = true;
                        // The wall clamp is skipped on shake ticks, so a flung enemy may leave the
                        // rim that tick. A later tick pulls it back if it is still within
                        // radius+3.
                        continue;
                    }
                    // Walking out of the dome is impossible: turned back to the glass
                    // on the spot, taking a smack against it if they were charging it.
                    Vec3 out = e.m_20182_().m_82546_(center);
                    Vec3 flat = new Vec3(out.f_82479_, 0, out.f_82481_);
                    // Only horizontal distance counts. With radius 5, enemies move freely within
                    // 4.4 blocks of the centre.
                    if (flat.m_82553_() <= radius - 0.6) continue;
                    Vec3 outward = flat.m_82541_();
                    // Charging is measured against the entity's own velocity before it is replaced
                    // below, as an outward component above 0.25.
                    boolean charging = e.m_20184_().m_82526_(outward) > 0.25;
                    // The snap point at radius-0.8 lies inside the free zone at radius-0.6, which
                    // is 4.2 versus 4.4 with radius 5. An entity is therefore not snapped again
                    // unless it moves outward again.
                    Vec3 wallPoint = center.m_82549_(outward.m_82490_(radius - 0.8));
                    // Height is kept unless it is below the centre, so an enemy is never placed
                    // under the dome's floor.
                    e.m_6021_(wallPoint.f_82479_, Math.max(e.m_20186_(), center.f_82480_), wallPoint.f_82481_);
                    e.m_20256_(outward.m_82490_(-0.3));
                    e.f_19864_ = true;

                    Integer last = lastHit.get(e.m_20148_());
                    // The cooldown requires a gap of more than 8 ticks. For example, after a hit
                    // on tick 10 the next can land on tick 19.
                    if (charging && (last == null || tick - last > 8)) {
                        lastHit.put(e.m_20148_(), tick);
                        BeamSpellKit.hit(level, caster, params, e, params.getFloat("glassDamage", 4f),
                                "irons_spellbooks:ice");
                        SpellMakerUtil.playSoundId(level, e.m_20182_(), "minecraft:block.glass.hit", 1f, 1.2f);
                    }
                }
            }, i);
        }

        // The globe finally shatters.
        DelayedTaskScheduler.schedule(() -> {
            // This runs at total, one tick after the last per-tick task at total-1.
            SpellMakerUtil.playSoundId(level, center, "minecraft:block.glass.break", 1.4f, 0.8f);
            SpellParticles.send(level, snow, center.f_82479_,center.f_82480_ + radius * 0.5,center.f_82481_, 50, radius * 0.6,radius * 0.5,radius * 0.6, 0.2);
        }, total);
    }

    /** Three horizontal rings plus half-circle arcs passing over the top. */
    private static void drawDome(ServerLevel level, ParamValues params, ParticleOptions p,
                                 Vec3 center, double r, int tick) {
        for (int ring = 0; ring < 3; ring++) {
            // The rings sit at elevations 0, 30 and 60 degrees, and the top is covered by the
            // arcs. With r = 5, the ring radii are 5, 4.33 and 2.5 at heights 0, 2.5 and 4.33.
            double elev = (Math.PI / 2.0) * ring / 3.0; // 0 = equator, PI/2 = top
            double ringRadius = r * Math.cos(elev);
            double ringHeight = r * Math.sin(elev);
            List<Vec3> circle = new ArrayList<>();
            // This makes 25 points, and the last repeats the first so the ring closes.
            for (int i = 0; i <= 24; i++) {
                double a = Math.PI * 2 * i / 24.0;
                circle.add(center.m_82520_(Math.cos(a) * ringRadius, ringHeight + 0.05, Math.sin(a) * ringRadius));
            }
            BeamSpellKit.draw(level, params, circle, p);
        }
        // Longitude arcs slowly turning.
        for (int s = 0; s < 4; s++) {
            // The four arcs are 45 degrees apart and turn 0.01 radians per tick. They are redrawn
            // only every fourth tick.
            double a = tick * 0.01 + Math.PI * s / 4.0;
            List<Vec3> arc = new ArrayList<>();
            for (int i = 0; i <= 12; i++) {
                // Elevation runs from 0 to PI, so each arc rises from one side, passes over the
                // top and comes down on the opposite side.
                double elev = Math.PI * i / 12.0;
                arc.add(center.m_82520_(Math.cos(a) * r * Math.cos(elev),
                        r * Math.sin(elev) + 0.05, Math.sin(a) * r * Math.cos(elev)));
            }
            BeamSpellKit.draw(level, params, arc, p);
        }
    }
}
