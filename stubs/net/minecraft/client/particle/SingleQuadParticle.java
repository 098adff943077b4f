// Stand-in for net.minecraft.client.particle.SingleQuadParticle (Minecraft), not the real code.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A particle drawn as one camera-facing square of side {@code 2 * quadSize}. */
public abstract class SingleQuadParticle extends Particle {
    private static final Matrix4f IDENTITY = new Matrix4f();
    protected float f_107663_;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107663_ = 0.2f * (f_107223_.m_188501_() * 0.5f + 0.5f);
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        super(level, x, y, z, dx, dy, dz);
        this.f_107663_ = 0.2f * (f_107223_.m_188501_() * 0.5f + 0.5f);
    }

    /** Writes the four corners of the square, facing the camera. */
    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        double x = f_107209_ + (f_107212_ - f_107209_) * partialTick;
        double y = f_107210_ + (f_107213_ - f_107210_) * partialTick;
        double z = f_107211_ + (f_107214_ - f_107211_) * partialTick;
        Vec3 cam = camera.m_90583_();
        Vector3f left = camera.m_252775_().mul(f_107663_);
        Vector3f up = camera.m_253028_().mul(f_107663_);
        // The corners always get texture coordinates 0 to 1 here, unlike Minecraft, which takes
        // them from the particle (for a sheet particle, its sprite's rectangle on the atlas).
        float[][] corners = {{-1, -1, 1, 1}, {-1, 1, 1, 0}, {1, 1, 0, 0}, {1, -1, 0, 1}};
        int light = m_6355_(partialTick);
        for (float[] c : corners) {
            buffer.m_252986_(IDENTITY,
                            (float) (x - cam.f_82479_ + left.x * c[0] + up.x * c[1]),
                            (float) (y - cam.f_82480_ + left.y * c[0] + up.y * c[1]),
                            (float) (z - cam.f_82481_ + left.z * c[0] + up.z * c[1]))
                    .m_7421_(c[2], c[3]).m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light);
            buffer.m_5752_();
        }
    }
}
