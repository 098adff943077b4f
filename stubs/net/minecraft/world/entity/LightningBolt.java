// Stand-in for net.minecraft.world.entity.LightningBolt (Minecraft), not the real code.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** A lightning strike: on its first tick it hurts and ignites living entities close by, then it fades after 2 more ticks. */
public class LightningBolt extends Entity {
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void m_20879_(ServerPlayer player) {
        cause = player;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Unlike Minecraft, no fire is placed on blocks here.
        if (f_19797_ == 1 && !m_9236_().f_46443_) {
            for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82377_(3, 3, 3).m_82386_(0, 3, 0),
                    e -> e.m_6084_())) {
                e.m_20254_(8);
                e.m_6469_(m_269291_().m_269548_(), 5.0f);
            }
        }
        if (f_19797_ >= 3) m_146870_();
    }
}
