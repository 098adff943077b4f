// Stand-in for net.minecraft.client.renderer.block.model.ItemTransforms (Minecraft), not the real code.
package net.minecraft.client.renderer.block.model;

/** How a model is placed in each display context; the stand-in keeps none. */
public class ItemTransforms {
    /** No transforms in any context. */
    public static final ItemTransforms f_111786_ = new ItemTransforms();
}
