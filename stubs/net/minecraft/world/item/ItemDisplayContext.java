// Stand-in for net.minecraft.world.item.ItemDisplayContext (Minecraft), not the real code.
package net.minecraft.world.item;

/** Where an item is being drawn (on the ground, in a hand, in a GUI …); only the contexts the mod names. */
public enum ItemDisplayContext {
    GROUND
}
