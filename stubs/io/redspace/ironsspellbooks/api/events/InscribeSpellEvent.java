// Stand-in for io.redspace.ironsspellbooks.api.events.InscribeSpellEvent (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.SpellData;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted on the FORGE bus before a spell is written into a spell container; canceling stops it. */
@Cancelable
public class InscribeSpellEvent extends PlayerEvent {
    private final SpellData spellData;

    public InscribeSpellEvent(Player player, SpellData spellData) {
        super(player);
        this.spellData = spellData;
    }

    public SpellData getSpellData() {
        return spellData;
    }
}
