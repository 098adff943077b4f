// Stand-in for net.minecraft.world.inventory.InventoryMenu (Minecraft), not the real code.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** The player's own inventory menu; also names the block texture atlas. */
public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation f_39692_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        // Adds none of Minecraft's 46 slots.
        super(null, 0);
    }
}
