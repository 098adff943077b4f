// Stand-in for net.minecraft.client.renderer.entity.ItemRenderer (Minecraft), not the real code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Looks up item models: the item's {@code #inventory} model in the client's model manager, then its
 * overrides pick the model for the stack. Drawing an item draws nothing: each draw is recorded in
 * {@link #drawn}.
 */
public class ItemRenderer {
    /** One item drawn: the stack, the model it was drawn with and where. */
    public record Drawn(ItemStack stack, BakedModel model, ItemDisplayContext context) {}

    /** Every item drawn so far, in order (host/test read-out). */
    public final List<Drawn> drawn = new ArrayList<>();

    /** The model an item stack is drawn with. */
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        ModelManager models = Minecraft.m_91087_().m_91304_();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        BakedModel model = id == null ? models.m_119409_() : models.m_119422_(new ModelResourceLocation(id, "inventory"));
        BakedModel picked = model.m_7343_().m_173464_(model, stack, level instanceof ClientLevel c ? c : null, entity, seed);
        return picked == null ? models.m_119409_() : picked;
    }

    /** Draws an item stack (nothing when empty) with the model {@link #m_174264_} picks for it. */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
                          PoseStack pose, MultiBufferSource buffers, Level level, int seed) {
        if (stack.m_41619_()) return;
        drawn.add(new Drawn(stack, m_174264_(stack, level, null, seed), context));
    }
}
