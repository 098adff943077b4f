package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.entity.SpellVisualProp;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Lets a cast's projectiles carry an entity: when a projectile joins the level while a requested cast
 * is current, an entity of the configured visual type (parrot by default) is spawned on it, the
 * projectile is hidden, and the entity follows the projectile each tick. Once the projectile is gone,
 * the entity stays where it is and is discarded after {@code entityFuseTicks}.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EntityCarrier {

    /** At most this many entities are spawned per request. */
    private static final int MAX_PER_CAST = 4;

    /** values -> pending request, looked up by identity while the cast's projectiles join. */
    private static final Map<ParamValues, Request> PENDING = new IdentityHashMap<>();
    /** Live (carrier, rider) pairs, walked each server tick. */
    private static final List<Ride> RIDES = new ArrayList<>();
    /** Set while spawning a rider, so its own join is ignored. */
    private static boolean spawning;

    private EntityCarrier() {
    }

    private static final class Request {
        final LivingEntity caster;
        int left = MAX_PER_CAST;
        /**
         * The fallback runs only when this stays 0.
         */
        int attached; // riders spawned so far - the fallback runnable only runs when none were

        Request(LivingEntity caster) {
            this.caster = caster;
        }
    }

    private static final class Ride {
        final Entity carrier;
        final Entity rider;
        int linger; // ticks the rider stays after the carrier is gone
        /** -1 while the carrier lives; counts the ticks since once it is gone. */
        int afterEnd = -1;
        Vec3 restAt;

        Ride(Entity carrier, Entity rider, int linger) {
            this.carrier = carrier;
            this.rider = rider;
            this.linger = linger;
        }
    }

    /**
     * Arm a carrier request for casts running under {@code values}. The request stays pending for two
     * ticks; if no projectile picked it up by then, {@code runnable} runs instead.
     */
    public static void request(LivingEntity caster, ParamValues values, Runnable runnable) {
        Request pending = new Request(caster);
        PENDING.put(values, pending);
        // After two ticks the request is removed whether or not it was used, so projectiles
        // joining later carry nothing.
        DelayedTaskScheduler.schedule(() -> {
            PENDING.remove(values);
            if (pending.attached == 0) {
                runnable.run();
            }
        }, 2);
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // The spawning flag ignores the rider's own join. Client-side joins and entities loaded
        // from disk are skipped too.
        if (spawning || event.getLevel().m_5776_() || event.loadedFromDisk()
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ParamValues values = SpellCastContext.current();
        Request request = values == null ? null : PENDING.get(values);
        Entity entity = event.getEntity();
        // At most MAX_PER_CAST projectiles per request get a rider, and spell visual props never
        // do.
        if (request == null || request.left <= 0 || !(entity instanceof Projectile)
                || entity instanceof SpellVisualProp) {
            return;
        }
        ResourceLocation id = values.getResourceLocation("entityVisual", "minecraft:parrot");
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        // An unknown entity visual id spawns nothing, and the fallback still runs if nothing was
        // attached.
        if (type == null) {
            return;
        }
        spawning = true;
        Entity rider;
        try {
            // The finally block clears the spawning flag even on this early return or if spawning
            // throws.
            rider = type.m_20615_(level);
            if (rider == null) {
                return;
            }
            // Mobs get their spawn data finalized like a summoned mob.
            if (rider instanceof Mob mob) {
                mob.m_6518_(level, level.m_6436_(entity.m_20183_()),
                        MobSpawnType.MOB_SUMMONED, null, null);
            }
            rider.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    entity.m_146908_(), entity.m_146909_());
            // Gravity is turned off so the rider does not sag away from the projectile between
            // the per-tick position syncs.
            rider.m_20242_(true);
            SpellMakerUtil.prepareSpawnedEntity(rider, request.caster, entity.m_20184_());
            level.m_7967_(rider);
        } finally {
            spawning = false;
        }
        request.left--;
        request.attached++;
        // The projectile stays in the world but is made invisible, leaving only the rider
        // visible.
        entity.m_6842_(true);
        // The projectile carries the spawned entity from now on.
        RIDES.add(new Ride(entity, rider, Math.max(1, values.getInt("entityFuseTicks", 30))));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || RIDES.isEmpty()) {
            return;
        }
        Iterator<Ride> it = RIDES.iterator();
        while (it.hasNext()) {
            Ride ride = it.next();
            // A rider removed by other means is simply dropped from the list.
            if (ride.rider.m_213877_()) {
                it.remove();
                continue;
            }
            if (ride.afterEnd < 0 && !ride.carrier.m_213877_()) {
                // Riding: follow the carrier's position and velocity, without building up a fall.
                Vec3 velocity = ride.carrier.m_20184_();
                ride.rider.m_6034_(ride.carrier.m_20185_(), ride.carrier.m_20186_(), ride.carrier.m_20189_());
                ride.rider.m_20256_(velocity);
                // Resetting fall distance each tick keeps the rider from taking fall damage when
                // it lands.
                ride.rider.f_19789_ = 0.0f;
                ride.rider.f_19812_ = true;
                if (ride.rider instanceof LivingEntity living) {
                    living.f_19864_ = true;
                }
                continue;
            }
            if (ride.afterEnd < 0) {
                // The carrier just went away: remember where the rider is.
                ride.afterEnd = 0;
                // The rest position is taken once, on the first tick after the projectile is
                // removed.
                ride.restAt = ride.rider.m_20182_();
            }
            // Hold the rider still until its linger runs out.
            ride.rider.m_6034_(ride.restAt.f_82479_, ride.restAt.f_82480_, ride.restAt.f_82481_);
            ride.rider.m_20256_(Vec3.f_82478_);
            ride.rider.f_19812_ = true;
            // With the default fuse of 30, the rider is discarded on the 30th tick after the
            // projectile is gone.
            if (++ride.afterEnd >= ride.linger) {
                ride.rider.m_146870_();
                it.remove();
            }
        }
    }
}
