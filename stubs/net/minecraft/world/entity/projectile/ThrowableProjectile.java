// Stand-in for net.minecraft.world.entity.projectile.ThrowableProjectile (Minecraft), not the real code.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A thrown projectile: each tick it checks its path for hits, moves, slows by 1% and falls by its gravity. */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z,
                                  Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    /** Thrown from just below the shooter's eyes, owned by the shooter. */
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        m_5602_(shooter);
    }

    /** How much the motion drops each tick. */
    protected float m_7139_() {
        return 0.03f;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        moveAndHit();
        // Minecraft uses 0.8 in water; this stub always uses 0.99.
        Vec3 v = m_20184_().m_82490_(0.99);
        m_20256_(m_20068_() ? v : v.m_82520_(0, -m_7139_(), 0));
    }
}
