/*
 * Runs a three-phase movement spell as a chain of one-tick tasks: riseTick, driftTick and
 * descendTick each reschedule themselves through DelayedTaskScheduler and pass control to the next
 * phase once their tick count is reached. All three share one mutable list of frozen falling-block
 * entities. On every step, refreshPlatform rebuilds or repositions that list around the current
 * center, and steer pushes the caster toward the same center. During the drift phase,
 * fireShardVolley damages whatever is below the isle and launches projectiles, each with its own
 * steerShard loop that runs independently of the isle. If the caster stops being alive in any
 * phase, the platform entities are removed and the chain stops.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Levitating Isle.
 *
 * A circular platform of frozen falling blocks rises under the caster, drifts
 * forward while firing homing shard volleys every {@code shardIntervalTicks}
 * ticks, then eases back down and despawns.
 *
 * Each shard is a {@link CraftedBlockBoltProjectile} steered toward its target
 * every tick; it detonates when its flight time runs out or the caster or
 * target dies.
 */
public class LevitatingIsleSpellTemplate implements SpellMakerTemplate {
    /**
     * Upper bound on each shard's steering loop, in ticks; when steerShard reaches it, the shard
     * detonates.
     */
    private static final int MAX_FLIGHT_TICKS = 60;

    @Override
    public String id() {
        return "levitating_isle";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.MOVEMENT;
    }

    @Override
    public String displayName() {
        return "Levitating Isle";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> defs =
                new ArrayList<>(List.of(
                        ParamDef.itemParam("platformBlockVisual", "minecraft:sandstone", "Platform Block Visual"),
                        ParamDef.itemParam("shardBlockVisual", "minecraft:prismarine", "Shard Block Visual"),
                        ParamDef.particleParam("particle", "minecraft:end_rod", "Isle Particle"),
                        ParamDef.particleParam("shardImpactParticle", "minecraft:crit", "Shard Impact Particle"),
                        ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                        ParamDef.intParam("platformRadius", 2, "Platform Radius (blocks)"),
                        ParamDef.floatParam("riseHeight", 6.0f, "How High the Isle Rises"),
                        ParamDef.intParam("riseDurationTicks", 20, "Ticks to Rise to Full Height"),
                        ParamDef.floatParam("driftSpeed", 0.10f, "Forward Drift Speed While Holding (blocks/tick)"),
                        ParamDef.intParam("holdDurationTicks", 80, "Ticks Spent Drifting at Full Height"),
                        ParamDef.intParam("descendDurationTicks", 20, "Ticks to Descend Back to the Ground"),
                        ParamDef.floatParam("seekRadius", 16.0f, "Shard Target Search Radius"),
                        ParamDef.intParam("shardIntervalTicks", 20, "Ticks Between Each Shard Volley"),
                        ParamDef.intParam("shardsPerVolley", 3, "Homing Shards Per Volley"),
                        ParamDef.floatParam("shardSpeed", 1.0f, "Shard Homing Speed (blocks/tick)"),
                        ParamDef.floatParam("collisionThickness", 1.0f, "Volley Launch Contact Sweep Thickness"),
                        ParamDef.floatParam("shardDamage", 5.0f, "Shard Detonation Damage"),
                        ParamDef.floatParam("shardBurstRadius", 2.0f, "Shard Detonation Radius")
                ));
        // List.of is immutable, so it is wrapped in an ArrayList; addAll on the bare List.of
        // result would throw.
        defs.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:end_rod"));
        defs.addAll(SpellMakerUtil.spellOnlyParams());
        return defs;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the override helper reports that it handled the cast, no isle is created.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        // Captured once: the rise phase takes its x and z and its base height from this fixed
        // point, so the caster moving during the rise does not shift the column.
        Vec3 origin = caster.m_20182_();
        // Clamped to at least 1 because riseTick divides by this value.
        int riseTicks = Math.max(1, values.getInt("riseDurationTicks", 20));
        // A single list instance is threaded through every phase and mutated in place, so later
        // phases reuse the blocks spawned earlier.
        List<FallingBlockEntity> platform = new ArrayList<>();
        // Tick 0 runs immediately inside cast; only the following ticks are scheduled.
        riseTick(level, caster, values, origin, 0, riseTicks, platform);
    }

    private void riseTick(ServerLevel level,
                          LivingEntity caster,
                          ParamValues values,
                          Vec3 origin,
                          int tick,
                          int riseTicks,
                          List<FallingBlockEntity> platform) {
        // The platform is removed before returning so frozen blocks are not left in the air when
        // the caster dies mid-rise.
        if (!caster.m_6084_()) {
            platform.forEach(Entity::m_146870_);
            return;
        }
        float riseHeight = values.getFloat("riseHeight", 6.0f);
        // With riseTicks 20 and riseHeight 6, tick 5 gives progress 0.25 and a center 1.5 above
        // origin; tick 20 reaches the full 6.
        float progress = Math.min(1.0f, tick / (float) riseTicks);
        double y = origin.f_82480_ + riseHeight * progress;
        Vec3 center = new Vec3(origin.f_82479_, y, origin.f_82481_);
        // The base velocity is one rise step per tick (6/20 = 0.3 by default); steer adds a
        // correction toward center on top of it.
        steer(caster, center, new Vec3(0.0, riseHeight / riseTicks, 0.0));
        refreshPlatform(level, caster, values, center, platform);
        // At tick == riseTicks the center is at full height, and the drift phase starts in this
        // same tick rather than one tick later.
        if (tick >= riseTicks) {
            int holdTicks = Math.max(1, values.getInt("holdDurationTicks", 80));
            Vec3 look = caster.m_20154_();
            // Only the horizontal part of the look vector is kept so the isle holds its height,
            // and the direction is fixed for the whole hold phase.
            Vec3 driftDir = new Vec3(look.f_82479_, 0.0, look.f_82481_);
            // Looking straight up or down leaves a near-zero horizontal vector that cannot be
            // normalized, so +Z is used instead.
            if (driftDir.m_82556_() < 0.0001) {
                driftDir = new Vec3(0.0, 0.0, 1.0);
            } else {
                driftDir = driftDir.m_82541_();
            }
            driftTick(level, caster, values, center, driftDir, 0, holdTicks, platform);
            return;
        }
        int nextTick = tick + 1;
        DelayedTaskScheduler.schedule(() -> riseTick(level, caster, values, origin, nextTick, riseTicks, platform), 1);
    }

    private void driftTick(ServerLevel level,
                           LivingEntity caster,
                           ParamValues values,
                           Vec3 center,
                           Vec3 driftDir,
                           int tick,
                           int holdTicks,
                           List<FallingBlockEntity> platform) {
        if (!caster.m_6084_()) {
            platform.forEach(Entity::m_146870_);
            return;
        }
        float driftSpeed = values.getFloat("driftSpeed", 0.10f);
        // The center advances by driftSpeed along driftDir and is passed to the next step, so
        // movement accumulates; with the defaults, ticks 0 through 80 each move 0.10, about 8.1
        // blocks in all.
        Vec3 nextCenter = center.m_82549_(driftDir.m_82490_(driftSpeed));
        steer(caster, nextCenter, driftDir.m_82490_(driftSpeed));
        refreshPlatform(level, caster, values, nextCenter, platform);
        int shardInterval = Math.max(1, values.getInt("shardIntervalTicks", 20));
        // Tick 0 fires at once, then every shardInterval ticks; with 80 hold ticks and an interval
        // of 20, volleys fire at 0, 20, 40, 60 and 80, five in all.
        if (tick % shardInterval == 0) {
            fireShardVolley(level, caster, values, nextCenter);
        }
        // The last hold tick still moves the isle and may still fire a volley before the descent
        // starts.
        if (tick >= holdTicks) {
            int descendTicks = Math.max(1, values.getInt("descendDurationTicks", 20));
            descendTick(level, caster, values, nextCenter, 0, descendTicks, platform);
            return;
        }
        int nextTick = tick + 1;
        DelayedTaskScheduler.schedule(
                () -> driftTick(level, caster, values, nextCenter, driftDir, nextTick, holdTicks, platform), 1);
    }

    private void descendTick(ServerLevel level,
                             LivingEntity caster,
                             ParamValues values,
                             Vec3 center,
                             int tick,
                             int descendTicks,
                             List<FallingBlockEntity> platform) {
        // The descent ends on tick count alone and the blocks are removed then; nothing places the
        // caster on the ground explicitly.
        if (!caster.m_6084_() || tick >= descendTicks) {
            platform.forEach(Entity::m_146870_);
            return;
        }
        float riseHeight = values.getFloat("riseHeight", 6.0f);
        // Drops riseHeight/descendTicks per step, so after descendTicks steps the center is back
        // at the starting height (0.3 per tick by default).
        Vec3 nextCenter = new Vec3(center.f_82479_, center.f_82480_ - (riseHeight / descendTicks), center.f_82481_);
        steer(caster, nextCenter, new Vec3(0.0, -(riseHeight / descendTicks), 0.0));
        refreshPlatform(level, caster, values, nextCenter, platform);
        int nextTick = tick + 1;
        DelayedTaskScheduler.schedule(() -> descendTick(level, caster, values, nextCenter, nextTick, descendTicks, platform), 1);
    }

    private static void steer(LivingEntity caster, Vec3 target, Vec3 velocity) {
        // Base velocity plus half of the remaining offset pulls the caster back onto the path.
        caster.m_20256_(velocity.m_82549_(target.m_82546_(caster.m_20182_()).m_82490_(0.5)));
        caster.f_19864_ = true;
        caster.f_19789_ = 0.0f;
        // The effect lasts only 3 ticks, so it lapses shortly after the phase chain stops calling
        // steer.
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 3, 0, false, false, false));
    }

    private void refreshPlatform(ServerLevel level,
                                 LivingEntity caster,
                                 ParamValues values,
                                 Vec3 center,
                                 List<FallingBlockEntity> platform) {
        // Radius is clamped to at least 1; the offsets are recomputed every call in the same
        // order, so index i always names the same cell.
        int radius = Math.max(1, values.getInt("platformRadius", 2));
        List<int[]> offsets = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Keeps a filled disc: radius 2 gives 5 + 3 + 3 + 1 + 1 = 13 cells.
                if (dx * dx + dz * dz <= radius * radius) {
                    offsets.add(new int[]{dx, dz});
                }
            }
        }
        // Respawns every block when the count differs (the first call, with an empty list, or a
        // changed radius) or when any block is no longer alive, so that platform index i stays
        // aligned with offset i.
        boolean needsSpawn = platform.size() != offsets.size()
                || platform.stream().anyMatch(p -> !p.m_6084_());
        if (needsSpawn) {
            platform.forEach(Entity::m_146870_);
            platform.clear();
            BlockState state = resolveState(values, "platformBlockVisual", Blocks.f_50062_);
            // Blocks sit one block below center so the caster stands on their top face.
            BlockPos ghostPos = BlockPos.m_274561_(center.f_82479_, center.f_82480_ - 1.0, center.f_82481_);
            for (int[] offset : offsets) {
                platform.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, ghostPos.m_7918_(offset[0], 0, offset[1]), state));
            }
        }
        for (int i = 0; i < offsets.size(); i++) {
            FallingBlockEntity entity = platform.get(i);
            // The spawn used a rounded block position; here each block moves to the unrounded
            // center plus its offset with zero velocity, every tick, so the isle follows the path
            // exactly.
            entity.m_6034_(center.f_82479_ + offsets.get(i)[0], center.f_82480_ - 1.0, center.f_82481_ + offsets.get(i)[1]);
            entity.m_20256_(Vec3.f_82478_);
            entity.f_31942_ = 1;
            entity.f_19812_ = true;
        }
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:end_rod"));
        // Bursts are throttled to ticks on which caster.f_19797_ is a multiple of 3.
        if (particle != null && caster.f_19797_ % 3 == 0) {
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ - 0.5, center.f_82481_, values, particle);
        }
    }

    private void fireShardVolley(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center) {
        float seekRadius = values.getFloat("seekRadius", 16.0f);
        int count = Math.max(1, values.getInt("shardsPerVolley", 3));
        float thickness = Math.max(0.1f, values.getFloat("collisionThickness", 1.0f));
        String school = values.getString("school", "irons_spellbooks:evocation");
        // A line from center to 20 blocks straight down, swept with the clamped thickness, deals
        // shardDamage at once to entities below the isle on every volley, separate from the homing
        // shards.
        List<LivingEntity> instantHits = SpellMakerUtil.gatherAlongLine(level, center, center.m_82520_(0.0, -20.0, 0.0), caster, thickness);
        for (LivingEntity hit : instantHits) {
            SpellMakerUtil.applyDamage(level, caster, caster, hit, values.getFloat("shardDamage", 5.0f), school, values);
        }
        for (int i = 0; i < count; i++) {
            // Called with the same arguments on each iteration; a null result ends the whole
            // volley, so no shards launch when nothing is in range.
            LivingEntity target = SpellMakerUtil.findNearestLiving(level, center, seekRadius, caster);
            if (target == null) {
                return;
            }
            CraftedBlockBoltProjectile shard = new CraftedBlockBoltProjectile(level, caster);
            shard.configure(values, "shardBlockVisual", "minecraft:prismarine");
            shard.setImpactStats(
                    values.getFloat("shardDamage", 5.0f),
                    values.getFloat("shardBurstRadius", 2.0f),
                    SpellMakerUtil.resolveParticle(values.getResourceLocation("shardImpactParticle", "minecraft:crit")));
            // The shard spawns 0.5 below center, but its initial aim is taken from center itself.
            shard.m_6034_(center.f_82479_, center.f_82480_ - 0.5, center.f_82481_);
            float speed = Math.max(0.05f, values.getFloat("shardSpeed", 1.0f));
            // Aims at the target's mid-height and is normalized, so launch speed comes only from
            // shardSpeed.
            Vec3 aim = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(center).m_82541_();
            shard.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, speed, 0.0f);
            level.m_7967_(shard);
            // Steering starts in the same tick the shard spawns, at tick 0.
            steerShard(level, caster, values, shard, target, 0, MAX_FLIGHT_TICKS);
        }
    }

    private void steerShard(ServerLevel level,
                            LivingEntity caster,
                            ParamValues values,
                            CraftedBlockBoltProjectile shard,
                            LivingEntity target,
                            int tick,
                            int maxFlightTicks) {
        // A shard that reports itself removed ends its loop without detonating again.
        if (shard.m_213877_()) {
            return;
        }
        if (!caster.m_6084_() || tick >= maxFlightTicks || !target.m_6084_()) {
            shard.detonateNow(level);
            return;
        }
        float speed = Math.max(0.05f, values.getFloat("shardSpeed", 1.0f));
        // Each tick the velocity is replaced outright with the direction to the target's
        // mid-height at full speed, so the shard turns instantly; within 0.01 blocks (squared
        // length 0.0001) the old velocity is kept to avoid normalizing a zero vector.
        Vec3 aim = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(shard.m_20182_());
        if (aim.m_82556_() > 0.0001) {
            shard.m_20256_(aim.m_82541_().m_82490_(speed));
        }
        int nextTick = tick + 1;
        DelayedTaskScheduler.schedule(() -> steerShard(level, caster, values, shard, target, nextTick, maxFlightTicks), 1);
    }

    private static BlockState resolveState(ParamValues values, String slotId, Block fallback) {
        // The item in slotId (default sandstone id) is converted to a block; if that yields
        // Blocks.f_50016_, the fallback is used instead.
        Block block = Block.m_49814_(SpellMakerUtil.resolveItem(values.getResourceLocation(slotId, "minecraft:sandstone")));
        if (block == Blocks.f_50016_) {
            block = fallback;
        }
        // The block's default state is used, so no block properties are carried over from the
        // item.
        return block.m_49966_();
    }
}
