// Stand-in for net.minecraft.world.item.Item (Minecraft), not the real code.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of item, with its stack size. */
public class Item {
    private final int maxStackSize;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
    }

    public int m_41459_() {
        return maxStackSize;
    }

    /** The item's name, {@code item.<namespace>.<path>}, as a translatable text. */
    public Component m_7626_(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        // Block items are named item. here too; Minecraft names them block.<namespace>.<path>.
        return Component.m_237115_(id == null ? "item.unknown" : "item." + id.m_135827_() + "." + id.m_135815_());
    }

    /** How an item is made. */
    public static class Properties {
        private int maxStackSize = 64;

        public Properties m_41487_(int size) {
            maxStackSize = size;
            return this;
        }
    }
}
