// Stand-in for io.redspace.ironsspellbooks.item.Scroll (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The spell scroll item ({@code irons_spellbooks:scroll}): a one-slot spell container used up by casting. */
public class Scroll extends Item {
    public Scroll() {
        super(new Item.Properties().m_41487_(1));
    }

    /**
     * Host entry point, what using a scroll does: casts the scroll's spell at its level from
     * {@link CastSource#SCROLL}, then uses up the scroll. False when the hand holds no scroll with a spell.
     */
    public static boolean castFromHand(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!(stack.m_41720_() instanceof Scroll)) return false;
        SpellData data = ISpellContainer.get(stack).getSpellAtIndex(0);
        if (data == SpellData.EMPTY) return false;
        data.getSpell().castSpell(player.m_9236_(), data.getLevel(), player, CastSource.SCROLL);
        stack.m_41774_(1);
        return true;
    }
}
