// Stand-in for net.minecraft.world.entity.projectile.AbstractHurtingProjectile (Minecraft), not the real code.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A fireball-like projectile: no gravity; each tick its power is added to its motion (then times 0.95). */
public abstract class AbstractHurtingProjectile extends Projectile {
    public double f_36813_;
    public double f_36814_;
    public double f_36815_;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        moveAndHit();
        // Minecraft uses 0.8, not 0.95, in water.
        m_20256_(m_20184_().m_82520_(f_36813_, f_36814_, f_36815_).m_82490_(0.95));
    }
}
