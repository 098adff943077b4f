// Stand-in for net.minecraft.world.inventory.MenuType (Minecraft), not the real code.
package net.minecraft.world.inventory;

/** The kind of a container menu; only its identity matters here. */
public class MenuType<T extends AbstractContainerMenu> {
}
