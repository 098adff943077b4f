// Stand-in for net.minecraft.client.particle.Particle (Minecraft), not the real code.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/**
 * A client-side particle: where it is, how it moves, its colour and age. Ticking moves it by its
 * motion (gravity and friction applied, no block collision) and removes it when its lifetime is up.
 */
public abstract class Particle {
    protected double f_107209_, f_107210_, f_107211_;
    protected double f_107212_, f_107213_, f_107214_;
    protected double f_107215_, f_107216_, f_107217_;
    protected boolean f_107220_;
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107226_;
    protected float f_107227_ = 1f, f_107228_ = 1f, f_107229_ = 1f, f_107230_ = 1f;
    protected float f_107231_, f_107204_;
    protected float f_172258_ = 0.98f;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;
        this.f_107209_ = x;
        this.f_107210_ = y;
        this.f_107211_ = z;
        this.f_107225_ = (int) (4f / (f_107223_.m_188501_() * 0.9f + 0.1f));
    }

    /** A particle moving by exactly dx, dy, dz per tick at first. */
    protected Particle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        this(level, x, y, z);
        // In this stub the motion is taken as given, while Minecraft's matching constructor adds
        // random spread to it and rescales it.
        this.f_107215_ = dx;
        this.f_107216_ = dy;
        this.f_107217_ = dz;
    }

    /** One tick: ages, falls by its gravity, moves, slows by its friction; removed when too old. */
    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        f_107216_ -= 0.04 * f_107226_;
        f_107212_ += f_107215_;
        f_107213_ += f_107216_;
        f_107214_ += f_107217_;
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
    }

    /** Draws the particle into a buffer seen from the camera. */
    public abstract void m_5744_(VertexConsumer buffer, Camera camera, float partialTick);

    /** The sheet the particle is drawn with. */
    public abstract ParticleRenderType m_7556_();

    /** Sets the colour, 0..1 per channel. */
    public void m_107253_(float r, float g, float b) {
        this.f_107227_ = r;
        this.f_107228_ = g;
        this.f_107229_ = b;
    }

    public void m_107274_() {
        this.f_107220_ = true;
    }

    public boolean m_107276_() {
        return !f_107220_;
    }

    /** Packed light at the particle: full brightness in the stand-in. */
    protected int m_6355_(float partialTick) {
        return 0xF000F0;
    }

    /** Colour as 0xRRGGBB (host/test read-out). */
    public int color() {
        return Math.round(f_107227_ * 255) << 16 | Math.round(f_107228_ * 255) << 8 | Math.round(f_107229_ * 255);
    }

    /** Position x, y, z (host/test read-out). */
    public double[] position() {
        return new double[]{f_107212_, f_107213_, f_107214_};
    }
}
