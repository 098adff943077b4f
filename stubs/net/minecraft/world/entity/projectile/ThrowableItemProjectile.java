// Stand-in for net.minecraft.world.entity.projectile.ThrowableItemProjectile (Minecraft), not the real code.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** A thrown projectile that shows an item. */
public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z,
                                      Level level) {
        super(type, x, y, z, level);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter,
                                      Level level) {
        super(type, shooter, level);
    }

    /** The item shown when none was set. */
    protected abstract Item m_7881_();
}
