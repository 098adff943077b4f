/*
 * Places a square grid of hanging chime props in front of the caster and runs them as a
 * self-rescheduling tick task until the spell's duration ends. Each tick sways every chime,
 * redraws its beam every fourth tick, and rings a chime when an enemy stands under it. A ring
 * plays a sound, draws a particle circle and damages enemies in range. It then schedules each
 * adjacent chime to ring after a delay. A per-chime last-ring tick array is shared by the tick
 * task and every cascaded ring, and the cooldown check against it bounds the chain reaction.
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
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class WindChimesSpellTemplate implements SpellMakerTemplate
{
    @Override
    public String id()
    {
        return "wind_chimes";
    }

    @Override
    public TemplateCategory category()
    {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName()
    {
        return "Wind Chimes";
    }

    @Override
    public List<ParamDef> params()
    {
        // Wrapped in an ArrayList because List.of is immutable and the beam, damage-over-time,
        // particle-slot and spell-only parameter groups are appended below.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:amethyst_shard", "Chime Visual"),
                ParamDef.particleParam("particle", "minecraft:note", "Ring Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 20f, "Range"),
                ParamDef.intParam("gridSize", 3, "Grid Size (chimes per side)"),
                ParamDef.floatParam("spacing", 3f, "Spacing"),
                ParamDef.intParam("durationTicks", 200, "Duration (ticks)"),
                ParamDef.intParam("cascadeTicks", 4, "Ticks Before Neighbors Ring"),
                ParamDef.intParam("cooldownTicks", 30, "Ticks Before a Chime Can Ring Again"),
                ParamDef.floatParam("ringRadius", 2.5f, "Ring Radius"),
                ParamDef.floatParam("damage", 5f, "Ring Damage")
        ));
        params.addAll(BeamSpellKit.beams("Smooth Beam", "#B9A6FF", 3, 0.03f, Map.of("beamGlow", "4.0")));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:note"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params)
    {
        // When a bound-spell override handles the cast, no grid is built and nothing is scheduled.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        Vec3 origin = DrawnSpellUtil.enemyGroundPoint(level, caster, Math.max(2f, params.getFloat("range", 20f)));
        // Grid size is clamped to 1..6, so a cast places between 1 and 36 chimes (9 with the
        // default of 3).
        int size = Math.max(1, Math.min(6, params.getInt("gridSize", 3)));
        double spacing = Math.max(1.0f, params.getFloat("spacing", 3f));
        // At least 20 ticks; props get duration + 2 ticks of life, so the removal task at the end
        // of the duration runs before they would expire.
        int duration = Math.max(20, params.getInt("durationTicks", 200));
        Vec3 forward = SpellFx.flatForward(caster);
        // Swaps two of forward's components and negates one, with zero in the middle slot; this
        // vector is the column axis of the grid while forward is the row axis.
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        ParticleOptions particle = SpellFx.particle(params, "particle", "minecraft:note", ParticleTypes.f_123758_);
        List<Vec3> chimePositions = new ArrayList<>();
        List<Vec3> beamEmitters = new ArrayList<>();
        List<SpellVisualProp> chimes = new ArrayList<>();
        for (int row = 0; row < size; row++)
        {
            for (int col = 0; col < size; col++)
            {
                // Subtracting (size - 1) / 2.0 centres the grid on origin: with size 3 and spacing
                // 3, rows and columns sit at offsets -3, 0 and 3.
                Vec3 center = origin.m_82549_(forward.m_82490_((row - (size - 1) / 2.0) * spacing))
                        .m_82549_(side.m_82490_((col - (size - 1) / 2.0) * spacing));
                Vec3 chimePoint = SpellMakerUtil.groundSnap(level, caster, center).m_82520_(0, 2.4, 0);
                chimePositions.add(chimePoint);
                // Each beam starts 3 blocks above its chime's rest point and ends at the swayed
                // chime, so beams hang straight down onto the props.
                beamEmitters.add(chimePoint.m_82520_(0, 3.0, 0));
                SpellVisualProp chime = SpellVisualProp.spawn(level, chimePoint, params, "mainVisual", "minecraft:amethyst_shard", duration + 2);
                chime.place(chimePoint, new Vec3(0, -1, 0));
                chimes.add(chime);
            }
        }
        // Indexed the same as chimePositions and chimes; shared by the tick task and every ring
        // call.
        int[] lastRingTick = new int[chimePositions.size()];
        // -1000 lets every chime ring on its first trigger: at tick 0, 0 - (-1000) = 1000 passes
        // any cooldown up to 1000.
        Arrays.fill(lastRingTick, -1000);
        int cooldown = Math.max(1, params.getInt("cooldownTicks", 30));
        int cascadeTicks = Math.max(1, params.getInt("cascadeTicks", 4));
        SpellMakerUtil.playSoundId(level, origin, "minecraft:block.amethyst_block.place", 1.2f, 1.2f);
        // One-element arrays give the lambdas mutable state; currentTick lets cascaded rings read
        // the tick at which they actually run.
        int[] currentTick = new int[] { 0 };
        int[] nextTick = new int[] { 0 };
        // The array holder lets the lambda reschedule itself, since a lambda cannot name its own
        // variable.
        Runnable[] chimeTick = new Runnable[1];
        chimeTick[0] = () -> {
            final int t = nextTick[0]++;
            currentTick[0] = t;
            for (int index = 0; index < chimePositions.size(); index++)
            {
                Vec3 chimePoint = chimePositions.get(index);
                // Each chime moves up to 0.15 blocks on a sine/cosine path; adding index to the
                // phase keeps neighbouring chimes out of step.
                Vec3 sway = chimePoint.m_82520_(Math.sin(t * 0.1 + index) * 0.15, 0, Math.cos(t * 0.13 + index) * 0.15);
                chimes.get(index).place(sway, new Vec3(0, -1, 0));
                // Beams are redrawn only on ticks 0, 4, 8 and so on.
                if (t % 4 == 0) BeamSpellKit.draw(level, params, List.of(beamEmitters.get(index), sway), particle);
                // The trigger zone is a 1.3-block radius around a point 1.4 below the chime; the
                // break means one ring attempt per chime per tick however many enemies are inside.
                for (LivingEntity triggered : DrawnSpellUtil.enemiesNear(level, caster, chimePoint.m_82520_(0, -1.4, 0), 1.3))
                {
                    ring(level, caster, params, particle, chimePositions, lastRingTick, index, t, cooldown, cascadeTicks, spacing, currentTick);
                    break;
                }
            }
            // Rescheduled while t + 1 < duration, so with 200 ticks the task runs for t = 0..199,
            // 200 times in total.
            if (t + 1 < duration) DelayedTaskScheduler.schedule(chimeTick[0], 1);
        };
        DelayedTaskScheduler.schedule(chimeTick[0], 0);
        DelayedTaskScheduler.schedule(() -> chimes.forEach(Entity::m_146870_), duration);
    }

    private void ring(ServerLevel level, LivingEntity caster, ParamValues params, ParticleOptions particle,
                      List<Vec3> chimePositions, int[] lastRingTick, int index, int tick, int cooldown,
                      int cascadeTicks, double spacing, int[] currentTick)
    {
        // With a 30-tick cooldown, a chime that rang at tick 10 ignores triggers and cascades
        // until tick 40.
        if (tick - lastRingTick[index] < cooldown) return;
        lastRingTick[index] = tick;
        Vec3 chimePoint = chimePositions.get(index);
        double radius = Math.max(0.5f, params.getFloat("ringRadius", 2.5f));
        // Pitch steps through five values by index: chime 7 gives 0.6 + (7 % 5) * 0.2 = 1.0.
        SpellMakerUtil.playSoundId(level, chimePoint, "minecraft:block.amethyst_block.chime", 1.6f, 0.6f + (index % 5) * 0.2f);
        // Sixteen particles 22.5 degrees apart form a ring at the given radius, 1.2 below the
        // chime point.
        for (int ray = 0; ray < 16; ray++)
        {
            double angle = Math.PI * 2.0 * ray / 16.0;
            SpellParticles.send(level, particle, chimePoint.f_82479_ + Math.cos(angle) * radius, chimePoint.f_82480_ - 1.2,
                    chimePoint.f_82481_ + Math.sin(angle) * radius, 1, 0, 0, 0, 0.5);
        }
        // Damage uses the ring radius around the same point as the trigger zone, so a wide radius
        // hits enemies who did not trigger the chime.
        for (LivingEntity victim : DrawnSpellUtil.enemiesNear(level, caster, chimePoint.m_82520_(0, -1.4, 0), radius))
        {
            BeamSpellKit.hit(level, caster, params, victim, params.getFloat("damage", 5f), "irons_spellbooks:evocation");
        }
        // Adjacent chimes ring after a delay; the cooldown stops the cascade from looping.
        for (int other = 0; other < chimePositions.size(); other++)
        {
            if (other == index) continue;
            Vec3 otherPoint = chimePositions.get(other);
            // Only the horizontal distance counts; orthogonal neighbours sit exactly one spacing
            // away and pass, while diagonals at about 1.41 times spacing do not.
            if (Math.hypot(otherPoint.f_82479_ - chimePoint.f_82479_, otherPoint.f_82481_ - chimePoint.f_82481_) <= spacing * 1.05)
            {
                final int next = other;
                // The cascaded ring reads currentTick when it runs, not the tick it was scheduled
                // on: if A rings at tick 10 and B rings from it at 14, B's call back to A lands
                // near 18, and 18 - 10 = 8 is under a 30-tick cooldown.
                DelayedTaskScheduler.schedule(() -> ring(level, caster, params, particle, chimePositions, lastRingTick, next, currentTick[0], cooldown, cascadeTicks, spacing, currentTick), cascadeTicks);
            }
        }
    }
}
