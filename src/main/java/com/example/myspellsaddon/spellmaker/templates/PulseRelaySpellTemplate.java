/*
 * Places a ring of node props around a ground point chosen by DrawnSpellUtil. It then links the
 * nodes with particle beams that damage creatures crossing them. All frames are scheduled at cast
 * time, one task per tick offset from 0 to duration − 1. Every task shares the fixed nodes list
 * and connection step, so the layout never changes once cast has returned. Each frame draws every
 * link; damage lands only on every zapInterval-th frame, and a beacon sound plays every 20th.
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

/** Nodes placed in a ring around a ground point, linked by beams in a ring or star that zap anything crossing them. */
public class PulseRelaySpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "pulse_relay"; }
    @Override public TemplateCategory category() { return TemplateCategory.LASER; }
    @Override public String displayName() { return "Pulse Relay"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:lightning_rod", "Node Visual"),
                ParamDef.particleParam("particle", "minecraft:electric_spark", "Link Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:lightning", "School"),
                ParamDef.floatParam("range", 20f, "Range"),
                ParamDef.intParam("nodes", 5, "Nodes"),
                ParamDef.floatParam("radius", 4f, "Ring Radius"),
                ParamDef.boolParam("star", false, "Link as a Star (crosses the middle)"),
                ParamDef.intParam("durationTicks", 100, "Duration (ticks)"),
                ParamDef.intParam("zapIntervalTicks", 5, "Ticks Between Zaps"),
                ParamDef.floatParam("damage", 3f, "Zap Damage")));
        p.addAll(BeamSpellKit.beams("Pulse Stream", "#3D8BFF", 3, 0.1f));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:electric_spark"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        Vec3 center = DrawnSpellUtil.enemyGroundPoint(level, caster, Math.max(2,
                params.getFloat("range", 20f)));
        // The node count is clamped to 3–12, and the radius, duration and zap interval all get
        // lower bounds.
        int nodeCount = Math.max(3, Math.min(12, params.getInt("nodes", 5)));
        double radius = Math.max(1, params.getFloat("radius", 4f));
        int duration = Math.max(5, params.getInt("durationTicks", 100));
        int zapInterval = Math.max(1, params.getInt("zapIntervalTicks", 5));
        // A star (step 2) needs at least 5 nodes; otherwise it falls back to the ring (step 1).
        // With 5 nodes, step 2 links 0→2→4→1→3→0, a pentagram. With 6 nodes it forms two separate
        // triangles.
        int connectionStep = params.getBoolean("star", false) && nodeCount >= 5 ? 2 : 1;
        ParticleOptions particle = SpellFx.particle(params, "particle",
                "minecraft:electric_spark", ParticleTypes.f_175830_);
        List<Vec3> nodes = new ArrayList<>();

        for (int i = 0; i < nodeCount; i++) {
            double angle = Math.PI * 2.0 * i / nodeCount;
            // Each ring point is snapped to the ground and then raised 1 block, so the beams run
            // at about body height.
            Vec3 node = SpellMakerUtil.groundSnap(level, caster, center.m_82520_(
                    Math.cos(angle) * radius, 0, Math.sin(angle) * radius)).m_82520_(0, 1.0, 0);
            nodes.add(node);
            // Each node prop lasts for the spell's duration, so the visuals end with the last
            // scheduled frame.
            SpellVisualProp.spawn(level, node, params, "mainVisual", "minecraft:lightning_rod",
                    duration).place(node, new Vec3(0, 1, 0));
        }
        SpellMakerUtil.playSoundId(level, center, "minecraft:block.respawn_anchor.charge", 1f, 1.4f);

        for (int elapsed = 0; elapsed < duration; elapsed++) {
            // The loop counter is copied because the lambda must capture an effectively final
            // value. Each task's delay equals its frame number.
            int frame = elapsed;
            DelayedTaskScheduler.schedule(() -> {
                for (int i = 0; i < nodeCount; i++) {
                    Vec3 start = nodes.get(i);
                    // The modulo wraps the last links back to the start of the ring.
                    Vec3 end = nodes.get((i + connectionStep) % nodeCount);
                    BeamSpellKit.draw(level, params, List.of(start, end), particle);
                    // With the defaults of 100 ticks and interval 5, zaps happen on 20 frames. A
                    // target crossing two links in the same frame is hit once for each link.
                    if (frame % zapInterval == 0) {
                        for (LivingEntity target : SpellFx.line(level, caster, start, end, 0.9)) {
                            BeamSpellKit.hit(level, caster, params, target,
                                    params.getFloat("damage", 3f), "irons_spellbooks:lightning");
                            SpellParticles.send(level, particle, target.m_20185_(), target.m_20186_() + 1.0,
                                    target.m_20189_(), 6, 0.3, 0.4, 0.3, 0.1);
                        }
                    }
                }
                if (frame % 20 == 0) SpellMakerUtil.playSoundId(level, center,
                        "minecraft:block.beacon.ambient", 0.7f, 1.8f);
            }, frame);
        }
    }
}
