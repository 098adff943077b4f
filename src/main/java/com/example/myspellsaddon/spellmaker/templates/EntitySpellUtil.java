package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamType;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Shared helpers for casts that put a real entity into the world: manually
 * moved "puppets", allied mobs handed to {@link SummonSpellTemplate}'s ally
 * system, and plain spawned entities that fly on their own.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EntitySpellUtil {
    /** Persistent data tag marking an entity as a puppet. */
    static final String PUPPET_TAG = "myspellsaddon_puppet";

    /** UUIDs of puppets spawned during this session; tagged entities not in this set are refused when they join a level. */
    private static final Set<UUID> ACTIVE = Collections.synchronizedSet(new HashSet<>());

    private EntitySpellUtil() {}

    // =========================================================================
    // Params
    // =========================================================================

    /** The entity-type parameter with the given label and default entity id. */
    static ParamDef entityParam(String name, String defaultId) {
        return new ParamDef("entityType", ParamType.ENTITY, name, defaultId);
    }

    /** Looks up the entity type for the id, or null if the id is null. */
    static EntityType<?> type(ResourceLocation entityTypeId) {
        return entityTypeId == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(entityTypeId);
    }

    // =========================================================================
    // Puppet lifecycle
    // =========================================================================

    /** Creates a puppet of the given type: no AI, invulnerable, silent and without gravity, flagged so {@link #onJoin} lets it into the world. */
    static Entity puppet(ServerLevel level, ResourceLocation entityTypeId, Vec3 pos, Vec3 facing) {
        EntityType<?> type = type(entityTypeId);
        if (type == null) return null;
        // Puppet setup below runs before adding to the level, because onJoin refuses a tagged
        // entity whose UUID is not yet in ACTIVE.
        Entity entity = type.m_20615_(level);
        if (entity == null) return null;
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yawOf(facing, 0), 0);
        if (entity instanceof Mob mob) {
            mob.m_21557_(true); // no AI - fully manual from here on
        }
        entity.m_20331_(true);
        entity.m_20225_(true);     // silent
        entity.m_20242_(true);     // no gravity
        entity.getPersistentData().m_128379_(PUPPET_TAG, true);
        ACTIVE.add(entity.m_20148_());
        // If the level refuses the entity, its UUID is dropped again so ACTIVE keeps only live
        // puppets.
        if (!level.m_7967_(entity)) {
            ACTIVE.remove(entity.m_20148_());
            return null;
        }
        return entity;
    }

    /** Moves the puppet, turns it to face the given direction and stops its motion. */
    static void place(Entity entity, Vec3 pos, Vec3 facing) {
        float yaw = yawOf(facing, entity.m_146908_());
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, entity.m_146909_());
        // Velocity is cleared each move so a gravity-free puppet does not drift between
        // placements.
        entity.m_20256_(Vec3.f_82478_);
        if (entity instanceof LivingEntity living) {
            // Body and head yaw are set too; otherwise a living puppet keeps its old turn.
            living.f_20883_ = yaw;
            living.f_20885_ = yaw;
        }
    }

    /** Removes the puppet and forgets it - see {@link #ACTIVE}. */
    static void remove(Entity entity) {
        if (entity == null) return;
        ACTIVE.remove(entity.m_20148_());
        entity.m_146870_();
    }

    /** Yaw in degrees for a direction, or the fallback if the direction is null or has no horizontal part. */
    static float yawOf(Vec3 direction, float fallback) {
        // A direction with almost no horizontal part has no usable yaw, e.g. straight up.
        if (direction == null || direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_ < 1e-6) return fallback;
        // atan2 yields 0 for the +X direction; minus 90 degrees turns that into the entity yaw,
        // where 0 faces +Z.
        return (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * (180.0 / Math.PI)) - 90f;
    }

    // =========================================================================
    // Allies
    // =========================================================================

    /** Spawns a mob as an ally via {@link SummonSpellTemplate}'s machinery, then points it at `aim` right away if that is alive. */
    static Entity ally(ServerLevel level, LivingEntity caster, ResourceLocation entityTypeId,
                       Vec3 pos, int allySeconds, float allyDamage, String friendlyTypes, LivingEntity aim) {
        Entity entity = SummonSpellTemplate.spawnAlly(level, caster, entityTypeId, pos, allySeconds, allyDamage, friendlyTypes);
        if (entity instanceof Mob mob && aim != null && aim.m_6084_()) mob.m_6710_(aim);
        return entity;
    }

    // =========================================================================
    // Spawning
    // =========================================================================

    /** Spawns an entity of the given type: mobs go through SummonSpellTemplate's ally path; anything else is spawned once with the given velocity and removed after lifetimeTicks if still alive (0 = never). */
    public static Entity spawn(ServerLevel level, LivingEntity caster, ResourceLocation entityTypeId,
                               Vec3 pos, Vec3 velocity, int lifetimeTicks, int allySeconds,
                               float allyDamage, String friendlyTypes) {
        EntityType<?> type = type(entityTypeId);
        if (type == null) return null;
        // This entity is only used to learn the class; for mobs it is discarded and the ally is
        // built separately.
        Entity probe = type.m_20615_(level);
        if (probe == null) return null;
        if (probe instanceof Mob) {
            probe.m_146870_();
            Entity ally = SummonSpellTemplate.spawnAlly(level, caster, entityTypeId, pos, allySeconds, allyDamage, friendlyTypes);
            if (ally != null && velocity != null) {
                ally.m_20256_(velocity);
                // Marks the velocity change so it is sent to clients.
                ally.f_19864_ = true;
            }
            return ally;
        }
        probe.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0);
        SpellMakerUtil.prepareSpawnedEntity(probe, caster, velocity);
        if (velocity != null) {
            probe.m_20256_(velocity);
            if (probe instanceof AbstractHurtingProjectile hurting && velocity.m_82556_() > 1e-6) {
                // Fireball-style projectiles keep speeding along their acceleration, set to a
                // length of 0.1 along the velocity.
                Vec3 accel = velocity.m_82541_().m_82490_(0.1);
                hurting.f_36813_ = accel.f_82479_;
                hurting.f_36814_ = accel.f_82480_;
                hurting.f_36815_ = accel.f_82481_;
            }
        }
        if (probe instanceof EvokerFangs fangs) fangs.m_36938_(caster);
        if (probe instanceof LightningBolt bolt && caster instanceof ServerPlayer serverPlayer) bolt.m_20879_(serverPlayer);
        // A refused entity gets no removal timer.
        if (!level.m_7967_(probe)) return null;
        if (lifetimeTicks > 0) {
            DelayedTaskScheduler.schedule(() -> {
                // Only removes it if still alive, so an entity already gone is left alone.
                if (probe.m_6084_()) probe.m_146870_();
            }, lifetimeTicks);
        }
        return probe;
    }

    /** The params shared by casts that spawn the entity in the entity-type slot. */
    static List<ParamDef> spawnParams() {
        return List.of(
                ParamDef.intParam("lifetimeTicks", 200, "Remove Leftover Entities After (ticks, 0 = never)"),
                ParamDef.intParam("allySeconds", 10, "If a Mob: Fights for You For (seconds)"),
                ParamDef.floatParam("allyDamage", 4.0f, "If a Mob: Its Hit Damage"));
    }

    /** Reads the entity-type param and the shared lifetime/ally params, delegating to {@link #spawn}. */
    static Entity spawn(ServerLevel level, LivingEntity caster, ParamValues values, String defaultEntity,
                        Vec3 pos, Vec3 velocity, String friendlyTypes) {
        return spawn(level, caster, values.getResourceLocation("entityType", defaultEntity), pos, velocity,
                Math.max(0, values.getInt("lifetimeTicks", 200)),
                Math.max(1, values.getInt("allySeconds", 10)),
                values.getFloat("allyDamage", 4.0f),
                friendlyTypes);
    }

    // =========================================================================
    // World events
    // =========================================================================

    /** On the server, refuses puppet-tagged entities that were not spawned as puppets this session - see {@link #ACTIVE}. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        // Client levels are skipped; only the server enforces the puppet rule.
        if (event.getLevel().m_5776_()) return;
        if (!entity.getPersistentData().m_128471_(PUPPET_TAG)) return;
        // A tagged entity reloaded from a save was never added to ACTIVE this session, so it is
        // kept out of the level.
        if (!ACTIVE.contains(entity.m_20148_())) {
            event.setCanceled(true);
        }
    }
}
