/*
 * Marks the enemy under the caster's aim and ruptures it after a fuse. cast deals mark damage at
 * once, spawns a visual above the target and schedules one task per fuse tick to bob and spin that
 * visual and send growing bursts of sparks. A final task at the fuse's end removes the visual,
 * deals rupture damage if the target still lives, and fires evenly spaced rays from the burst
 * point. A UUID set seeded with the marked enemy keeps it out of the rays and lets each other
 * entity take ray damage at most once.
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
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Rupture Star: mark the aimed enemy with a spinning visual. When the fuse ends the mark
 * ruptures, damaging the marked enemy and firing a star of rays that hit others. With no
 * target, only a puff of sparks answers.
 */
public class RuptureStarSpellTemplate implements SpellMakerTemplate {
    @Override
    public String id() {
        return "rupture_star";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.ATTACK;
    }

    @Override
    public String displayName() {
        return "Rupture Star";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:nether_star", "Mark Visual"),
                ParamDef.particleParam("particle", "minecraft:electric_spark", "Rupture Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:lightning", "School"),
                ParamDef.floatParam("range", 24f, "Range"),
                ParamDef.intParam("fuseTicks", 30, "Fuse (ticks)"),
                ParamDef.floatParam("markDamage", 2f, "Damage When Marked"),
                ParamDef.floatParam("ruptureDamage", 14f, "Rupture Damage to the Marked Enemy"),
                ParamDef.intParam("rays", 6, "Rays"),
                ParamDef.floatParam("rayLength", 7f, "Ray Length"),
                ParamDef.floatParam("rayDamage", 7f, "Ray Damage to Others")));
        // Beam styling defaults, with beamBranches overridden to 1.
        out.addAll(BeamSpellKit.beams("Lightning", "#9FD7FF", 6, 0.12f,
                Map.of("beamBranches", "1")));
        out.addAll(SpellMakerUtil.dotParams(false));
        out.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:electric_spark"));
        out.addAll(SpellMakerUtil.spellOnlyParams());
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Range is floored at 2 blocks; a null result means no enemy was aimed at.
        LivingEntity target = DrawnSpellUtil.aimedEnemy(level, caster,
                Math.max(2f, values.getFloat("range", 24f)));
        ParticleOptions sparks = SpellFx.particle(values, "particle",
                "minecraft:electric_spark", ParticleTypes.f_175830_);
        Vec3 origin = SpellMakerUtil.castOrigin(caster);
        // With no target, the cast only shows a small puff and a hiss at the cast origin and
        // schedules nothing.
        if (target == null) {
            SpellParticles.send(level, sparks, origin.f_82479_, origin.f_82480_, origin.f_82481_, 6, 0.2, 0.2, 0.2, 0.05);
            SpellMakerUtil.playSoundId(level, origin, "minecraft:block.fire.extinguish", 0.5f, 1.8f);
            return;
        }
        BeamSpellKit.hit(level, caster, values, target,
                values.getFloat("markDamage", 2f), "irons_spellbooks:lightning");
        // The fuse is at least one tick; the visual lives two ticks past it, so it outlasts every
        // bobbing task.
        int fuse = Math.max(1, values.getInt("fuseTicks", 30));
        SpellVisualProp visual = SpellVisualProp.spawn(level,
                target.m_20182_().m_82520_(0, target.m_20206_() + 0.6, 0),
                values, "mainVisual", "minecraft:nether_star", fuse + 2);
        SpellMakerUtil.playSoundId(level, target.m_20182_(), "minecraft:block.respawn_anchor.charge", 1f, 1.2f);
        // The visual bobs over the mark while it spins, from the fuse's first tick.
        for (int t = 0; t < fuse; t++) {
            final int f = t;
            DelayedTaskScheduler.schedule(() -> {
                // While the target is dead the bobbing ticks do nothing, leaving the visual where
                // it last was.
                if (!target.m_6084_()) return;
                // The height bobs 0.15 around a point 0.6 above the head, and the facing turns 0.3
                // radians per tick.
                Vec3 pos = target.m_20182_().m_82520_(0,
                        target.m_20206_() + 0.6 + Math.sin(f * 0.4) * 0.15, 0);
                visual.place(pos, new Vec3(Math.cos(f * 0.3), 0, Math.sin(f * 0.3)));
                // Every fifth tick the sparks grow and the chime rises: tick 0 sends 2 particles
                // at pitch 0.8, and tick 25 sends 7 at pitch 1.55.
                if (f % 5 == 0) {
                    SpellParticles.send(level, sparks, target.m_20185_(),
                            target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                            2 + f / 5, 0.3, 0.4, 0.3, 0.05);
                    SpellMakerUtil.playSoundId(level, pos, "minecraft:block.note_block.chime",
                            0.6f, 0.8f + f * 0.03f);
                }
            }, f);
        }
        // Runs at tick fuse, one tick after the last bobbing task at fuse - 1.
        DelayedTaskScheduler.schedule(() -> {
            visual.m_146870_();
            // Rays start at the target's mid-height, or at the visual's last position if the
            // target died during the fuse.
            Vec3 burst = target.m_6084_()
                    ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                    : visual.m_20182_();
            if (target.m_6084_()) {
                BeamSpellKit.hit(level, caster, values, target,
                        values.getFloat("ruptureDamage", 14f), "irons_spellbooks:lightning");
            }
            // The ray count is clamped to 1..16 and the length is floored at 1.
            int rays = Math.max(1, Math.min(16, values.getInt("rays", 6)));
            double length = Math.max(1, values.getFloat("rayLength", 7f));
            // A random turn of up to half a circle rotates the whole star. Rays then sit 2π/rays
            // apart, 60 degrees for the default 6, and alternate slightly up and down by index.
            double spin = level.f_46441_.m_188500_() * Math.PI;
            Set<UUID> rayHit = new HashSet<>();
            // Pre-seeding the marked enemy means it takes rupture damage only, never ray damage.
            rayHit.add(target.m_20148_());
            for (int i = 0; i < rays; i++) {
                double angle = spin + Math.PI * 2 * i / rays;
                // The ray end comes from BeamSpellKit.clip between the burst and the full-length
                // point; both the drawn sparks and the hit test use that end.
                Vec3 end = BeamSpellKit.clip(level, caster, burst,
                        burst.m_82520_(Math.cos(angle) * length, i % 2 == 0 ? 0.3 : -0.2,
                                Math.sin(angle) * length));
                BeamSpellKit.draw(level, values, List.of(burst, end), sparks);
                for (LivingEntity hit : SpellFx.line(level, caster, burst, end, 1.0)) {
                    if (rayHit.add(hit.m_20148_())) {
                        BeamSpellKit.hit(level, caster, values, hit,
                                values.getFloat("rayDamage", 7f), "irons_spellbooks:lightning");
                    }
                }
            }
            SpellParticles.send(level, sparks, burst.f_82479_, burst.f_82480_, burst.f_82481_, 30, 0.5, 0.5, 0.5, 0.2);
            SpellMakerUtil.playSoundId(level, burst, "minecraft:entity.lightning_bolt.thunder", 0.8f, 1.6f);
        }, fuse);
    }
}
