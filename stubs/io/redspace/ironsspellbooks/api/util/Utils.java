// Stand-in for io.redspace.ironsspellbooks.api.util.Utils (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.util;

import io.redspace.ironsspellbooks.item.SpellBook;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/** Helpers of the spellbook mod. */
public class Utils {
    /** The spellbook the player wears in a curio slot, or the empty stack. */
    public static ItemStack getPlayerSpellbookStack(Player player) {
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(player).resolve().orElse(null);
        if (curios == null) return ItemStack.f_41583_;
        IItemHandlerModifiable equipped = curios.getEquippedCurios();
        for (int i = 0; i < equipped.getSlots(); i++) {
            if (equipped.getStackInSlot(i).m_41720_() instanceof SpellBook) return equipped.getStackInSlot(i);
        }
        return ItemStack.f_41583_;
    }
}
