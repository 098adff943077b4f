package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.registry.ModEntities;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.SpellParticles;

import java.util.HashMap;

import net.minecraft.core.particles.ParticleOptions;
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
 * A flying block shard without gravity (its caster steers it). It bursts when it hits something or
 * when told to: particles, then damage to every living entity in its box grown by the burst radius,
 * its owner excepted.
 */
public class CraftedBlockBoltProjectile extends CraftedVisualProjectile {
    /**
     * Starts empty so a shard that bursts before configure still reads defaults for the school,
     * particles and damage.
     */
    private ParamValues values = new ParamValues(new HashMap<>());
    private float damage = 5f;
    private float burstRadius = 2f;
    private ParticleOptions impactParticle;

    public CraftedBlockBoltProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public CraftedBlockBoltProjectile(Level level, LivingEntity owner) {
        super(ModEntities.CRAFTED_BLOCK_BOLT.get(), owner, level);
    }

    /** Takes the look from {@code values[visualKey]} (its Scale and Model too) and keeps the values for damage. */
    public void configure(ParamValues values, String visualKey, String defaultItemId) {
        // The values are kept whole because detonateNow reads "school" from them and passes them
        // on to particles and damage.
        this.values = values;
        SpellMakerUtil.applyVisual(this, SpellMakerUtil.resolveItem(values.getResourceLocation(visualKey, defaultItemId)),
                values.getFloat(visualKey + "Scale", 1f));
        setModelId(values.getString(visualKey + "Model", ""));
    }

    /** Sets the burst damage, its radius and its particle (null = none). */
    public void setImpactStats(float damage, float burstRadius, ParticleOptions impactParticle) {
        this.damage = damage;
        this.burstRadius = burstRadius;
        this.impactParticle = impactParticle;
    }

    /** Bursts here and now, then removes the shard; nothing happens if it is already gone. */
    public void detonateNow(ServerLevel level) {
        // Guards against a second burst: a hit and a caster's order in the same tick would
        // otherwise damage twice.
        if (this.m_213877_()) return;
        Vec3 c = this.m_20182_();
        if (impactParticle != null) {
            // Particle spread follows the radius: a radius of 2 gives 0.6 blocks on each axis.
            double spread = burstRadius * 0.3;
            SpellParticles.sendFor(values, level, impactParticle, c.f_82479_, c.f_82480_, c.f_82481_,
                    16, spread, spread, spread, 0.05);
        }
        // A missing or non-living owner becomes null, and the filter below then excludes no one.
        LivingEntity owner = this.m_19749_() instanceof LivingEntity le ? le : null;
        String school = values.getString("school", "irons_spellbooks:evocation");
        // The reach is the shard's own box grown by burstRadius on every side, so it is slightly
        // more than the radius.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(burstRadius),
                e -> e != owner && e.m_6084_())) {
            SpellMakerUtil.applyDamage(level, owner, this, target, damage, school, values);
        }
        // Removed after the damage, so the guard at the top stops any later call.
        this.m_146870_();
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42452_;
    }

    /**
     * No gravity, since the caster steers the shard.
     */
    @Override
    protected float m_7139_() {
        return 0f;
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Bursts only on the server.
        if (this.m_9236_() instanceof ServerLevel level) detonateNow(level);
    }
}
