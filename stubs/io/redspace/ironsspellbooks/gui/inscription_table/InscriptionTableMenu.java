// Stand-in for io.redspace.ironsspellbooks.gui.inscription_table.InscriptionTableMenu (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.gui.inscription_table;

import io.redspace.ironsspellbooks.api.events.InscribeSpellEvent;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;

/** The inscription table's menu: a spellbook slot, a scroll slot and a result slot. */
public class InscriptionTableMenu extends AbstractContainerMenu {
    private static final MenuType<InscriptionTableMenu> TYPE = new MenuType<>();

    private final Player player;
    private final Slot spellBookSlot;
    private final Slot scrollSlot;
    private final Slot resultSlot;

    public InscriptionTableMenu(int containerId, Player player) {
        super(TYPE, containerId);
        this.player = player;
        SimpleContainer slots = new SimpleContainer(3);
        spellBookSlot = m_38897_(new Slot(slots, 0, 17, 21));
        scrollSlot = m_38897_(new Slot(slots, 1, 17, 53));
        resultSlot = m_38897_(new Slot(slots, 2, 208, 136));
    }

    /** Host entry point: the player opens an inscription table (the menu becomes the player's open menu). */
    public static InscriptionTableMenu open(Player player) {
        InscriptionTableMenu menu = new InscriptionTableMenu(1, player);
        player.f_36096_ = menu;
        return menu;
    }

    public Slot getSpellBookSlot() {
        return spellBookSlot;
    }

    public Slot getScrollSlot() {
        return scrollSlot;
    }

    public Slot getResultSlot() {
        return resultSlot;
    }

    /**
     * Host entry point, what pressing "inscribe" does: posts {@link InscribeSpellEvent} with the scroll's
     * spell; unless canceled, writes the scroll's spell (as the handlers left it) into the first free
     * slot of the book and uses up the scroll. Returns whether the spell was written.
     */
    public boolean inscribe() {
        ItemStack book = spellBookSlot.m_7993_();
        ItemStack scroll = scrollSlot.m_7993_();
        if (!ISpellContainer.isSpellContainer(book) || !ISpellContainer.isSpellContainer(scroll)) return false;
        SpellData offered = ISpellContainer.get(scroll).getSpellAtIndex(0);
        if (offered == SpellData.EMPTY) return false;
        if (MinecraftForge.EVENT_BUS.post(new InscribeSpellEvent(player, offered))) return false;
        SpellData data = ISpellContainer.get(scroll).getSpellAtIndex(0);
        ISpellContainerMutable spells = ISpellContainer.get(book).mutableCopy();
        for (int i = 0; i < spells.getMaxSpellCount(); i++) {
            if (spells.getSpellAtIndex(i) == SpellData.EMPTY) {
                if (!spells.addSpellAtIndex(data.getSpell(), data.getLevel(), i, false)) return false;
                ISpellContainer.set(book, spells.toImmutable());
                scroll.m_41774_(1);
                return true;
            }
        }
        return false;
    }
}
