package com.example.myspellsaddon.spellmaker;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Targeting for templates: who counts as an enemy or ally, what the caster aims at (an enemy, a
 * block, the ground) and when a drawn or held cast is over.
 */
public final class DrawnSpellUtil {
    private DrawnSpellUtil() {}

    /**
     * Whether {@code other} is on the caster's side: the caster itself, a teammate (checked both
     * ways, so tamed pets count), or an entity the caster's spells summoned.
     */
    public static boolean isAlly(LivingEntity caster, LivingEntity other) {
        // The teammate check runs both ways because the relation may hold from only one side. The
        // summon check fails when the entity has no recorded owner.
        return other == caster || caster.m_7307_(other) || other.m_7307_(caster)
                || caster.m_20148_().equals(SpellEntityGuard.ownerOf(other));
    }

    /** A living, alive entity that is not the caster nor an ally. */
    static boolean isEnemy(LivingEntity caster, LivingEntity e) {
        // The caster is excluded first, and a dead entity is never an enemy.
        return e != caster && e.m_6084_() && !isAlly(caster, e);
    }

    /** Enemies whose box is within {@code radius} of {@code center}. */
    public static List<LivingEntity> enemiesNear(ServerLevel level, LivingEntity caster, Vec3 center, double radius) {
        // The box query is a cube with half-width radius. The distance test trims it to a sphere
        // measured to the nearest point of each body, so a large mob at the edge still counts.
        return level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
                e -> isEnemy(caster, e) && distSqToBox(e.m_20191_(), center) <= radius * radius);
    }

    /** The block face the caster looks at within {@code range}, else the point {@code range} ahead of the eyes. */
    public static Vec3 lookPoint(ServerLevel level, LivingEntity caster, double range) {
        Vec3 eye = caster.m_146892_();
        Vec3 end = eye.m_82549_(caster.m_20154_().m_82490_(range));
        // The ray stops at block collision shapes, passes through fluids and ignores the caster.
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        // A miss gives the full-range point, so the result is never null.
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    /** The ground under the look point (pulled back a little so a wall hit lands in front of it). */
    public static Vec3 groundLookPoint(ServerLevel level, LivingEntity caster, double range) {
        // Stepping 0.05 back along the look keeps a wall hit off the wall face before snapping
        // down.
        Vec3 p = lookPoint(level, caster, range).m_82546_(caster.m_20154_().m_82490_(0.05));
        return SpellMakerUtil.groundSnap(level, caster, p);
    }

    /** The nearest enemy the look ray touches before it meets a block, or null. */
    public static LivingEntity aimedEnemy(ServerLevel level, LivingEntity caster, double range) {
        Vec3 eye = caster.m_146892_();
        Vec3 end = lookPoint(level, caster, range);
        // The line ends at the look point, so enemies behind a block are skipped. The 0.3 widens
        // the ray, and among the enemies it touches the one nearest the eyes wins.
        return SpellMakerUtil.gatherAlongLine(level, eye, end, caster, 0.3).stream().filter(e -> isEnemy(caster, e))
                .min(Comparator.comparingDouble(e -> e.m_20238_(eye))).orElse(null);
    }

    /** The middle of the aimed enemy, else the look point. */
    public static Vec3 enemyAimPoint(ServerLevel level, LivingEntity caster, double range) {
        LivingEntity target = aimedEnemy(level, caster, range);
        return target != null ? target.m_20191_().m_82399_() : lookPoint(level, caster, range);
    }

    /** The ground under the aimed enemy, else under the look point. */
    public static Vec3 enemyGroundPoint(ServerLevel level, LivingEntity caster, double range) {
        LivingEntity target = aimedEnemy(level, caster, range);
        // Snaps from the target's position rather than its box centre.
        return target != null ? SpellMakerUtil.groundSnap(level, caster, target.m_20182_())
                : groundLookPoint(level, caster, range);
    }

    /** Whether a drawn cast is over: {@code tick} reached {@code maxTicks}, or the caster died or left. */
    public static boolean finished(LivingEntity caster, int tick, int maxTicks) {
        // Also ends when the caster is removed from the world, not only when it dies.
        return tick >= maxTicks || !caster.m_6084_() || caster.m_213877_();
    }

    private static double distSqToBox(AABB box, Vec3 p) {
        // For each axis, the gap outside the box, or zero when the point is within that span.
        // Example: box x 0..1 and point x 3 give dx 2.
        double dx = Math.max(0, Math.max(box.f_82288_ - p.f_82479_, p.f_82479_ - box.f_82291_));
        double dy = Math.max(0, Math.max(box.f_82289_ - p.f_82480_, p.f_82480_ - box.f_82292_));
        double dz = Math.max(0, Math.max(box.f_82290_ - p.f_82481_, p.f_82481_ - box.f_82293_));
        return dx * dx + dy * dy + dz * dz;
    }
}
