/*
 * Runs a trick-shot spell that draws three bullseye rings around a ground point from
 * DrawnSpellUtil.enemyGroundPoint and slides a puck prop from just in front of the caster toward
 * that point. cast works out a launch velocity from the distance, friction and a random accuracy
 * error, then calls slide, which moves the puck one step, rebounds off blocks, follows the floor
 * within a step height, bumps each living entity once and reschedules itself a tick later.
 * Position and velocity live in one-element arrays so each scheduled step sees the previous step's
 * changes. When the puck stops or the step cap runs out, settle scores the landing by ring and
 * sets off a blast scaled to that tier.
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

public class ShufflePuckSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "shuffle_puck"; }
    @Override public TemplateCategory category() { return TemplateCategory.TRICK_SHOT; }
    @Override public String displayName() { return "Shuffle Puck"; }

    @Override
    public List<ParamDef> params() {
        // The fixed entries go into a mutable ArrayList because List.of is immutable and the
        // shared beam, damage-over-time, particle-slot and spell-only params are appended after
        // them.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:heavy_weighted_pressure_plate", "Puck Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Slide Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 16f, "Range"),
                ParamDef.floatParam("ringSize", 1.5f, "Bullseye Radius"),
                ParamDef.floatParam("friction", 0.9f, "Friction (0.8-0.97)"),
                ParamDef.floatParam("accuracy", 0.85f, "Accuracy (0-1)"),
                ParamDef.floatParam("bumpDamage", 4f, "Bump Damage"),
                ParamDef.floatParam("blastDamage", 14f, "Bullseye Blast Damage"),
                ParamDef.floatParam("blastRadius", 4.5f, "Bullseye Blast Radius")));
        p.addAll(BeamSpellKit.beams("Smooth Beam", "#FF5050", 30, 0.06f));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound spell override takes the cast, none of the puck logic runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        float range = Math.max(3f, values.getFloat("range", 16f));
        Vec3 center = DrawnSpellUtil.enemyGroundPoint(level, caster, range).m_82520_(0, 0.1, 0);
        // Rings are drawn at ring, 2 * ring and 3 * ring; the default 1.5 gives radii 1.5, 3.0 and
        // 4.5, which are the same bands settle scores against.
        double ring = Math.max(0.5f, values.getFloat("ringSize", 1.5f));
        ParticleOptions part = SpellFx.particle(values, "particle", "minecraft:crit", ParticleTypes.f_123797_);
        for (int r = 1; r <= 3; r++) { // bullseye rings
            List<Vec3> circle = new ArrayList<>();
            // i runs from 0 to 32 inclusive, so 33 points are drawn and the last one repeats angle
            // 0, closing the circle.
            for (int i = 0; i <= 32; i++) {
                double a = Math.PI * 2 * i / 32;
                circle.add(center.m_82520_(Math.cos(a) * ring * r, 0, Math.sin(a) * ring * r));
            }
            BeamSpellKit.draw(level, values, circle, part);
        }
        Vec3 start = SpellMakerUtil.groundSnap(level, caster, caster.m_20182_().m_82549_(SpellFx.flatForward(caster))).m_82520_(0, 0.15, 0);
        // Clamped to 0.8..0.97. At 0.97 with a 16 block throw the launch speed is 16 * 0.03 =
        // 0.48, and shrinking by 0.97 per step reaches the 0.03 stop speed after about 91 steps,
        // well inside slide's 180 step cap.
        double friction = Math.max(0.8, Math.min(0.97, values.getFloat("friction", 0.9f)));
        // initial speed chosen so the summed slide (v / (1 - friction)) lands the puck on the bullseye
        Vec3 toTarget = new Vec3(center.f_82479_ - start.f_82479_, 0, center.f_82481_ - start.f_82481_);
        double dist = toTarget.m_82553_();
        // err is 1 minus the accuracy clamped to 0..1, so the default 0.85 gives 0.15, and
        // accuracy 1 gives err 0, making powerJitter exactly 1 and angErr 0 for a perfect shot.
        double err = 1.0 - Math.max(0, Math.min(1, values.getFloat("accuracy", 0.85f)));
        double powerJitter = 1.0 + (level.f_46441_.m_188500_() - 0.5) * err * 0.8;
        double angErr = (level.f_46441_.m_188500_() - 0.5) * err * 0.5;
        // When toTarget is degenerate (below the 1.0e-4 check), the caster's flat forward
        // direction is used, so the puck still has a heading when it starts on the bullseye.
        Vec3 dir = toTarget.m_82556_() < 1.0e-4 ? SpellFx.flatForward(caster) : toTarget.m_82541_();
        double ca = Math.cos(angErr), sa = Math.sin(angErr);
        // Rotates dir about the vertical axis by angErr radians with the usual 2D rotation of its
        // two horizontal components.
        Vec3 adir = new Vec3(dir.f_82479_ * ca - dir.f_82481_ * sa, 0, dir.f_82479_ * sa + dir.f_82481_ * ca);
        // With dist 10, friction 0.9 and no jitter, the first step is 1.0 and the steps 1.0, 0.9,
        // 0.81 and so on sum to 1 / (1 - 0.9) = 10. Stopping below speed 0.03 drops the last
        // roughly 0.3 of that, and each bump drops more.
        double[] vx = {adir.f_82479_ * dist * (1 - friction) * powerJitter};
        double[] vz = {adir.f_82481_ * dist * (1 - friction) * powerJitter};
        Vec3[] pos = {start};
        SpellVisualProp puck = SpellVisualProp.spawn(level, start, values, "mainVisual", "minecraft:heavy_weighted_pressure_plate", 200);
        SpellMakerUtil.playSoundId(level, start, "minecraft:block.stone.hit", 1.2f, 0.6f);
        // Starts at step 0 with an empty set of bumped entity UUIDs.
        slide(level, caster, values, puck, pos, vx, vz, friction, center, ring, part, new HashSet<>(), 0);
    }

    /**
     * Performs one tick of motion and either settles or schedules the next tick; every call shares
     * the same pos, vx, vz and bumped objects.
     */
    private static void slide(ServerLevel level, LivingEntity caster, ParamValues values, SpellVisualProp puck,
                              Vec3[] pos, double[] vx, double[] vz, double friction, Vec3 center, double ring,
                              ParticleOptions part, Set<UUID> bumped, int step) {
        if (!puck.m_6084_()) return; // interrupted
        double speed = Math.sqrt(vx[0] * vx[0] + vz[0] * vz[0]);
        // Steps 0 through 180 move the puck, so there are at most 181 moves before step 181
        // settles it.
        if (speed < 0.03 || step > 180) { // came to rest (or timed out) -> bullseye check
            puck.m_146870_();
            settle(level, caster, values, pos[0], center, ring, part);
            return;
        }
        Vec3 p = pos[0];
        Vec3 next = p.m_82520_(vx[0], 0, vz[0]);
        // The code treats getting back the very same next object (a reference comparison) as a
        // clear path; any other returned vector counts as blocked.
        Vec3 blocked = BeamSpellKit.clip(level, caster, p, next);
        if (blocked != next) { // rebound off the wall: flip x, else flip z, else flip both and stay put
            Vec3 bx = p.m_82520_(-vx[0], 0, vz[0]);
            if (BeamSpellKit.clip(level, caster, p, bx) == bx) { vx[0] = -vx[0]; next = bx; }
            else {
                vz[0] = -vz[0]; next = p.m_82520_(vx[0], 0, vz[0]);
                if (BeamSpellKit.clip(level, caster, p, next) != next) { vx[0] = -vx[0]; next = p; }
            }
            SpellMakerUtil.playSoundId(level, p, "minecraft:block.stone.hit", 1.0f, 1.4f);
        }
        // ledge following: only snap when the floor is within a step height (no mid-air free fall off edges)
        Vec3 ground = SpellMakerUtil.groundSnap(level, caster, next);
        // The 0.15 lift matches the offset given to the start position, so the puck rides at the
        // same height above the floor throughout.
        if (Math.abs(ground.f_82480_ - next.f_82480_) < 1.2) next = new Vec3(next.f_82479_, ground.f_82480_ + 0.15, next.f_82481_);
        // pos takes the new position while p keeps the old one, so the bump check below sweeps the
        // segment covered this tick.
        pos[0] = next;
        puck.place(next, new Vec3(vx[0], 0, vz[0]));
        SpellParticles.send(level, part, next.f_82479_, next.f_82480_, next.f_82481_, 1, 0.05, 0, 0.05, 0);
        // bump anything the puck slides over: shove aside + sting
        for (LivingEntity e : SpellFx.line(level, caster, p, next.m_82520_(0, 0.01, 0), 0.9)) {
            // add returns false for a UUID already in the set, so each entity is damaged, shoved
            // and slows the puck at most once per slide.
            if (bumped.add(e.m_20148_())) {
                BeamSpellKit.hit(level, caster, values, e, values.getFloat("bumpDamage", 4f),
                        "irons_spellbooks:evocation");
                // (-vz, 0, vx) is at right angles to the puck's horizontal velocity, so the shove
                // goes sideways, with left or right picked by the random boolean.
                Vec3 shove = new Vec3(-vz[0], 0, vx[0]).m_82541_()
                        .m_82490_(level.f_46441_.m_188499_() ? 0.8 : -0.8);
                e.m_20334_(shove.f_82479_, 0.3, shove.f_82481_);
                e.f_19864_ = true; // push the player/mob
                // Each bump cuts speed by 20% on top of friction, so a puck that hits anyone tends
                // to stop short of the bullseye.
                vx[0] *= 0.8;
                vz[0] *= 0.8; // friction hit from the bump
                SpellMakerUtil.playSoundId(level, next, "minecraft:entity.player.attack.knockback", 0.8f, 1.3f);
            }
        }
        // Friction is applied after the move, so the first move covers the full launch speed; that
        // ordering is what makes the total slide v / (1 - friction).
        vx[0] *= friction;
        vz[0] *= friction;
        DelayedTaskScheduler.schedule(() -> slide(level, caster, values, puck, pos, vx, vz, friction,
                center, ring, part, bumped, step + 1), 1);
    }

    private static void settle(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 landing,
                               Vec3 center, double ring, ParticleOptions part) {
        // Only horizontal offset counts, so landing on a ledge above or below the rings scores as
        // if level.
        double off = Math.hypot(landing.f_82479_ - center.f_82479_, landing.f_82481_ - center.f_82481_);
        // With ring 1.5, an offset of 2.0 is past 1.5 but within 3.0, giving tier 2; anything
        // beyond 4.5 is tier 0.
        int tier = off <= ring ? 3 : off <= ring * 2 ? 2 : off <= ring * 3 ? 1 : 0;
        if (tier == 0) {
            SpellParticles.send(level, ParticleTypes.f_123762_, landing.f_82479_, landing.f_82480_, landing.f_82481_,
                    8, 0.2, 0.1, 0.2, 0.02);
            SpellMakerUtil.playSoundId(level, landing, "minecraft:block.fire.extinguish", 0.8f, 1.0f);
            return;
        }
        // t is 1, 2/3 or 1/3 for tiers 3, 2 and 1.
        double t = tier / 3.0;
        // The default 14 becomes about 14, 9.33 and 4.67 damage.
        float dmg = (float) (values.getFloat("blastDamage", 14f) * t);
        // The radius is floored at 1 and scaled by 0.4 + 0.6t; the default 4.5 gives 4.5, 3.6 and
        // 2.7.
        double blast = Math.max(1, values.getFloat("blastRadius", 4.5f)) * (0.4 + 0.6 * t);
        // The last argument, 0.5 + 0.6t, is 1.1, 0.9 or 0.7 by tier.
        SpellFx.explode(level, caster, values, landing, blast, dmg,
                values.getString("school", "irons_spellbooks:evocation"), 0.5 + t * 0.6);
        SpellParticles.send(level, part, landing.f_82479_, landing.f_82480_ + 0.3, landing.f_82481_,
                10 * tier, blast * 0.3, 0.3, blast * 0.3, 0.2);
        // Pitch 0.6 + 0.3 * tier gives 1.5, 1.2 and 0.9; tier 3 also uses its own sound.
        SpellMakerUtil.playSoundId(level, landing,
                tier == 3 ? "minecraft:entity.player.levelup" : "minecraft:block.note_block.pling", 1.0f, 0.6f + tier * 0.3f);
    }
}
