// Stand-in for net.minecraft.client.renderer.block.model.ItemOverrides (Minecraft), not the real code.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Picks the model an item stack is drawn with; without override entries that is the model itself. */
public class ItemOverrides {
    /** Overrides with no entries. */
    public static final ItemOverrides f_111734_ = new ItemOverrides();

    protected ItemOverrides() {
    }

    /** The model for a stack (the given model when nothing overrides it). */
    public BakedModel m_173464_(BakedModel model, ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        return model;
    }
}
