// Stand-in for net.minecraft.world.SimpleContainer (Minecraft), not the real code.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots, all empty at first. */
public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return items.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items[slot];
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Stored as given; the game caps the count and refuses null.
        items[slot] = stack;
    }
}
