/*
 * Builds a spinning dome of shard visuals around the caster, driven entirely by per-tick tasks
 * scheduled at cast time. cast places the shards on a Fibonacci sphere, and each tick's task spins
 * them about the vertical axis around the caster. Each task also uses ShieldKit to destroy hostile
 * projectiles at the surface, spending the nearest shard for each, and damages and shoves nearby
 * enemies. The tasks share the shard and offset lists, a hit-time map and one-element flag arrays,
 * and once the flag is set every later task does nothing. The dome ends through shatter when the
 * caster dies or time runs out, or through fire when the caster newly crouches, which sends each
 * live shard at the aimed enemy or look point.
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

/**
 * SHARD DOME — a defensive shape: a rotating dome of crystal shards that
 * physically block incoming projectiles, injure melee attackers, and can be
 * fired one at a time at a target.
 */
public class ShardDomeSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "shard_dome"; }
    @Override public TemplateCategory category() { return TemplateCategory.DEFENSE; }
    @Override public String displayName() { return "Shard Dome"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:light_blue_stained_glass", "Shard Visual"),
                ParamDef.particleParam("particle", "minecraft:glow", "Shard Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.intParam("shards", 14, "Shards (each blocks one projectile)"),
                ParamDef.floatParam("radius", 2.6f, "Dome Radius"),
                ParamDef.intParam("durationTicks", 240, "Duration (ticks)"),
                ParamDef.floatParam("spin", 0.05f, "Spin Speed"),
                ParamDef.floatParam("contactDamage", 3.0f, "Contact Damage"),
                ParamDef.floatParam("shove", 0.8f, "Shove Strength"),
                ParamDef.floatParam("shardDamage", 6.0f, "Fired Shard Damage (crouch)"),
                ParamDef.floatParam("range", 24.0f, "Fire Range")));
        // Shared parameter groups are appended after the template's own entries.
        p.addAll(BeamSpellKit.beams("Particles", "#8FE8FF", 4, 0.04f));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:glow"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        // When the bound-spell override handles the cast, no dome is built.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        // Clamped to 3..40, so 50 becomes 40 and 2 becomes 3.
        int count = Math.max(3, Math.min(40, params.getInt("shards", 14)));
        int durationTicks = Math.max(20, params.getInt("durationTicks", 240));
        // The radius is never below 1.2, and the duration above is at least 20 ticks.
        double radius = Math.max(1.2f, params.getFloat("radius", 2.6f));
        float spin = params.getFloat("spin", 0.05f);
        ParticleOptions trail = SpellFx.particle(params, "particle", "minecraft:glow", ParticleTypes.f_175827_);

        List<SpellVisualProp> shards = new ArrayList<>();
        List<Vec3> offsets = new ArrayList<>(); // unit-sphere directions, fixed
        for (int i = 0; i < count; i++) {
            // Fibonacci sphere for even distribution.
            double y = 1.0 - 2.0 * (i + 0.5) / count;
            double ring = Math.sqrt(1.0 - y * y);
            double theta = i * Math.PI * (3.0 - Math.sqrt(5.0));
            offsets.add(new Vec3(Math.cos(theta) * ring, y, Math.sin(theta) * ring));
            // Every shard starts at the caster's position; the first tick's task moves it onto the
            // dome surface.
            shards.add(SpellVisualProp.spawn(level, caster.m_20182_(), params, "mainVisual", "minecraft:light_blue_stained_glass", durationTicks + 40));
        }
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:block.amethyst_block.resonate", 1.2f, 1.2f);

        // Maps each enemy's UUID to the tick it was last hit, for the contact cooldown below.
        Map<UUID, Integer> lastHit = new HashMap<>();
        // These are one-element arrays so the lambdas can change them. fired stops all remaining
        // tasks, and crouched starts at the cast-time state, so a crouch already held during the
        // cast does not fire.
        boolean[] fired = {false};
        boolean[] crouched = {caster.m_6144_()};

        // One task is queued per tick, from 0 through durationTicks inclusive (241 tasks for 240).
        // Each task reads the caster's live state when it runs.
        for (int tick = 0; tick <= durationTicks; tick++) {
            final int t = tick;
            com.example.myspellsaddon.entity.ai.DelayedTaskScheduler.schedule(() -> {
                if (fired[0]) return;
                // Recomputed each tick at 0.55 of the caster's height, so the dome follows the
                // caster.
                Vec3 center = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.55, 0);
                boolean crouch = caster.m_6144_();
                // The final tick or a dead caster shatters whatever shards remain.
                if (!caster.m_6084_() || t == durationTicks) {
                    // Expire / fizzle.
                    fired[0] = true;
                    shatter(level, shards, trail);
                    return;
                }
                // Only a change from not crouching to crouching fires the dome, and ticks 0 to 6
                // ignore crouching.
                if (crouch && !crouched[0] && t > 6) {
                    fired[0] = true;
                    fire(level, caster, params, shards, trail);
                    return;
                }
                crouched[0] = crouch;

                // Spin the dome and move shards to their spinning positions.
                double angle = t * spin;
                List<Vec3> shardPositions = new ArrayList<>();
                for (int i = 0; i < shards.size(); i++) {
                    SpellVisualProp shard = shards.get(i);
                    if (!shard.m_6084_()) continue;
                    Vec3 dir = offsets.get(i);
                    Vec3 rotated = new Vec3(
                            dir.f_82479_ * Math.cos(angle) - dir.f_82481_ * Math.sin(angle),
                            dir.f_82480_,
                            dir.f_82479_ * Math.sin(angle) + dir.f_82481_ * Math.cos(angle));
                    Vec3 pos = center.m_82549_(rotated.m_82490_(radius));
                    shard.place(pos, rotated);
                    shardPositions.add(pos);
                }
                // Every fourth tick, beams are drawn through the live shard positions, which needs
                // at least two points.
                if (t % 4 == 0 && shardPositions.size() > 1) BeamSpellKit.draw(level, params, shardPositions, trail);

                // Block incoming projectiles that reach the dome surface.
                for (Projectile projectile : ShieldKit.incoming(level, caster,
                        new AABB(center, center).m_82400_(radius + 1.0), pos -> pos.m_82554_(center) <= radius + 0.6)) {
                    // Projectiles are taken from a box reaching radius + 1 from the center and
                    // kept within radius + 0.6, so radius 2.6 accepts up to 3.2. The nearest live
                    // shard is found by squared distance, and dead shards score MAX_VALUE so they
                    // are never picked.
                    SpellVisualProp nearestShard = null;
                    double best = Double.MAX_VALUE;
                    for (SpellVisualProp shard : shards) {
                        double d = shard.m_6084_() ? shard.m_20182_().m_82557_(projectile.m_20182_()) : Double.MAX_VALUE;
                        if (d < best) { best = d; nearestShard = shard; }
                    }
                    // The projectile is blocked even when no live shard is found; otherwise the
                    // chosen shard is spent.
                    ShieldKit.block(level, projectile, trail);
                    if (nearestShard != null) {
                        Vec3 at = nearestShard.m_20182_();
                        nearestShard.m_146870_();
                        SpellParticles.send(level, trail, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.2, 0.2, 0.2, 0.1);
                        SpellMakerUtil.playSoundId(level, at, "minecraft:block.glass.break", 0.9f, 1.4f);
                    }
                }
                // Removal runs backwards so that shards and offsets stay index-aligned.
                for (int i = shards.size() - 1; i >= 0; i--) if (!shards.get(i).m_6084_()) { shards.remove(i); offsets.remove(i); }
                // With every shard spent, the dome ends without a shatter.
                if (shards.isEmpty()) { fired[0] = true; return; }

                // Melee contact.
                for (LivingEntity enemy : DrawnSpellUtil.enemiesNear(level, caster, center, radius + 0.3)) {
                    Integer last = lastHit.get(enemy.m_20148_());
                    // There is a ten-tick cooldown per enemy, so an enemy hit at tick 30 is next
                    // hit at tick 40.
                    if (last != null && t - last < 10) continue;
                    lastHit.put(enemy.m_20148_(), t);
                    BeamSpellKit.hit(level, caster, params, enemy, params.getFloat("contactDamage", 3.0f), "irons_spellbooks:ice");
                    ShieldKit.shove(enemy, center, params.getFloat("shove", 0.8f));
                }
            }, tick);
        }
    }

    /**
     * Bursts and removes each still-live shard.
     */
    private static void shatter(ServerLevel level, List<SpellVisualProp> shards, ParticleOptions trail) {
        for (SpellVisualProp shard : shards) {
            if (!shard.m_6084_()) continue;
            Vec3 at = shard.m_20182_();
            SpellParticles.send(level, trail, at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.1, 0.1, 0.1, 0.05);
            shard.m_146870_();
        }
        // The sound plays at the first list entry's position.
        if (!shards.isEmpty())
            SpellMakerUtil.playSoundId(level, shards.get(0).m_20182_(), "minecraft:block.amethyst_cluster.break", 1.0f, 1.0f);
    }

    /** Crouch fired the dome: launch every shard one at a time at the aimed enemy or look point. */
    private static void fire(ServerLevel level, LivingEntity caster, ParamValues params,
                             List<SpellVisualProp> shards, ParticleOptions trail) {
        // The range is never below 4. The aim is fixed now, at the enemy's mid-height or else at
        // the look point.
        float range = Math.max(4.0f, params.getFloat("range", 24.0f));
        LivingEntity target = DrawnSpellUtil.aimedEnemy(level, caster, range);
        Vec3 aim = target != null
                ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                : DrawnSpellUtil.lookPoint(level, caster, range);
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:item.trident.throw", 1.2f, 1.4f);
        int delay = 0;
        for (SpellVisualProp shard : shards) {
            if (!shard.m_6084_()) continue;
            // Each live shard launches one tick after the previous one; dead shards do not add to
            // the delay.
            final int stagger = delay++;
            com.example.myspellsaddon.entity.ai.DelayedTaskScheduler.schedule(() -> {
                Vec3 start = shard.m_20182_();
                // Re-reads the target's position at launch if it is still alive, otherwise uses
                // the saved aim.
                Vec3 end = target != null && target.m_6084_() ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0) : aim;
                // Travel time is about one tick per 1.6 blocks, with a minimum of 3: 16 blocks
                // takes 10 ticks, and 3 blocks takes 3.
                int ticks = Math.max(3, (int) (start.m_82554_(end) / 1.6));
                SpellFx.travel(level, shard, start, end, ticks,
                        (at, i) -> SpellParticles.send(level, trail, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0),
                        hit -> {
                            SpellParticles.send(level, trail, hit.f_82479_, hit.f_82480_, hit.f_82481_, 8, 0.2, 0.2, 0.2, 0.1);
                            SpellMakerUtil.playSoundId(level, hit, "minecraft:block.glass.break", 0.7f, 1.6f);
                            // Each impact hurts every enemy within 1.3 of the hit point.
                            for (LivingEntity enemy : DrawnSpellUtil.enemiesNear(level, caster, hit, 1.3)) {
                                BeamSpellKit.hit(level, caster, params, enemy, params.getFloat("shardDamage", 6.0f), "irons_spellbooks:ice");
                            }
                        });
            }, stagger);
        }
    }
}
