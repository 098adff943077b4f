// Stand-in for net.minecraft.world.damagesource.DamageSources (Minecraft), not the real code.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Makes the common damage sources. */
public class DamageSources {

    public DamageSource m_269104_(Entity direct, Entity causing) {
        return new DamageSource(DamageTypes.key("indirect_magic"), direct, causing);
    }

    public DamageSource m_269548_() {
        return new DamageSource(DamageTypes.key("lightning_bolt"));
    }
}
