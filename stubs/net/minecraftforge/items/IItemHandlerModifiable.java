// Stand-in for net.minecraftforge.items.IItemHandlerModifiable (Forge), not the real code.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** Numbered item slots that can be read and set. */
public interface IItemHandlerModifiable {
    /**
     * Forge's version also extends IItemHandler and adds setStackInSlot.
     */
    int getSlots();

    ItemStack getStackInSlot(int slot);
}
