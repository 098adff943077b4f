// Stand-in for net.minecraft.client.renderer.entity.ItemRenderer (Minecraft), not the real code.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Looks up item models. Every item's model has one sprite on the block atlas, named after the item:
 * {@code <ns>:block/<path>} for block items, {@code <ns>:item/<path>} for the others.
 */
public class ItemRenderer {
    /** The model an item stack is drawn with. */
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        Item item = stack.m_41720_();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) id = new ResourceLocation("missingno");
        String folder = item instanceof BlockItem ? "block/" : "item/";
        TextureAtlasSprite sprite = new TextureAtlasSprite(InventoryMenu.f_39692_,
                new ResourceLocation(id.m_135827_(), folder + id.m_135815_()), 0f, 1f, 0f, 1f);
        return () -> sprite;
    }
}
