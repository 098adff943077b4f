// Stand-in for net.minecraft.world.level.block.state.BlockState (Minecraft), not the real code.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/** A block as placed in the world; each block has one state here. */
public class BlockState {
    private final Block block;
    private final boolean air;
    private final boolean collision;

    public BlockState(Block block, boolean air, boolean collision) {
        this.block = block;
        this.air = air;
        this.collision = collision;
    }

    public boolean m_60795_() {
        return air;
    }

    /** Whether a placed block may take this one's place: air, or a block without collision (a plant). */
    public boolean m_247087_() {
        // Unlike here, Minecraft's saplings and pressure plates are not replaceable.
        return air || !collision;
    }

    /** Whether the block stops movement (it has a collision box). */
    public boolean m_280296_() {
        return collision;
    }
}
