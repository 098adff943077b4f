/*
 * Tests crafted spells inscribed into a spell book at the inscription table. craft sends a
 * CraftSpellPacket, takes the scroll it expects at inventory index 0, and clears that slot so each
 * craft starts from an empty slot. The tests cover a second craft of the same spell moving to a
 * _v1 version, a book holding every version refusing the inscription with a message, and the
 * player tick stamping crafted data onto a plain scroll in the result slot.
 */
package com.example.myspellsaddon.spellmaker;

import static com.example.myspellsaddon.TestGame.barrageHybrid;
import static com.example.myspellsaddon.TestGame.sendToServer;
import static com.example.myspellsaddon.TestGame.spellIdOn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.network.CraftSpellPacket;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.gui.inscription_table.InscriptionTableMenu;
import io.redspace.ironsspellbooks.item.SpellBook;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import org.junit.jupiter.api.Test;

import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;

class SpellBookCraftsTest {
    private static final String FIRE = "myspellsaddon:hybrid_template_fire";

    private static ItemStack craft(TestGame game, float damage) {
        sendToServer(new CraftSpellPacket("hybrid", barrageHybrid(damage), "", -1, 1, "", ""));
        // The slot is set to ItemStack.f_41583_ after the stack is taken, so the next craft's
        // result is again read from index 0.
        ItemStack scroll = game.player.m_150109_().f_35974_.get(0).m_41777_();
        game.player.m_150109_().f_35974_.set(0, ItemStack.f_41583_);
        return scroll;
    }

    /**
     * Places the scroll with m_5852_ and returns inscribe's result, which the tests treat as true
     * when the table accepted the scroll.
     */
    private static boolean inscribe(InscriptionTableMenu table, ItemStack scroll) {
        table.getScrollSlot().m_5852_(scroll);
        return table.inscribe();
    }

    @Test
    void aCraftInscribedIntoABookCastsItsValuesAndASecondCraftMovesToAFreeVersion() {
        TestGame game = new TestGame();
        Zombie target = game.zombie(0, 9);
        ItemStack book = new ItemStack(ItemRegistry.NETHERITE_SPELL_BOOK.get());
        InscriptionTableMenu table = InscriptionTableMenu.open(game.player);
        table.getSpellBookSlot().m_5852_(book);
        // The first craft, with damage 10, goes into the book under the plain FIRE id.
        assertTrue(inscribe(table, craft(game, 10)));
        // A second craft of the same spell, with other values: the book moves it to a free version.
        ItemStack second = craft(game, 3);
        // Gives the second scroll a container for FIRE, an id the book already holds, so the table
        // has to pick a free version.
        ISpellContainer.createScrollContainer(SpellRegistry.getSpell(FIRE), 1, second);
        assertTrue(inscribe(table, second));
        // The table rewrites the scroll's spell id to the first free suffix, _v1, and the book
        // stores that craft's values, including 3.0, under the new id.
        assertEquals(FIRE + "_v1", spellIdOn(second));
        assertTrue(SpellBookCrafts.find(book, FIRE + "_v1", "hybrid").orElseThrow().asMap().containsValue("3.0"));

        CuriosApi.getCuriosInventory(game.player).resolve().orElseThrow().setEquippedCurio("spellbook", 0, book);
        // Slot 0 holds the first craft, so the 10f expected after 60 ticks comes from damage 10,
        // not 3.
        SpellBook.castSpell(game.player, 0);
        game.tick(60);
        assertEquals(10f, target.m_21223_(), 0.01);
    }

    @Test
    void aBookWithEveryVersionCancelsTheInscription() {
        TestGame game = new TestGame();
        ItemStack book = new ItemStack(ItemRegistry.NETHERITE_SPELL_BOOK.get());
        // The book holds FIRE and FIRE_v1 to FIRE_v49, 50 ids in a 60-slot container. No version
        // is left even though slots remain, so inscribe must return false and the last message
        // must mention "no room left".
        ISpellContainerMutable spells = ISpellContainer.create(60, true, true).mutableCopy();
        for (int v = 0; v < 50; v++) spells.addSpellAtIndex(SpellRegistry.getSpell(FIRE + (v == 0 ? "" : "_v" + v)), 1, v, false);
        ISpellContainer.set(book, spells.toImmutable());
        InscriptionTableMenu table = InscriptionTableMenu.open(game.player);
        table.getSpellBookSlot().m_5852_(book);
        assertFalse(inscribe(table, craft(game, 10)));
        assertTrue(game.player.messages.get(game.player.messages.size() - 1).getString().contains("no room left"));
    }

    @Test
    void thePlayerTickRestoresCraftedDataToAnUnstampedScrollWhileTheTableIsOpen() {
        TestGame game = new TestGame();
        craft(game, 10);
        // A scroll for FIRE with no crafted data. After one tick with the table open, it is
        // expected to carry the template id hybrid from the craft made just before.
        ItemStack plain = new ItemStack(ItemRegistry.SCROLL.get());
        ISpellContainer.createScrollContainer(SpellRegistry.getSpell(FIRE), 1, plain);
        InscriptionTableMenu.open(game.player).getResultSlot().m_5852_(plain);
        game.tick(1);
        assertEquals("hybrid", CraftedSpellData.readTemplateId(plain));
    }
}
