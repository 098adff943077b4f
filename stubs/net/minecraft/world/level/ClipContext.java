// Stand-in for net.minecraft.world.level.ClipContext (Minecraft), not the real code.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A block ray: from, to, which blocks stop it and which fluids (there are no fluids here). */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;

    /**
     * The fluid and entity are ignored here, unlike Minecraft, which uses both.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    public Vec3 m_45702_() {
        return from;
    }

    public Vec3 m_45693_() {
        return to;
    }

    /** Whether this ray stops at the block: colliders stop at blocks with collision, the rest at any non-air. */
    boolean stopsAt(BlockState state) {
        return block == Block.COLLIDER ? state.m_280296_() : !state.m_60795_();
    }

    /** Which block shapes stop the ray. */
    public enum Block {
        COLLIDER, OUTLINE, VISUAL
    }

    /** Which fluids stop the ray. */
    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER
    }
}
