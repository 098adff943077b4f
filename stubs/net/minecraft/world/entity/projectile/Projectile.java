// Stand-in for net.minecraft.world.entity.projectile.Projectile (Minecraft), not the real code.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Something shot by an owner that hits entities and blocks. */
public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity newOwner) {
        owner = newOwner;
    }

    public Entity m_19749_() {
        return owner;
    }

    /** Sets the motion along a direction at a speed, with a little random spread. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_();
        if (inaccuracy > 0) {
            double s = 0.0172275 * inaccuracy;
            // Uniform spread of ±s/2 per axis here; Minecraft uses a triangular spread of ±s.
            dir = dir.m_82520_((m_9236_().f_46441_.m_188500_() - 0.5) * s, (m_9236_().f_46441_.m_188500_() - 0.5) * s,
                    (m_9236_().f_46441_.m_188500_() - 0.5) * s);
        }
        Vec3 motion = dir.m_82490_(velocity);
        m_20256_(motion);
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        // Minecraft uses atan2(x, z) and atan2(y, horizontal) without the minus signs for
        // projectiles.
        m_146922_((float) Math.toDegrees(Math.atan2(-motion.f_82479_, motion.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(-motion.f_82480_, horizontal)));
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    /** Whether this projectile can hit an entity: a living one that is alive and not its owner. */
    protected boolean m_5603_(Entity target) {
        // Minecraft accepts any pickable entity, not only living ones.
        return target instanceof LivingEntity && target != owner && target.m_6084_();
    }

    /** Sends a hit on to the entity or block handler. */
    protected void m_6532_(HitResult result) {
        if (result.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) result);
        else if (result.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) result);
    }

    protected void m_5790_(EntityHitResult result) {
    }

    protected void m_8060_(BlockHitResult result) {
    }

    /**
     * Stand-in helper for the subclasses' ticks: finds the first entity box or solid block on this
     * tick's path, reports it through {@link #m_6532_}, then moves by the motion unless removed.
     */
    protected void moveAndHit() {
        Vec3 from = m_20182_(), to = from.m_82549_(m_20184_());
        BlockHitResult block = m_9236_().m_45547_(
                new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = block.m_6662_() == HitResult.Type.BLOCK ? block.m_82450_() : to;
        HitResult hit = block.m_6662_() == HitResult.Type.BLOCK ? block : null;
        double best = Double.MAX_VALUE;
        for (Entity e : m_9236_().m_45933_(this, new AABB(from, end).m_82400_(1.0))) {
            if (!m_5603_(e)) continue;
            double t = enterAt(e.m_20191_().m_82400_(0.3), from, end);
            if (t >= 0 && t < best) {
                best = t;
                hit = new EntityHitResult(e, from.m_82549_(end.m_82546_(from).m_82490_(t)));
            }
        }
        if (hit != null) m_6532_(hit);
        if (!m_213877_()) m_146884_(m_20182_().m_82549_(m_20184_()));
    }

    /** Where (0..1) a segment enters a box, or -1 when it misses it. */
    private static double enterAt(AABB b, Vec3 from, Vec3 to) {
        double[] lo = {b.f_82288_, b.f_82289_, b.f_82290_}, hi = {b.f_82291_, b.f_82292_, b.f_82293_};
        double[] p = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - p[0], to.f_82480_ - p[1], to.f_82481_ - p[2]};
        double tMin = 0, tMax = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (p[i] < lo[i] || p[i] > hi[i]) return -1;
                continue;
            }
            double t1 = (lo[i] - p[i]) / d[i], t2 = (hi[i] - p[i]) / d[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return -1;
        }
        return tMin;
    }
}
