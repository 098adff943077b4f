/*
 * Checks BindClassCoreSpellPacket against a class core held in the main hand. A player without
 * permission changes nothing. A player at permission level 2 binds a hybrid craft into slot 2 of
 * the core, and that spell then casts both with the core in hand and with it worn in a curio slot.
 * A last packet, with its flag set to true, clears the slot's spell and its template id.
 */
package com.example.myspellsaddon.network;

import static com.example.myspellsaddon.TestGame.barrageHybrid;
import static com.example.myspellsaddon.TestGame.sendToServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.item.ClassCoreItem;
import com.example.myspellsaddon.registry.ModItems;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import org.junit.jupiter.api.Test;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;

class BindClassCoreSpellPacketTest {
    private static final String FIRE = "myspellsaddon:hybrid_template_fire";

    private static BindClassCoreSpellPacket bind(float damage) {
        // Binds FIRE into core slot 2 with the hybrid template id and the values from
        // barrageHybrid; the asserts read back slot 2 and FIRE.
        return new BindClassCoreSpellPacket(InteractionHand.MAIN_HAND, 2, FIRE, 3, false, "hybrid", barrageHybrid(damage).asMap());
    }

    @Test
    void anOperatorBindsACraftIntoACoreThatThenCastsItInHandOrWorn() {
        TestGame game = new TestGame();
        Zombie target = game.zombie(0, 9);
        ItemStack core = new ItemStack(ModItems.CLASS_CORE.get());
        game.player.m_21008_(InteractionHand.MAIN_HAND, core);
        sendToServer(bind(10));
        // A max spell count of 0 shows the first bind, sent before any permission was granted,
        // gave the core no spells.
        assertEquals(0, ISpellContainer.get(core).getMaxSpellCount());

        game.player.setPermissionLevel(2);
        sendToServer(bind(10));
        assertEquals(FIRE, ISpellContainer.get(core).getSpellAtIndex(2).getSpell().getSpellId());
        assertEquals("hybrid", ClassCoreItem.getCraftedTemplateIdForSlot(core, 2));
        AbstractSpell spell = SpellRegistry.getSpell(FIRE);
        spell.castSpell(game.level, 3, game.player, CastSource.SPELLBOOK);
        game.tick(60);
        // The zombie's 20 health less the 10 from barrageHybrid(10) leaves 10, so the cast used
        // the bound values.
        assertEquals(10f, target.m_21223_(), 0.01);

        game.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        CuriosApi.getCuriosInventory(game.player).resolve().orElseThrow().setEquippedCurio("class_core", 0, core);
        Zombie next = game.zombie(0, 9);
        // A second zombie takes 10 damage too, so with the hand empty the worn core still supplies
        // the bound craft.
        game.tick(20);
        spell.castSpell(game.level, 3, game.player, CastSource.SPELLBOOK);
        game.tick(60);
        assertEquals(10f, next.m_21223_(), 0.01);

        game.player.m_21008_(InteractionHand.MAIN_HAND, core);
        // The short form with true is a clear: slot 2's spell and template id both read back as
        // null.
        sendToServer(new BindClassCoreSpellPacket(InteractionHand.MAIN_HAND, 2, "", 0, true));
        assertNull(ISpellContainer.get(core).getSpellAtIndex(2).getSpell());
        assertNull(ClassCoreItem.getCraftedTemplateIdForSlot(core, 2));
    }
}
