package com.example.myspellsaddon.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws every falling block with its block's own model, the block's bottom at the entity's feet.
 * Unlike the game's renderer it also draws a falling block that matches the block at its position:
 * the spells' frozen falling-block props (platforms, walls) sit in and beside real blocks.
 */
public class SkinnedFallingBlockRenderer extends EntityRenderer<FallingBlockEntity> {
    private final BlockRenderDispatcher blocks;

    public SkinnedFallingBlockRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blocks = context.m_234597_();
        // A shadow sized for a one-block-wide prop.
        this.f_114477_ = 0.5f;
    }

    @Override
    public void m_7392_(FallingBlockEntity entity, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        BlockState state = entity.m_31983_();
        // This returns before the pose push, so the push and pop below always stay paired.
        if (state.m_60795_()) return;
        pose.m_85836_();
        // The model spans one block from its corner. Shifting it by half a block on x and z
        // centres it on the entity and leaves its bottom at the feet.
        pose.m_252880_(-0.5f, 0f, -0.5f);
        blocks.m_110912_(state, pose, buffers, light, OverlayTexture.f_118083_);
        pose.m_85849_();
        // This runs after the pop, so the base renderer gets the pose as it was passed in.
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(FallingBlockEntity entity) {
        // Block models are drawn from the block atlas, so that is the texture reported.
        return InventoryMenu.f_39692_;
    }
}
