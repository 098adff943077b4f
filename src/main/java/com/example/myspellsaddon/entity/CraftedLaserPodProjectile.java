package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.registry.ModEntities;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stationary beam emitter. Flies like a projectile until it hits something —
 * then it stays where it landed (no motion, no physics, no gravity) and fires a
 * beam at the nearest living target in range on a repeating interval, for a
 * fixed duration.
 *
 *  - mainVisual/mainVisualScale → the pod's look.
 *  - beam line → each shot damages every living entity along a line from the pod
 *    to the target, and spawns a particle trail.
 *  - shotIntervalTicks → how often a shot fires (hitscan, instant).
 *  - activeDurationTicks → total time the pod stays deployed before it despawns.
 */
public class CraftedLaserPodProjectile extends CraftedVisualProjectile {

    protected Item visualItem;
    protected float damage = 15f;
    protected String school = "irons_spellbooks:fire";
    protected ParticleOptions particle;
    protected boolean damageOverTime = false;
    protected int dotDurationTicks = 60;
    protected int dotTickInterval = 10;

    /** Max range (blocks) the pod scans for a live target when it tries to fire.
     *  If none is in range the pod stays silent (but still deployed). */
    protected double searchRadius = 10.0;
    /** Total ticks the pod stays deployed before despawning. */
    protected int activeDurationTicks = 160;
    /** Ticks between beam shots while deployed. */
    protected int shotIntervalTicks = 40;

    /**
     * Once set, this stays true. After it, tick skips vanilla movement and the pod stays fixed at
     * pos.
     */
    private boolean landed = false;
    private Vec3 pos;
    private int activeTicks = 0;
    private int ticksSinceShot = 0;
    /** Kept from {@link #configure} for the beam particle trail in {@link #fireShot}. */
    private ParamValues beamValues;

    public CraftedLaserPodProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public CraftedLaserPodProjectile(Level level, LivingEntity shooter) {
        super(ModEntities.CRAFTED_LASER_POD.get(), shooter, level);
    }

    public void configure(ParamValues p) {
        this.beamValues = p;
        this.damage = p.getFloat("damage", 15f);
        this.school = p.getString("school", "irons_spellbooks:fire");
        this.visualItem = SpellMakerUtil.resolveItem(p.getResourceLocation("mainVisual", "minecraft:snowball"));
        SpellMakerUtil.applyVisual(this, visualItem, p.getFloat("mainVisualScale", 1f));
        // Beam trail particle defaults to End Rod.
        this.particle = SpellMakerUtil.resolveParticle(p.getResourceLocation("particle", "minecraft:end_rod"), this.visualItem);
        this.damageOverTime = p.getBoolean("damageOverTime", false);
        this.dotDurationTicks = p.getInt("dotDurationTicks", 60);
        this.dotTickInterval = p.getInt("dotTickInterval", 10);
        this.searchRadius = p.getFloat("searchRadius", 10f);
        this.activeDurationTicks = Math.max(1, p.getInt("activeDurationTicks", 160));
        this.shotIntervalTicks = Math.max(1, p.getInt("shotIntervalTicks", 40));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (beamValues != null) tag.m_128365_("Params", beamValues.write());
        tag.m_128379_("Landed", landed);
        tag.m_128405_("ActiveTicks", activeTicks);
        tag.m_128405_("TicksSinceShot", ticksSinceShot);
    }

    /** Restores the settings, and a landed pod stays pinned where it was saved with its timers. */
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Params")) configure(ParamValues.read(tag.m_128469_("Params")));
        landed = tag.m_128471_("Landed");
        activeTicks = tag.m_128451_("ActiveTicks");
        ticksSinceShot = tag.m_128451_("TicksSinceShot");
        if (landed) {
            pos = this.m_20182_();
            this.f_19794_ = true;
        }
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42452_;
    }

    @Override
    protected void m_6532_(HitResult result) {
        // Settle: freeze where it landed and become noclip so nothing can push it.
        super.m_6532_(result);
        // Landing only happens on the server and only once. Later hits, while noclip, do not move
        // pos.
        if (this.m_9236_().f_46443_ || landed) return;
        landed = true;
        pos = this.m_20182_();
        this.m_20256_(Vec3.f_82478_);
        // With noclip, no gravity and a velocity of zero, nothing moves the pod. The position is
        // still forced back every tick.
        this.f_19794_ = true;
        this.m_20242_(true);
        this.f_19812_ = true;
    }

    @Override
    public void m_8119_() {
        if (!landed) {
            super.m_8119_();
            return;
        }
        // Pinned in place — skip vanilla movement entirely.
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // The tick counter is advanced by hand because super.tick is skipped.
        this.f_19797_++;
        if (this.m_9236_().f_46443_) return;
        ServerLevel level = (ServerLevel) this.m_9236_();
        activeTicks++;
        // The pod expires after activeDurationTicks ticks once landed. Flight time does not count
        // toward this.
        if (activeTicks >= activeDurationTicks) {
            this.m_146870_();
            return;
        }
        ticksSinceShot++;
        // The first shot fires shotIntervalTicks after landing, not at the moment it lands.
        if (ticksSinceShot >= shotIntervalTicks) {
            ticksSinceShot = 0;
            fireShot(level);
        }
    }

    /** Fire one beam shot at the nearest living target within range. Silent if
     *  nothing is in range. Damages every entity along the beam line. */
    private void fireShot(ServerLevel level) {
        LivingEntity owner = this.m_19749_() instanceof LivingEntity le ? le : null;
        // The search box grows the pod's hitbox by searchRadius in every direction. It is a cube,
        // so targets in its corners can be farther away than searchRadius.
        AABB box = this.m_20191_().m_82400_(searchRadius);
        List<LivingEntity> nearby = level.m_6443_(LivingEntity.class, box,
                e -> e != owner && e.m_6084_());
        LivingEntity target = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : nearby) {
            // Squared distance is enough to find the nearest target.
            double d = e.m_20280_(this);
            if (d < bestDist) {
                bestDist = d;
                target = e;
            }
        }
        if (target == null) return;

        // Beam runs from just above the pod to the target's centre; everything along it is hit.
        Vec3 from = pos.m_82520_(0, 0.3, 0);
        Vec3 to = target.m_20191_().m_82399_();
        // Every entity along the line takes damage, not just the chosen target.
        for (LivingEntity e : SpellMakerUtil.gatherAlongLine(level, from, to, owner)) {
            SpellMakerUtil.applyDamage(level, this, owner, e, damage, school,
                    damageOverTime, dotDurationTicks, dotTickInterval);
        }
        SpellMakerUtil.spawnParticleLineFor(beamValues, level, particle, from, to, 12);
    }
}
