/*
 * Tests the Spell Library, a file-backed store of submitted spell configurations that the tests
 * share through one config folder. game() deletes that file so each test starts with an empty
 * library. submitted sends a SubmitSpellPacket and returns the newest entry listed for the
 * template, pending entries included. The tests follow an entry from submission, where it stays
 * pending, through operator review, after which any player can load it into the Spell Maker and
 * craft it.
 */
package com.example.myspellsaddon.client.gui;

import static com.example.myspellsaddon.TestGame.barrageHybrid;
import static com.example.myspellsaddon.TestGame.sendToServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.network.SpellLibraryReviewPacket;
import com.example.myspellsaddon.network.SubmitSpellPacket;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellLibrary;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import io.redspace.ironsspellbooks.item.Scroll;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;

class SpellLibraryScreenTest {
    /** A fresh game whose Spell Library is empty (the config folder is shared by the tests). */
    private static TestGame game() throws IOException {
        TestGame game = new TestGame();
        // The library file is removed so that entries left by earlier tests do not show up in the
        // lists asserted here.
        Files.deleteIfExists(SpellLibrary.file());
        return game;
    }

    private static void openLibrary(TestGame game) {
        Gui.mc().pressKey(GLFW.GLFW_KEY_K);
        game.tick(1);
        Gui.click("Spell Library");
    }

    private static SpellLibrary.Entry submitted(String name, String templateId) {
        sendToServer(new SubmitSpellPacket(name, templateId, barrageHybrid(10).asMap()));
        // Passing true includes pending entries, as the next test shows by getting an empty list
        // from false; the last entry is taken to be the one just sent.
        List<SpellLibrary.Entry> all = SpellLibrary.list(templateId, true);
        return all.get(all.size() - 1);
    }

    @Test
    void aPlayerSubmitsFromTheSpellMakerAndTheServerKeepsItPending() throws IOException {
        TestGame game = game();
        Gui.mc().pressKey(GLFW.GLFW_KEY_K);
        game.tick(1);
        Gui.typeInto(Gui.box(0), "Ember Fan");
        Gui.click("Submit");
        // Submit is clicked twice and exactly one entry is expected afterwards, so the pair yields
        // a single submission and the Spell Maker stays open.
        Gui.click("Submit");
        assertInstanceOf(SpellMakerScreen.class, Gui.screen());
        List<SpellLibrary.Entry> all = SpellLibrary.list("hybrid", true);
        assertEquals(1, all.size());
        assertEquals("Ember Fan", all.get(0).name());
        assertEquals("Dev", all.get(0).submitter());
        // No effects were added, so the stored params equal the hybrid template's defaults.
        assertEquals(ParamValues.defaultsFor(SpellMakerTemplates.get("hybrid").orElseThrow()).asMap(), all.get(0).params());
        assertTrue(SpellLibrary.list("hybrid", false).isEmpty());
        // The player's latest chat message is expected to name the submitted spell.
        assertTrue(game.player.messages.get(game.player.messages.size() - 1).getString().contains("Ember Fan"));
    }

    @Test
    void aSubmitLeavesALibraryFileThatCannotBeReadAsItIs() throws IOException {
        game();
        Files.createDirectories(SpellLibrary.file().getParent());
        // A cut-off JSON array is written; the submit afterwards must leave that text exactly as
        // it was rather than overwrite it.
        Files.writeString(SpellLibrary.file(), "[{\"id\": 1, \"name\": \"Ember");
        sendToServer(new SubmitSpellPacket("Frost Fan", "hybrid", barrageHybrid(10).asMap()));
        assertEquals("[{\"id\": 1, \"name\": \"Ember", Files.readString(SpellLibrary.file()));
    }

    @Test
    void onlyAnOperatorSeesAndApprovesThePendingSpell() throws IOException {
        TestGame game = game();
        SpellLibrary.Entry entry = submitted("Ember Fan", "hybrid");
        openLibrary(game);
        assertFalse(Gui.texts().stream().anyMatch(t -> t.startsWith("Pending")));
        assertFalse(Gui.labels().contains("Ember Fan"));
        // This review comes from a player who is not an operator, so the approved list stays
        // empty.
        sendToServer(new SpellLibraryReviewPacket(entry.id(), true));
        assertTrue(SpellLibrary.list("hybrid", false).isEmpty());

        // After raising the level to 2 the library is closed and reopened, so the screen is built
        // again for a player who can now see pending entries.
        game.player.setPermissionLevel(2);
        Gui.click("Cancel");
        Gui.click("Spell Library");
        assertTrue(Gui.texts().stream().anyMatch(t -> t.startsWith("Pending")));
        Gui.click("Ember Fan");
        Gui.click("Approve");
        assertEquals(List.of("Ember Fan"), SpellLibrary.list("hybrid", false).stream().map(SpellLibrary.Entry::name).toList());
        assertTrue(Gui.labels().contains("Ember Fan"));
        assertFalse(Gui.labels().contains("Approve"));
    }

    @Test
    void anyPlayerLoadsAnApprovedSpellOfTheTemplateAndCraftsIt() throws IOException {
        TestGame game = game();
        Zombie target = game.zombie(0, 9);
        SpellLibrary.review(submitted("Ember Fan", "hybrid").id(), true);
        // A beam-template spell is approved as well, so the library opened from the hybrid Spell
        // Maker is shown to list only spells of its own template.
        SpellLibrary.review(submitted("Other Template", "beam").id(), true);
        openLibrary(game);
        assertFalse(Gui.labels().contains("Other Template"));
        Gui.click("Ember Fan");
        assertInstanceOf(SpellMakerScreen.class, Gui.screen());
        assertEquals("Ember Fan", Gui.box(0).m_94155_());
        Gui.click("Craft");
        assertEquals("Ember Fan", game.player.m_21120_(InteractionHand.MAIN_HAND).m_41786_().getString());
        Scroll.castFromHand(game.player, InteractionHand.MAIN_HAND);
        game.tick(60);
        // A zombie starts at 20 health, so 10 left is the damage of the values from
        // barrageHybrid(10).
        assertEquals(10f, target.m_21223_(), 0.01);
    }
}
