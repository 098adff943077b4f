/*
 * Flies as a projectile and records its starting position on its first tick. On the server it
 * replaces itself with boltCount bolt projectiles, either once it has moved focusDistance from
 * that start or on its first hit. configure copies settings from a ParamValues into fields; trail
 * and burst particles are skipped while particleValues is null. The split flag makes the burst
 * happen only once: tick and hit both check it, and split sets it before spawning anything. Bolt
 * directions come from SplitPatterns offsets applied across a basis perpendicular to the current
 * motion.
 */
package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.registry.ModEntities;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.SpellParticles;
import com.example.myspellsaddon.spellmaker.SplitPatterns;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Barrage chassis. Flies as a thrown projectile, trailing particles while in
 * flight; once it has travelled focusDistance, or hits something, it bursts
 * into thrown bolts in a spread pattern.
 *
 * Particle params used:
 *   particleTrailCount — particles spawned per tick along the in-flight path
 *   particleSplitCount — burst of particles at the split point
 */
public class CraftedBarrageProjectile extends CraftedVisualProjectile {

    protected Item visualItem;

    /**
     * The item look given to each spawned bolt, along with boltDamage and school.
     */
    protected Item boltVisualItem;
    protected float boltDamage = 4f;
    protected String school = "irons_spellbooks:fire";
    /** Number of thrown bolts spawned at the split point. */
    protected int boltCount = 8;
    /**
     * Passed to SplitPatterns.offsets with the pattern and bolt count to size the offsets it
     * returns.
     */
    protected double spread = 1.0;
    /** Blocks travelled before auto-splitting. */
    protected double focusDistance = 6.0;
    protected double boltSpeed = 1.4;
    /** Shape of the split burst, passed to SplitPatterns. */
    protected String pattern = "cone";
    protected boolean damageOverTime = false;
    protected int dotDurationTicks = 60;
    protected int dotTickInterval = 10;
    protected ParamValues particleValues;
    protected int trailCount = 2;
    protected int splitBurstCount = 12;

    /**
     * Set on the first tick. The auto-split distance is measured in a straight line from here, not
     * along the path flown.
     */
    private Vec3 origin;
    /**
     * Set as soon as a split starts. It stops a second split, for example when a hit and the
     * distance check fall in the same tick.
     */
    private boolean split = false;

    public CraftedBarrageProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public CraftedBarrageProjectile(Level level, LivingEntity shooter) {
        super(ModEntities.CRAFTED_BARRAGE.get(), shooter, level);
    }

    public void configure(ParamValues p) {
        this.visualItem = SpellMakerUtil.resolveItem(p.getResourceLocation("mainVisual", "minecraft:snowball"));
        SpellMakerUtil.applyVisual(this, visualItem, p.getFloat("mainVisualScale", 1f));
        this.boltVisualItem = SpellMakerUtil.resolveItem(p.getResourceLocation("boltVisual", "minecraft:snowball"));
        this.boltDamage = p.getFloat("boltDamage", 4f);
        this.school = p.getString("school", "irons_spellbooks:fire");
        // Clamped so a split always spawns at least one bolt. focusDistance below is floored at
        // 0.5, so even a zero setting lets the projectile move before splitting.
        this.boltCount = Math.max(1, p.getInt("boltCount", 8));
        this.spread = p.getFloat("spread", 1f);
        this.focusDistance = Math.max(0.5, p.getFloat("focusDistance", 6f));
        this.boltSpeed = p.getFloat("boltSpeed", 1.4f);
        this.pattern = p.getString("pattern", "cone");
        this.damageOverTime = p.getBoolean("damageOverTime", false);
        this.dotDurationTicks = p.getInt("dotDurationTicks", 60);
        this.dotTickInterval = p.getInt("dotTickInterval", 10);
        this.particleValues = p;
        // Negative counts are clamped to 0, and 0 switches the trail or the burst off.
        this.trailCount = Math.max(0, p.getInt("particleTrailCount", 2));
        this.splitBurstCount = Math.max(0, p.getInt("particleSplitCount", 12));
    }

    private ParticleOptions particle() {
        // Resolved each time particles are sent. If the configured id yields null, a fixed
        // fallback particle is used instead.
        ParticleOptions r = SpellMakerUtil.resolveParticle(particleValues.getResourceLocation("particle", "minecraft:crit"), particleValues, "");
        return r != null ? r : ParticleTypes.f_123797_;
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42452_;
    }

    /**
     * Zero gravity keeps the flight line straight, so the distance check matches how far it has
     * moved along the launch direction.
     */
    @Override
    protected float m_7139_() {
        return 0f;
    }

    @Override
    public void m_8119_() {
        // The origin is taken before the first tick's movement, so the first distance check
        // already counts that tick's travel.
        if (origin == null) origin = this.m_20182_();
        super.m_8119_();
        // Trail particles while still in flight.
        if (!split && !this.m_9236_().f_46443_ && particleValues != null && trailCount > 0) {
            SpellParticles.sendFor(particleValues, (ServerLevel) this.m_9236_(), particle(),
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), trailCount, 0.05, 0.05, 0.05, 0.01);
        }
        // Auto-split once we've travelled focusDistance.
        if (!split && !this.m_9236_().f_46443_ && this.m_20182_().m_82554_(origin) >= focusDistance) {
            split((ServerLevel) this.m_9236_());
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        // The parent's hit handling runs first, and the split then uses the position at impact.
        super.m_6532_(result);
        // Hitting early just splits sooner (e.g. a wall in the way).
        if (!split && !this.m_9236_().f_46443_) {
            split((ServerLevel) this.m_9236_());
        }
    }

    /** Replace this projectile with a burst of thrown bolts in a spread pattern. */
    private void split(ServerLevel level) {
        if (split) return;
        split = true;
        // The owner is kept only when it is a living entity; otherwise the bolts are created with
        // no owner.
        LivingEntity owner = this.m_19749_() instanceof LivingEntity le ? le : null;
        Vec3 center = this.m_20182_();
        // Burst of particles at the split point, before the replacements spawn.
        if (particleValues != null && splitBurstCount > 0) {
            SpellParticles.sendFor(particleValues, level, particle(),
                    center.f_82479_, center.f_82480_, center.f_82481_, splitBurstCount, 0.3, 0.3, 0.3, 0.05);
        }
        // If the squared speed is 0.01 or less (speed about 0.1), forward falls back to +Z, so a
        // near-zero motion vector is never normalized.
        Vec3 forward = this.m_20184_().m_82556_() > 0.01 ? this.m_20184_().m_82541_() : new Vec3(0, 0, 1);
        Vec3[] basis = GrenadeMath.perpendicularBasis(forward);
        Vec3 right = basis[0], up = basis[1];

        // Example: an offset of (0.5, 0) adds half the right axis to the unit forward vector.
        // After normalizing, that bolt points about 27 degrees to the right of the flight
        // direction.
        for (double[] off : SplitPatterns.offsets(pattern, boltCount, spread)) {
            Vec3 dir = forward
                    .m_82549_(right.m_82490_(off[0]))
                    .m_82549_(up.m_82490_(off[1]))
                    .m_82541_();
            CraftedBoltProjectile bolt = new CraftedBoltProjectile(this.m_9236_(), owner);
            bolt.setVisual(boltVisualItem, boltDamage, school);
            bolt.setDamageOverTime(damageOverTime, dotDurationTicks, dotTickInterval);
            bolt.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
            // Each bolt moves at boltSpeed blocks per tick along its unit direction, regardless of
            // how fast the barrage itself was moving.
            bolt.m_20256_(dir.m_82490_(boltSpeed));
            level.m_7967_(bolt);
        }
        // The barrage is discarded only after all bolts have been added, so from here on only the
        // bolts carry on.
        this.m_146870_();
    }
}
