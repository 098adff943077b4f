// Stand-in for net.minecraft.server.Bootstrap (Minecraft), not the real code.
package net.minecraft.server;

import net.minecraft.core.particles.ParticleTypes;

/** Fills the registries with the vanilla entries, once. */
public class Bootstrap {
    private static boolean done;

    public static synchronized void m_135870_() {
        if (done) return;
        done = true;
        touch(ParticleTypes.class);
    }

    private static void touch(Class<?> holder) {
        try {
            Class.forName(holder.getName(), true, holder.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
