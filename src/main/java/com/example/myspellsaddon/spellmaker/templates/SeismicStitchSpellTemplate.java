/*
 * Sends a line of eruptions from the caster toward an aimed ground point. cast computes a flat
 * course vector and a unit side vector once, then passes an index callback to BeamSpellKit.repeat.
 * For each index, the callback places a point along the course and pushes it alternately to either
 * side. It then snaps the point to the ground, spawns a chunk visual, smoke and sound, and damages
 * and launches enemies near it.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.SpellVisualProp;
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

/**
 * Seismic Stitch: from the caster's feet toward the aimed ground point, a zigzag of
 * eruptions walks forward one at a time, each throwing up a chunk visual and smoke and
 * damaging and launching enemies nearby.
 */
public class SeismicStitchSpellTemplate implements SpellMakerTemplate {
    @Override
    public String id() {
        return "seismic_stitch";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.GROUND_EFFECTS;
    }

    @Override
    public String displayName() {
        return "Seismic Stitch";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:cobbled_deepslate", "Chunk Visual"),
                ParamDef.particleParam("particle", "minecraft:campfire_cosy_smoke", "Eruption Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("range", 18f, "Range"),
                ParamDef.intParam("stitches", 9, "Eruptions"),
                ParamDef.floatParam("zigzag", 1.6f, "Zigzag Width"),
                ParamDef.intParam("intervalTicks", 2, "Ticks Between Eruptions"),
                ParamDef.floatParam("radius", 1.6f, "Eruption Radius"),
                ParamDef.floatParam("damage", 6f, "Damage"),
                ParamDef.floatParam("launch", 0.7f, "Launch")));
        out.addAll(SpellMakerUtil.dotParams(false));
        out.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:campfire_cosy_smoke"));
        out.addAll(SpellMakerUtil.spellOnlyParams());
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // The line starts at the caster's feet position.
        Vec3 from = caster.m_20182_();
        Vec3 aimed = DrawnSpellUtil.enemyGroundPoint(level, caster,
                Math.max(2f, values.getFloat("range", 18f)));
        // The course keeps only the horizontal distance and is not normalized, so scaling it by a
        // fraction gives that fraction of the full way.
        Vec3 course = new Vec3(aimed.f_82479_ - from.f_82479_, 0, aimed.f_82481_ - from.f_82481_);
        // If the aimed point is nearly straight below the caster (squared length under 1e-4), flat
        // forward is used instead, which keeps the side vector from being normalized from zero.
        if (course.m_82556_() < 1.0E-4) course = SpellFx.flatForward(caster);
        // The side vector is the course turned 90 degrees in the X–Z plane and normalized, so
        // zigzag is measured in blocks.
        Vec3 side = new Vec3(-course.f_82481_, 0, course.f_82479_).m_82541_();
        // The eruption count is clamped to 1..40, and the interval below is floored at 0.
        int stitches = Math.max(1, Math.min(40, values.getInt("stitches", 9)));
        double zag = values.getFloat("zigzag", 1.6f);
        ParticleOptions smoke = SpellFx.particle(values, "particle",
                "minecraft:campfire_cosy_smoke", ParticleTypes.f_123777_);
        final Vec3 finalCourse = course;
        BeamSpellKit.repeat(stitches, Math.max(0, values.getInt("intervalTicks", 2)), i -> {
            // Eruption i sits (i+1)/stitches along the course, so the last one reaches the aimed
            // point before its side offset. With 9 eruptions over 18 blocks they fall every 2
            // blocks, alternating 1.6 to one side and then the other.
            double along = (i + 1.0) / stitches;
            Vec3 point = from.m_82549_(finalCourse.m_82490_(along))
                    .m_82549_(side.m_82490_((i % 2 == 0 ? 1 : -1) * zag));
            // Snapping after the offset keeps each eruption on the terrain at its own sideways
            // position.
            point = SpellMakerUtil.groundSnap(level, caster, point);
            // The chunk visual lives 12 ticks and is handed to SpellFx.arc with its start at the
            // point and its end 1.2 above.
            SpellFx.arc(level, SpellVisualProp.spawn(level, point, values, "mainVisual",
                    "minecraft:cobbled_deepslate", 12), point, point.m_82520_(0, 1.2, 0), 6,
                    0, null, null);
            SpellParticles.send(level, smoke, point.f_82479_, point.f_82480_ + 0.2, point.f_82481_, 10, 0.4, 0.2, 0.4, 0.03);
            SpellParticles.send(level, ParticleTypes.f_123813_, point.f_82479_, point.f_82480_ + 0.3, point.f_82481_, 1, 0, 0, 0, 0);
            SpellMakerUtil.playSoundId(level, point, "minecraft:entity.generic.explode", 0.5f, 1.5f);
            // No hit record spans eruptions, so an enemy within the radius of several points is
            // damaged by each one; the radius is floored at 0.5.
            for (LivingEntity hit : DrawnSpellUtil.enemiesNear(level, caster, point,
                    Math.max(0.5f, values.getFloat("radius", 1.6f)))) {
                BeamSpellKit.hit(level, caster, values, hit,
                        values.getFloat("damage", 6f), "irons_spellbooks:nature");
                // Only the vertical velocity is replaced, and setting the flag makes it reach
                // clients.
                hit.m_20334_(hit.m_20184_().f_82479_,
                        values.getFloat("launch", 0.7f), hit.m_20184_().f_82481_);
                hit.f_19864_ = true;
            }
        });
    }
}
