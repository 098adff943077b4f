// Stand-in for net.minecraft.world.entity.LivingEntity (Minecraft), not the real code.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An entity with health. */
public abstract class LivingEntity extends Entity {
    private float health;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = m_21233_();
    }

    public float m_21233_() {
        return 20.0f;
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float value) {
        health = Math.max(0, Math.min(m_21233_(), value));
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0;
    }
}
