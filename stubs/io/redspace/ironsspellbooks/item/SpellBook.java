// Stand-in for io.redspace.ironsspellbooks.item.SpellBook (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.util.Utils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A spellbook: a spell container the player wears in the {@code spellbook} curio slot and casts from. */
public class SpellBook extends Item {
    private final int maxSpellSlots;

    public SpellBook(int maxSpellSlots) {
        super(new Item.Properties().m_41487_(1));
        this.maxSpellSlots = maxSpellSlots;
    }

    public int getMaxSpellSlots() {
        return maxSpellSlots;
    }

    /**
     * Host entry point, what casting the selected spell does: casts the spell in slot {@code index} of
     * the player's equipped spellbook at its level from {@link CastSource#SPELLBOOK}. False when there
     * is no equipped book or the slot is empty.
     */
    public static boolean castSpell(ServerPlayer player, int index) {
        ItemStack book = Utils.getPlayerSpellbookStack(player);
        if (book.m_41619_()) return false;
        SpellData data = ISpellContainer.get(book).getSpellAtIndex(index);
        if (data == SpellData.EMPTY) return false;
        data.getSpell().castSpell(player.m_9236_(), data.getLevel(), player, CastSource.SPELLBOOK);
        return true;
    }
}
