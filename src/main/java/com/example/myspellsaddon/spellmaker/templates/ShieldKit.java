package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.SpellVisualProp;
import com.example.myspellsaddon.spellmaker.DrawnSpellUtil;
import com.example.myspellsaddon.spellmaker.SpellEntityGuard;
import com.example.myspellsaddon.spellmaker.SpellParticles;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Wielded-shape helpers: detecting and blocking hostile projectiles, shoving
 * melee attackers.
 */
final class ShieldKit {
    private ShieldKit() {}

    /** True for spell visuals and for projectiles owned by the caster or an ally — never blocked. */
    static boolean friendly(LivingEntity caster, Projectile projectile) {
        // The Object cast lets the instanceof test compile whatever the declared relation between
        // the two types.
        if ((Object) projectile instanceof SpellVisualProp) return true;
        // Ownership recorded by SpellEntityGuard is checked first, so guarded projectiles count as
        // friendly even without a vanilla owner.
        if (caster.m_20148_().equals(SpellEntityGuard.ownerOf(projectile))) return true;
        Entity owner = projectile.m_19749_();
        // A projectile with no owner counts as hostile.
        if (owner == null) return false;
        return owner == caster || (owner instanceof LivingEntity le && DrawnSpellUtil.isAlly(caster, le));
    }

    /** Live, non-friendly projectiles currently inside a bounding region. */
    static List<Projectile> incoming(ServerLevel level, LivingEntity caster, AABB region, Predicate<Vec3> inside) {
        return level.m_6443_(Projectile.class, region,
                p -> p.m_6084_() && !friendly(caster, p) && inside.test(p.m_20182_()));
    }

    /** Consume a projectile with a spark. */
    static void block(ServerLevel level, Projectile projectile, ParticleOptions spark) {
        Vec3 at = projectile.m_20182_();
        SpellParticles.send(level, spark, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.15, 0.15, 0.15, 0.08);
        projectile.m_146870_();
    }

    /** Reverse a projectile's flight and make the caster its owner. */
    static void reflect(LivingEntity caster, Projectile projectile) {
        // Velocity is reversed and boosted by 10%, so a projectile at speed 2 returns at 2.2.
        Vec3 v = projectile.m_20184_().m_82490_(-1.1);
        projectile.m_5602_(caster);
        projectile.m_20256_(v);
        // These flags make the change in motion reach clients and be treated as externally pushed.
        projectile.f_19812_ = true;
        projectile.f_19864_ = true;
    }

    /** Shove a melee attacker outward from the shield using real velocity. */
    static void shove(LivingEntity target, Vec3 origin, double strength) {
        Vec3 offset = target.m_20182_().m_82546_(origin);
        Vec3 away = new Vec3(offset.f_82479_, 0.0, offset.f_82481_);
        // A target standing exactly over the origin is pushed along +z rather than normalising a
        // zero vector.
        away = away.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : away.m_82541_();
        // Horizontal speed equals strength; vertical lift is always 0.25 regardless of strength.
        target.m_20334_(away.f_82479_ * strength, 0.25, away.f_82481_ * strength);
        target.f_19864_ = true;
    }

    /** Distance from a point to the finite segment between a and b. */
    static double distToSegment(Vec3 point, Vec3 a, Vec3 b) {
        Vec3 seg = b.m_82546_(a);
        double lenSq = seg.m_82556_();
        // t is the projection onto the segment clamped to 0..1; a degenerate segment shorter than
        // 1e-4 uses endpoint a.
        double t = lenSq < 1.0E-8 ? 0 : Math.max(0, Math.min(1, point.m_82546_(a).m_82526_(seg) / lenSq));
        Vec3 closest = a.m_82549_(seg.m_82490_(t));
        return point.m_82554_(closest);
    }
}
