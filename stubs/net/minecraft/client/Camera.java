// Stand-in for net.minecraft.client.Camera (Minecraft), not the real code.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

/** The point the world is seen from: at an entity's eyes, looking where it looks. */
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private Vector3f left = new Vector3f(1, 0, 0);
    private Vector3f up = new Vector3f(0, 1, 0);

    /** Puts the camera at the entity's eyes, facing its look direction. */
    void follow(Entity entity) {
        position = entity.m_146892_();
        Vec3 look = entity.m_20154_();
        Vector3f forward = new Vector3f((float) look.f_82479_, (float) look.f_82480_, (float) look.f_82481_);
        // Left is world-up x forward; straight up or down, any horizontal left will do.
        left = new Vector3f(0, 1, 0).cross(forward);
        if (left.lengthSquared() < 1.0E-8f) left.set(1, 0, 0);
        left.normalize();
        up = new Vector3f(forward).cross(left).normalize();
    }

    public Vec3 m_90583_() {
        return position;
    }

    public Vector3f m_252775_() {
        return new Vector3f(left);
    }

    public Vector3f m_253028_() {
        return new Vector3f(up);
    }
}
