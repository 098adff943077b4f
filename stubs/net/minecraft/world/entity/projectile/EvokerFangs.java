// Stand-in for net.minecraft.world.entity.projectile.EvokerFangs (Minecraft), not the real code.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Fangs that bite living entities standing on them once, on their first tick, and vanish after 22 ticks. */
public class EvokerFangs extends Entity {
    private LivingEntity owner;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
    }

    public void m_36938_(LivingEntity newOwner) {
        owner = newOwner;
    }

    public LivingEntity m_19749_() {
        return owner;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ == 1 && !m_9236_().f_46443_) {
            for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82377_(0.2, 0, 0.2),
                    e -> e != owner && e.m_6084_())) {
                e.m_6469_(m_269291_().m_269104_(this, owner), 6.0f);
            }
        }
        if (f_19797_ >= 22) m_146870_();
    }
}
