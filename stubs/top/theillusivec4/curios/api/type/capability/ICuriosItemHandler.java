// Stand-in for top.theillusivec4.curios.api.type.capability.ICuriosItemHandler (Curios), not the real code.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

/** An entity's curio slots, each with a slot type id such as {@code spellbook} or {@code ring}. */
public interface ICuriosItemHandler {
    /** Every curio slot of the entity, in the order they were made. */
    IItemHandlerModifiable getEquippedCurios();

    /** Puts a stack in the {@code index}-th slot of a slot type, making slots of that type as needed (host entry point to equip). */
    void setEquippedCurio(String identifier, int index, ItemStack stack);
}
