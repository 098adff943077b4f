// Stand-in for net.minecraft.client.particle.ParticleEngine (Minecraft), not the real code.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;

/**
 * Spawns the client's particles into its current level. Nothing is drawn: each spawn is recorded
 * in {@link #spawned}.
 */
public class ParticleEngine {
    /** One spawned particle and the options it was made from. */
    public record Spawned(ParticleOptions options, Particle particle) {}

    /** Every particle spawned so far, in order (host/test read-out). */
    public final List<Spawned> spawned = new ArrayList<>();

    /** Spawns a particle at x, y, z moving by dx, dy, dz, and returns it. */
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        Particle particle = new Particle(Minecraft.m_91087_().f_91073_, x, y, z, dx, dy, dz) {
        };
        spawned.add(new Spawned(options, particle));
        return particle;
    }
}
