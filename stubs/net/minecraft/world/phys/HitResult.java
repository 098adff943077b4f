// Stand-in for net.minecraft.world.phys.HitResult (Minecraft), not the real code.
package net.minecraft.world.phys;

/** What a ray or a moving entity hit, and where. */
public abstract class HitResult {
    protected final Vec3 f_82445_;

    protected HitResult(Vec3 location) {
        f_82445_ = location;
    }

    public Vec3 m_82450_() {
        return f_82445_;
    }

    public abstract Type m_6662_();

    /** Nothing, a block or an entity. */
    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
