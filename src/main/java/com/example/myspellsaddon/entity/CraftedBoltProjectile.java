package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.registry.ModEntities;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A thrown bolt (the pieces a barrage splits into): it deals its school damage, optionally over
 * time, to the living entity it hits and is removed on any hit.
 */
public class CraftedBoltProjectile extends CraftedVisualProjectile {
    /**
     * Defaults for a bolt that is never given setVisual or setDamageOverTime.
     */
    private float damage = 4f;
    private String school = "irons_spellbooks:fire";
    private boolean damageOverTime;
    private int dotDurationTicks = 60;
    private int dotTickInterval = 10;

    public CraftedBoltProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    /** A bolt owned by {@code owner} (may be null); the caller places and launches it. */
    public CraftedBoltProjectile(Level level, LivingEntity owner) {
        // Built without a shooter, so the owner may be null; it is set only when one is given.
        super(ModEntities.CRAFTED_BOLT.get(), level);
        if (owner != null) this.m_5602_(owner);
    }

    /** Sets the drawn item, the hit damage and the damage school. */
    public void setVisual(Item item, float damage, String school) {
        setVisualItem(item);
        this.damage = damage;
        this.school = school;
    }

    /** Turns damage over time on or off, with its duration and tick interval. */
    public void setDamageOverTime(boolean enabled, int durationTicks, int intervalTicks) {
        this.damageOverTime = enabled;
        this.dotDurationTicks = durationTicks;
        this.dotTickInterval = intervalTicks;
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42452_;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // Damage is dealt only on the server and only to living targets. Other hits still go
        // through super.
        if (!this.m_9236_().f_46443_ && result.m_82443_() instanceof LivingEntity target) {
            // A missing or non-living owner is passed as null.
            LivingEntity owner = this.m_19749_() instanceof LivingEntity le ? le : null;
            SpellMakerUtil.applyDamage((ServerLevel) this.m_9236_(), this, owner, target, damage, school,
                    damageOverTime, dotDurationTicks, dotTickInterval);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        // super dispatches an entity hit first, so damage is dealt before the removal below.
        super.m_6532_(result);
        // Any hit, on a block or an entity, removes the bolt on the server.
        if (!this.m_9236_().f_46443_) this.m_146870_();
    }
}
