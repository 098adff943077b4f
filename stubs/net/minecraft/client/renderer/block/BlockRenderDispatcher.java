// Stand-in for net.minecraft.client.renderer.block.BlockRenderDispatcher (Minecraft), not the real code.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

/** Draws blocks. Nothing is drawn: each block drawn on its own is recorded in {@link #drawn}. */
public class BlockRenderDispatcher {
    /** Every block state drawn on its own so far, in order (host/test read-out). */
    public final List<BlockState> drawn = new ArrayList<>();

    /** Draws one block state as a whole block at the pose's origin. */
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        drawn.add(state);
    }
}
