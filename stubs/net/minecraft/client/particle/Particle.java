// Stand-in for net.minecraft.client.particle.Particle (Minecraft), not the real code.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/** A client-side particle: where it is, how it moves, its colour. */
public abstract class Particle {
    private final ClientLevel level;
    private final double x, y, z;
    private final double dx, dy, dz;
    private float r = 1f, g = 1f, b = 1f;

    protected Particle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** Sets the colour, 0..1 per channel. */
    public void m_107253_(float r, float g, float b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /** Colour as 0xRRGGBB (host/test read-out). */
    public int color() {
        return Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
    }

    /** Position x, y, z (host/test read-out). */
    public double[] position() {
        return new double[]{x, y, z};
    }

    /** Motion per tick dx, dy, dz (host/test read-out). */
    public double[] motion() {
        return new double[]{dx, dy, dz};
    }
}
