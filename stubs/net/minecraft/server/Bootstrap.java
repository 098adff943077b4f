// Stand-in for net.minecraft.server.Bootstrap (Minecraft), not the real code.
package net.minecraft.server;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** Fills the registries with the vanilla entries, once, by loading each holder class (blocks before items). */
public class Bootstrap {
    private static boolean done;

    public static synchronized void m_135870_() {
        if (done) return;
        done = true;
        for (Class<?> holder : new Class<?>[] {ParticleTypes.class, SoundEvents.class, Blocks.class, Items.class,
                EntityType.class, MobEffects.class}) {
            touch(holder);
        }
    }

    private static void touch(Class<?> holder) {
        try {
            Class.forName(holder.getName(), true, holder.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
