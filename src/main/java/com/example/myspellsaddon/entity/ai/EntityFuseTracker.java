/*
 * Keeps a static list of thrown entities with pending fuses and detonates each one on the server
 * tick when its count runs out. register stores a FuseEntry whose one-element int array is its
 * only mutable part. At the end of each server tick, onServerTick drops entries whose entity is
 * gone, pins non-mob entities against blocks through settleOnGround, counts down, and passes
 * expired entries to explode. explode sends particles, damages living entities in a cube around
 * the entity through SpellMakerUtil.applyDamage, removes the entity, then calls onExplode with the
 * position it captured.
 */
package com.example.myspellsaddon.entity.ai;

import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Shared fuse logic for thrown entities: every registered entity is ticked by one
 * handler and detonates once its caller-supplied fuse runs out.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EntityFuseTracker {
    private EntityFuseTracker() {}

    /**
     * Holds everything explode needs. Record components cannot be reassigned, so ticksRemaining is
     * a one-element array that lets the countdown change in place.
     */
    private record FuseEntry(
            Entity entity,
            LivingEntity owner,
            float damage,
            float radius,
            String school,
            ParticleOptions particle,
            Consumer<Vec3> onExplode,
            boolean damageOverTime,
            int dotDurationTicks,
            int dotTickInterval,
            int[] ticksRemaining,
            ParamValues particleValues
    ) {}

    /**
     * One list serves every level. Entries leave it only when they expire or their entity fails
     * the check in onServerTick.
     */
    private static final List<FuseEntry> ENTRIES = new ArrayList<>();

    /**
     * Register an entity to be AOE'd after fuseTicks and removed.
     * onExplode receives the detonation position (entity's position when the
     * fuse expires); entities that died or were removed before that are dropped
     * without triggering it.
     */
    public static void register(
            Entity entity,
            LivingEntity owner,
            float damage,
            float radius,
            String school,
            ParticleOptions particle,
            int fuseTicks,
            Consumer<Vec3> onExplode,
            boolean damageOverTime,
            int dotDurationTicks,
            int dotTickInterval
    ) {
        // Delegates with null particleValues, so explode uses the fixed-count particle spray
        // instead of the SpellMakerUtil burst.
        register(entity, owner, damage, radius, school, particle, fuseTicks, onExplode,
                damageOverTime, dotDurationTicks, dotTickInterval, null);
    }

    /**
     * Overload carrying the spell params used for the particle burst at detonation.
     */
    public static void register(Entity entity, LivingEntity owner, float damage, float radius, String school, ParticleOptions particle,
                                int fuseTicks, Consumer<Vec3> onExplode, boolean damageOverTime, int dotDurationTicks, int dotTickInterval,
                                ParamValues particleValues) {
        // Math.max(1, fuseTicks) makes a zero or negative fuse still wait one tick. For example,
        // fuseTicks 3 falls to 2, 1 and then 0, so the entity detonates on the third END-phase
        // tick after registration.
        ENTRIES.add(new FuseEntry(entity, owner, damage, radius, school, particle, onExplode, damageOverTime, dotDurationTicks, dotTickInterval, new int[]{Math.max(1, fuseTicks)}, particleValues));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts; without this check every entry would count down twice per
        // tick.
        if (event.phase != TickEvent.Phase.END || ENTRIES.isEmpty()) {
            return;
        }

        List<FuseEntry> expired = null;
        // Walking backwards lets remove(i) drop the current entry without shifting the indexes
        // still to be visited.
        for (int i = ENTRIES.size() - 1; i >= 0; i--) {
            FuseEntry entry = ENTRIES.get(i);
            // An entry removed here is discarded silently, with no particles, damage or onExplode
            // call.
            if (!entry.entity().m_6084_() || entry.entity().m_213877_()) {
                ENTRIES.remove(i);
                continue;
            }

            // Settling runs before the countdown, so an entity that touches a block is pinned even
            // on the tick it detonates.
            settleOnGround(entry.entity());

            // Pre-decrement: the stored count drops first, and the entry expires when it reaches
            // 0.
            if (--entry.ticksRemaining()[0] <= 0) {
                ENTRIES.remove(i);
                if (expired == null) {
                    expired = new ArrayList<>();
                }
                expired.add(entry);
            }
        }

        // Detonations wait until the scan is finished. An onExplode callback that registers a new
        // fuse therefore appends to ENTRIES without disturbing the loop, and that entry first
        // counts down on the next tick.
        if (expired != null) {
            for (FuseEntry entry : expired) {
                explode(entry);
            }
        }
    }

    /** Pins a non-mob entity just in front of the block it is about to hit. */
    private static void settleOnGround(Entity entity) {
        // Mobs are never pinned. The persistent-data flag makes settling happen at most once per
        // entity, and later ticks return here before any raycast.
        if (entity instanceof Mob || entity.getPersistentData().m_128471_("myspellsaddon_settled")) {
            return;
        }
        Vec3 from = entity.m_20182_();
        // The ray spans one tick of motion, extended 0.1 downward unless m_20068_ is true. So with
        // zero velocity the ray still reaches 0.1 below the entity.
        Vec3 to = from.m_82549_(entity.m_20184_()).m_82520_(0, entity.m_20068_() ? 0 : -0.1, 0);
        BlockHitResult hit = entity.m_9236_().m_45547_(new ClipContext(
                from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                entity
        ));
        // Any result other than a block hit leaves the entity untouched, and the next tick tries
        // again.
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return;
        }
        // Moves the hit point 0.05 out along the hit's direction vector. For example, a hit at y
        // 64.0 with vector (0,1,0) gives y 64.05, which keeps the entity just outside the block.
        Vec3 settled = hit.m_82450_().m_82549_(Vec3.m_82528_(hit.m_82434_().m_122436_()).m_82490_(0.05));
        entity.m_6034_(settled.f_82479_, settled.f_82480_, settled.f_82481_);
        entity.m_20256_(Vec3.f_82478_);
        entity.m_20242_(true);
        entity.f_19812_ = true;
        // The flag is set only after a successful pin, so an entity that has not hit anything yet
        // is checked on every tick.
        entity.getPersistentData().m_128379_("myspellsaddon_settled", true);
    }

    private static void explode(FuseEntry entry) {
        Entity entity = entry.entity();
        // Outside a ServerLevel the entity is only removed, with no particles, damage or onExplode
        // call.
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            entity.m_146870_();
            return;
        }

        // The coordinates are read once, so the particles and the damage box share one centre.
        double x = entity.m_20185_();
        double y = entity.m_20186_();
        double z = entity.m_20189_();

        if (entry.particle() != null) {
            if (entry.particleValues() != null) {
                SpellMakerUtil.sendParticleBurst(level, x, y, z, entry.particleValues(), entry.particle());
            } else {
                // The fallback spray scales with the radius: radius 4 gives 1.2 on each axis.
                level.m_8767_(entry.particle(), x, y, z, 12, entry.radius() * 0.3, entry.radius() * 0.3, entry.radius() * 0.3, 0.02);
            }
        }

        // The box is an axis-aligned cube of side 2×radius, not a sphere. A target near a corner,
        // about radius×1.73 away, is still hit.
        AABB box = new AABB(
                x - entry.radius(),
                y - entry.radius(),
                z - entry.radius(),
                x + entry.radius(),
                y + entry.radius(),
                z + entry.radius()
        );
        // The owner and the fused entity itself are excluded. With a null owner, the first test
        // filters nothing.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box, t -> t != entry.owner() && t != entity)) {
            SpellMakerUtil.applyDamage(level, entity, entry.owner(), target, entry.damage(), entry.school(),
                    entry.damageOverTime(), entry.dotDurationTicks(), entry.dotTickInterval());
        }

        // The position is captured before removal, and onExplode runs last, after damage and
        // removal.
        Vec3 detonationPos = entity.m_20182_();
        entity.m_146870_();
        if (entry.onExplode() != null) {
            entry.onExplode().accept(detonationPos);
        }
    }
}
