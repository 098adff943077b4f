package com.example.myspellsaddon.client;

import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.BlockItem;
import org.joml.Quaternionf;

/**
 * Draws a flying block shard: when its picked item is a block and no model is picked, that block
 * as a whole block, centred on the shard, scaled and turned along its flight; otherwise as the
 * other crafted projectiles are drawn.
 */
public class CraftedBlockBoltRenderer extends PickedModelOrItemRenderer<CraftedBlockBoltProjectile> {
    private final BlockRenderDispatcher blocks;

    public CraftedBlockBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blocks = context.m_234597_();
    }

    @Override
    public void m_7392_(CraftedBlockBoltProjectile bolt, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        // A picked model takes priority over the block. A picked item that is not a block also
        // falls back to the base renderer.
        if (!bolt.getModelId().isBlank() || !(bolt.getVisualItem() instanceof BlockItem block)) {
            super.m_7392_(bolt, yaw, partialTick, pose, buffers, light);
            return;
        }
        float scale = bolt.getVisualScale();
        pose.m_85836_();
        // Lifts the pivot to half the bolt's height, so the block is centred on the bolt.
        pose.m_252880_(0f, bolt.m_20206_() / 2f, 0f);
        pose.m_252781_(new Quaternionf().rotationYXZ((float) Math.toRadians(-yaw),
                (float) Math.toRadians(bolt.m_146909_()), 0f));
        pose.m_85841_(scale, scale, scale);
        // This runs after scaling: the block model spans 0 to 1, so shifting by -0.5 centres it on
        // the pivot at any scale.
        pose.m_252880_(-0.5f, -0.5f, -0.5f);
        blocks.m_110912_(block.m_40614_().m_49966_(), pose, buffers, light, OverlayTexture.f_118083_);
        // Matches the push above. The early return above happens before anything is pushed.
        pose.m_85849_();
    }
}
