package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.entity.CraftedVisualProjectile;
import com.example.myspellsaddon.entity.SpellVisualProp;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.entity.ai.EntityFuseTracker;
import com.example.myspellsaddon.particle.TintedParticleOptions;
import com.example.myspellsaddon.spellmaker.templates.EntitySpellUtil;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * Shared helpers of the Spell Maker templates: the common param groups (bound spell, damage over
 * time, particle slots), registry look-ups, sounds, particle lines, school damage and geometry.
 */
public final class SpellMakerUtil {
    /** Nesting depth of bound-spell casts, so a spell bound to itself runs its template instead. */
    private static int boundDepth;

    private SpellMakerUtil() {}

    // ---- param groups ----

    /** The bound-spell fields: a spell id cast instead of the template, and its level. */
    public static List<ParamDef> spellOnlyParams() {
        return List.of(new ParamDef("spellId", ParamType.SPELL_ID, "", "Cast This Spell Instead (blank = none)"),
                ParamDef.intParam("spellLevel", 1, "Bound Spell Level"));
    }

    /** The damage-over-time toggle with its duration and tick interval. */
    public static List<ParamDef> dotParams(boolean defaultOn) {
        return List.of(ParamDef.boolParam("damageOverTime", defaultOn, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)"));
    }

    /**
     * The fields of particle slot {@code slot}: its particle ({@code particle<slot>}, from slot 2 on;
     * slot 1 is the template's own {@code particle}) and the settings its default particle needs.
     */
    public static List<ParamDef> particleSlotParams(int slot, String defaultParticleId) {
        // Slot 1's keys carry no number ("particleColor"), later slots do ("particle2Color").
        String suffix = slot > 1 ? String.valueOf(slot) : "";
        List<ParamDef> out = new ArrayList<>();
        // Slot 1's particle field is the template's own, so only slots 2 and up add one here.
        if (slot > 1) out.add(ParamDef.particleParam("particle" + slot, defaultParticleId, "Particle " + slot));
        out.addAll(particleSettingParams(suffix, defaultParticleId));
        return out;
    }

    /** Whether the particle needs a colour and size to look right (dust). */
    public static boolean particleNeedsSettings(String particleId) {
        ResourceLocation id = particleId == null ? null : ResourceLocation.m_135820_(particleId);
        return id != null && ForgeRegistries.PARTICLE_TYPES.getValue(id) == ParticleTypes.f_123805_;
    }

    /** Colour and size fields {@code particle<suffix>Color/Size} for a particle that needs them. */
    public static List<ParamDef> particleSettingParams(String suffix, String particleId) {
        if (!particleNeedsSettings(particleId)) return List.of();
        // With slot 1 the suffix is empty, and trim turns "Particle " into "Particle". Suffix "3"
        // gives the labels "Particle 3 Color" and "Particle 3 Size".
        String label = ("Particle " + suffix).trim();
        return List.of(new ParamDef("particle" + suffix + "Color", ParamType.COLOR, "#FFFFFF", label + " Color"),
                ParamDef.floatParam("particle" + suffix + "Size", 1f, label + " Size"));
    }

    /** Fields of step slot {@code slot}: its turn angle and its distance. */
    public static List<ParamDef> stepSlotParams(int slot, float defaultAngle, float defaultDistance) {
        return List.of(ParamDef.floatParam("step" + slot + "Angle", defaultAngle, "Step " + slot + " Angle"),
                ParamDef.floatParam("step" + slot + "Distance", defaultDistance, "Step " + slot + " Distance"));
    }

    /** The effect of roulette outcome {@code slot}. */
    public static List<ParamDef> outcomeSlotParams(int slot, String defaultEffectId) {
        return List.of(new ParamDef("outcome" + slot + "Effect", ParamType.MOB_EFFECT, defaultEffectId,
                "Outcome " + slot + " Effect"));
    }

    /** Extra on-hit effect {@code slot}: the effect, its seconds and amplifier. */
    public static List<ParamDef> onHitEffectSlotParams(int slot) {
        return List.of(new ParamDef("onHitEffect" + slot, ParamType.MOB_EFFECT, "minecraft:slowness",
                        "On-Hit Effect " + slot),
                ParamDef.intParam("onHitEffect" + slot + "Seconds", 3, "On-Hit Effect " + slot + " Seconds"),
                ParamDef.intParam("onHitEffect" + slot + "Amplifier", 0, "On-Hit Effect " + slot + " Amplifier"));
    }

    /** The entity-instead toggle (a thrown entity of {@code entityType} with a fuse) plus the bound spell. */
    public static List<ParamDef> entityAndSpellParams() {
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.boolParam("useEntity", false, "Throw an Entity Instead"),
                new ParamDef("entityType", ParamType.ENTITY, "minecraft:snowball", "Entity"),
                ParamDef.floatParam("entitySpeed", 1.5f, "Entity Speed"),
                ParamDef.intParam("entityFuseTicks", 40, "Entity Fuse (ticks)")));
        // The bound-spell fields come after the entity fields.
        out.addAll(spellOnlyParams());
        return out;
    }

    // ---- overrides ----

    /**
     * Casts the spell bound in {@code spellId} (at {@code spellLevel}) instead of the template and
     * returns true; false when none is bound, it is unknown, or a bound cast is already running.
     */
    public static boolean tryBoundSpellOverride(ServerLevel level, LivingEntity caster, ParamValues values) {
        String id = values.getString("spellId", "").trim();
        // A nonzero depth means a bound spell is already being cast further up this call chain.
        // Refusing here stops a spell bound to itself from recursing, and the template runs its
        // own effect instead.
        if (id.isEmpty() || boundDepth > 0) return false;
        AbstractSpell spell = SpellRegistry.getSpell(id);
        if (spell == null) return false;
        boundDepth++;
        try {
            // Spell levels below 1 are raised to 1.
            spell.onCast(level, Math.max(1, values.getInt("spellLevel", 1)), caster, CastSource.SCROLL,
                    MagicData.getPlayerMagicData(caster));
        } finally {
            boundDepth--;
        }
        return true;
    }

    /**
     * The bound spell, or with {@code useEntity} an entity thrown along the look that bursts after
     * its fuse ({@code damage} within {@code radius}, school {@code schoolId}). True when handled.
     */
    public static boolean tryEntityOrSpellOverride(ServerLevel level, LivingEntity caster, ParamValues values,
                                                   float damage, float radius, String schoolId,
                                                   ParticleOptions particle) {
        // A bound spell takes precedence over the entity toggle.
        if (tryBoundSpellOverride(level, caster, values)) return true;
        if (!values.getBoolean("useEntity", false)) return false;
        Vec3 velocity = caster.m_20154_().m_82490_(values.getFloat("entitySpeed", 1.5f));
        Entity entity = EntitySpellUtil.spawn(level, caster, values.getResourceLocation("entityType",
                "minecraft:snowball"), castOrigin(caster), velocity, 0, 10, damage, "");
        // When no entity spawns, false lets the template run its own effect.
        if (entity == null) return false;
        EntityFuseTracker.register(entity, caster, damage, radius, schoolId, particle,
                values.getInt("entityFuseTicks", 40), null, values.getBoolean("damageOverTime", false),
                values.getInt("dotDurationTicks", 60), values.getInt("dotTickInterval", 10), values);
        return true;
    }

    // ---- registries ----

    /** The item with this id, or null when unknown. */
    public static Item resolveItem(ResourceLocation id) {
        return id == null ? null : ForgeRegistries.ITEMS.getValue(id);
    }

    /** The particle with this id (dust is white, size 1), or null when unknown or needing other data. */
    public static ParticleOptions resolveParticle(ResourceLocation id) {
        ParticleType<?> type = id == null ? null : ForgeRegistries.PARTICLE_TYPES.getValue(id);
        // A type that is itself a ParticleOptions needs no extra data and is used as is. Dust gets
        // a white, size-1 default, and any other type gives null.
        if (type instanceof ParticleOptions simple) return simple;
        return type == ParticleTypes.f_123805_ ? new DustParticleOptions(new Vector3f(1f, 1f, 1f), 1f) : null;
    }

    /**
     * The particle with this id, coloured and sized by {@code particle<suffix>Color/Size}: dust takes
     * both, another simple particle a set colour as a tint. Null when unknown.
     */
    public static ParticleOptions resolveParticle(ResourceLocation id, ParamValues values, String suffix) {
        ParticleOptions base = resolveParticle(id);
        if (base == null || values == null) return base;
        // A negative result is treated as "no colour set".
        int color = BeamFx.parseColor(values.getString("particle" + suffix + "Color", ""), -1);
        if (base instanceof DustParticleOptions) {
            // Dust without a colour stays white. For example, 0xFF8000 gives the components 1.0,
            // 0.502 and 0.0.
            int c = color < 0 ? 0xFFFFFF : color;
            return new DustParticleOptions(new Vector3f((c >> 16 & 255) / 255f, (c >> 8 & 255) / 255f,
                    (c & 255) / 255f), values.getFloat("particle" + suffix + "Size", 1f));
        }
        // Only a SimpleParticleType is tinted. Any other particle keeps its base options, and the
        // colour is ignored.
        return color >= 0 && base instanceof SimpleParticleType ? new TintedParticleOptions(id, color) : base;
    }

    /**
     * The particle with this id for an entity showing {@code item}. No item-crumb particle exists
     * here, so the item does not change the result.
     */
    public static ParticleOptions resolveParticle(ResourceLocation id, Item item) {
        return resolveParticle(id);
    }

    /** Shows {@code item} at {@code scale} on a prop or crafted projectile. */
    public static void applyVisual(Entity entity, Item item, float scale) {
        applyVisual(entity, item, scale, null);
    }

    /** Shows {@code item} at {@code scale} (and, on a prop, with {@code transform}; null keeps it). */
    public static void applyVisual(Entity entity, Item item, float scale, VisualTransform transform) {
        if (entity instanceof SpellVisualProp prop) {
            prop.setVisualItem(item);
            prop.setVisualScale(scale);
            // A null transform keeps the prop's current one. Crafted projectiles take no transform
            // at all.
            if (transform != null) prop.setTransform(transform);
        } else if (entity instanceof CraftedVisualProjectile projectile) {
            projectile.setVisualItem(item);
            projectile.setVisualScale(scale);
        }
    }

    /** Plays the sound with this id at {@code pos}; blank or unknown ids play nothing. */
    public static void playSoundId(ServerLevel level, Vec3 pos, String soundId, float volume, float pitch) {
        ResourceLocation id = soundId == null || soundId.isBlank() ? null : ResourceLocation.m_135820_(soundId.trim());
        SoundEvent sound = id == null ? null : ForgeRegistries.SOUND_EVENTS.getValue(id);
        if (sound != null) {
            level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, sound, SoundSource.PLAYERS, volume, pitch);
        }
    }

    // ---- particles ----

    /**
     * {@code count} particles evenly from {@code from} to {@code to}, or a beam instead when the
     * current cast's Beam settings draw one.
     */
    public static void spawnParticleLine(ServerLevel level, ParticleOptions particle, Vec3 from, Vec3 to, int count) {
        // When a beam is drawn, the particle line is skipped entirely.
        if (BeamFx.line(level, from, to)) return;
        line(null, level, particle, from, to, count);
    }

    /** {@link #spawnParticleLine} with the given values' Beam and particle-slot settings. */
    public static void spawnParticleLineFor(ParamValues values, ServerLevel level, ParticleOptions particle,
                                            Vec3 from, Vec3 to, int count) {
        // Same as above, but the Beam settings come from these values and the line also carries
        // the extra particle slots.
        if (BeamFx.pathWith(values, level, List.of(from, to), BeamFx.PARTICLES)) return;
        line(values, level, particle, from, to, count);
    }

    private static void line(ParamValues values, ServerLevel level, ParticleOptions particle, Vec3 from, Vec3 to,
                             int count) {
        // At least two points are drawn, so both ends appear and n - 1 is never 0. A count of 5
        // puts points at 0, 0.25, 0.5, 0.75 and 1 of the way along.
        int n = Math.max(2, count);
        for (int i = 0; i < n; i++) {
            Vec3 p = from.m_82549_(to.m_82546_(from).m_82490_(i / (double) (n - 1)));
            SpellParticles.sendFor(values, level, particle, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /** {@code points} particles on a flat circle of {@code radius} around {@code center}. */
    public static void spawnParticleRing(ServerLevel level, ParticleOptions particle, Vec3 center, double radius,
                                         int points) {
        // A count of 0 or less draws nothing, so the division is never reached. Four points sit at
        // 0, 90, 180 and 270 degrees, all at the centre's height.
        for (int i = 0; i < points; i++) {
            double a = Math.PI * 2 * i / points;
            SpellParticles.send(level, particle, center.f_82479_ + Math.cos(a) * radius, center.f_82480_,
                    center.f_82481_ + Math.sin(a) * radius, 1, 0, 0, 0, 0);
        }
    }

    /** A 12-particle burst at the point, with the values' extra particle slots. */
    public static void sendParticleBurst(ServerLevel level, double x, double y, double z, ParamValues values,
                                         ParticleOptions particle) {
        SpellParticles.sendFor(values, level, particle, x, y, z, 12, 0.3, 0.3, 0.3, 0.05);
    }

    // ---- damage ----

    /**
     * School damage caused by {@code attacker} through {@code direct} (note the order, unlike the
     * overload below), with the damage-over-time settings read from {@code values}.
     */
    public static void applyDamage(ServerLevel level, LivingEntity attacker, Entity direct, LivingEntity target,
                                   float amount, String schoolId, ParamValues values) {
        applyDamage(level, direct, attacker, target, amount, schoolId, values.getBoolean("damageOverTime", false),
                values.getInt("dotDurationTicks", 60), values.getInt("dotTickInterval", 10));
    }

    /**
     * Hurts {@code target} with magic damage caused by {@code owner} through {@code direct}. With
     * damage over time, the same amount again is dealt in equal parts every {@code dotInterval}
     * ticks over {@code dotTicks}. The school id is taken as given; Iron's school damage types have
     * no stand-in, so any id (known or not) deals the same magic damage.
     */
    public static void applyDamage(ServerLevel level, Entity direct, LivingEntity owner, LivingEntity target,
                                   float amount, String schoolId, boolean dot, int dotTicks, int dotInterval) {
        // An early return here also means no damage over time is scheduled.
        if (target == null || !target.m_6084_() || amount <= 0) return;
        // With no direct entity, the owner is used for both roles.
        DamageSource source = target.m_269291_().m_269104_(direct != null ? direct : owner, owner);
        target.m_6469_(source, amount);
        if (!dot) return;
        int interval = Math.max(1, dotInterval);
        // For example, 60 ticks every 10 gives 6 hits of amount/6 at ticks 10 to 60. An interval
        // longer than the duration still gives one hit, so with damage over time the target takes
        // twice the amount in total.
        int hits = Math.max(1, dotTicks / interval);
        for (int i = 1; i <= hits; i++) {
            DelayedTaskScheduler.schedule(() -> {
                // Each delayed hit repeats the first hit's check before dealing damage.
                if (!target.m_6084_()) return;
                target.f_19802_ = 0;
                target.m_6469_(source, amount / hits);
            }, i * interval);
        }
    }

    // ---- geometry ----

    /** Where a cast comes out: just below the caster's eyes. */
    public static Vec3 castOrigin(LivingEntity caster) {
        return caster.m_146892_().m_82520_(0, -0.2, 0);
    }

    /** {@code p} moved down (from one block above it) onto the first solid surface; unchanged if none within 64. */
    public static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 p) {
        // The ray starts one block above p, so a point just inside a surface still finds its top.
        // Fluids are ignored, so the point snaps through water to the solid block below.
        BlockHitResult hit = level.m_45547_(new ClipContext(p.m_82520_(0, 1, 0), p.m_82520_(0, -64, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // Only the height changes; x and z stay those of p.
        return hit.m_6662_() == HitResult.Type.MISS ? p : new Vec3(p.f_82479_, hit.m_82450_().f_82480_, p.f_82481_);
    }

    /** Living entities (not {@code exclude}) within 0.3 blocks of the segment. */
    public static List<LivingEntity> gatherAlongLine(ServerLevel level, Vec3 from, Vec3 to, LivingEntity exclude) {
        return gatherAlongLine(level, from, to, exclude, 0.3f);
    }

    /** Living entities (not {@code exclude}) whose box comes within {@code width} of the segment. */
    public static List<LivingEntity> gatherAlongLine(ServerLevel level, Vec3 from, Vec3 to, LivingEntity exclude,
                                                     double width) {
        // The box around the whole segment is only a coarse filter. crosses() then keeps entities
        // the segment really passes near, so a diagonal segment doesn't catch everything inside
        // its bounding box.
        return level.m_6443_(LivingEntity.class, new AABB(from, to).m_82400_(width), e -> e != exclude && e.m_6084_()
                && crosses(e.m_20191_().m_82400_(width), from, to));
    }

    /** The nearest living entity (not {@code exclude}) within {@code radius} of {@code center}, or null. */
    public static LivingEntity findNearestLiving(ServerLevel level, Vec3 center, float radius, LivingEntity exclude) {
        return level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
                        e -> e != exclude && e.m_6084_() && e.m_20238_(center) <= radius * radius)
                .stream().min(Comparator.comparingDouble(e -> e.m_20238_(center))).orElse(null);
    }

    /** Whether the segment from {@code a} to {@code b} passes through the box. */
    private static boolean crosses(AABB box, Vec3 a, Vec3 b) {
        // Slab test: clip the segment's range t in [0, 1] against each axis's pair of planes. It
        // crosses the box when some t survives all three axes.
        double[] o = {a.f_82479_, a.f_82480_, a.f_82481_};
        double[] d = {b.f_82479_ - o[0], b.f_82480_ - o[1], b.f_82481_ - o[2]};
        double[] lo = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] hi = {box.f_82291_, box.f_82292_, box.f_82293_};
        double t0 = 0, t1 = 1;
        for (int i = 0; i < 3; i++) {
            // A segment with no extent on this axis can't pass either plane, so it hits only if
            // its start already lies inside the slab. This also avoids dividing by zero.
            if (Math.abs(d[i]) < 1e-9) {
                if (o[i] < lo[i] || o[i] > hi[i]) return false;
                continue;
            }
            // When d is negative, u is the far plane, hence the min and max below.
            double u = (lo[i] - o[i]) / d[i], v = (hi[i] - o[i]) / d[i];
            t0 = Math.max(t0, Math.min(u, v));
            t1 = Math.min(t1, Math.max(u, v));
            if (t0 > t1) return false;
        }
        return true;
    }

    // ---- entities ----

    /** Makes the caster own a spawned projectile and turns the entity to face along {@code velocity}. */
    public static void prepareSpawnedEntity(Entity entity, LivingEntity caster, Vec3 velocity) {
        if (entity instanceof Projectile projectile) projectile.m_5602_(caster);
        // A near-zero velocity has no direction, and normalising it would divide by about zero, so
        // the facing is left unchanged.
        if (velocity == null || velocity.m_82556_() < 1e-8) return;
        Vec3 f = velocity.m_82541_();
        // Velocity (0, 0, 1) gives a yaw of 0 and (1, 0, 0) gives -90. Upward motion gives a
        // negative pitch.
        entity.m_146922_((float) Math.toDegrees(Math.atan2(-f.f_82479_, f.f_82481_)));
        entity.m_146926_((float) Math.toDegrees(Math.asin(-f.f_82480_)));
    }

    /**
     * A falling block showing {@code state} at {@code pos} that never falls (no gravity); the world
     * block at {@code pos} is left as it was.
     */
    public static FallingBlockEntity spawnFrozenFallingBlockProp(ServerLevel level, BlockPos pos, BlockState state) {
        // The state is read before spawning, so the block can be put back if spawning the falling
        // block changed it.
        BlockState old = level.m_8055_(pos);
        FallingBlockEntity entity = FallingBlockEntity.m_201971_(level, pos, state);
        if (level.m_8055_(pos) != old) level.m_7731_(pos, old, 3);
        entity.m_20242_(true);
        entity.m_20331_(true);
        entity.f_31942_ = 1;
        return entity;
    }
}
