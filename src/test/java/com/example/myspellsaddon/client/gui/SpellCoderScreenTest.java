/*
 * Exercises the Spell Coder, which shows the Spell Maker's effects as code: one [id] block per
 * effect followed by key = value lines. Copy All and Paste (replace) move that code through the
 * client clipboard, and Apply or Craft Scroll parse it back into the hybrid spell. The helpers
 * build state in order: maker opens the Spell Maker with K and one tick, addEffect searches and
 * picks a tile, and coderWith does both before opening the coder. The later tests cover parse
 * errors that keep the coder open, inserting a setting at the cursor and the paged guide.
 */
package com.example.myspellsaddon.client.gui;

import static com.example.myspellsaddon.client.gui.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.spellmaker.CraftedSpellData;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.GuiGraphics.DrawnText;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

class SpellCoderScreenTest {
    /** Opens the Spell Maker with K. */
    static TestGame maker() {
        TestGame game = new TestGame();
        // The game ticks once after the key press so the Spell Maker is the open screen before any
        // click.
        mc().pressKey(GLFW.GLFW_KEY_K);
        game.tick(1);
        return game;
    }

    static void addEffect(String name) {
        click("+ Add Effect");
        typeInto(box(0), name);
        click(name);
    }

    /** The Spell Coder opened from a Spell Maker holding these effects. */
    static TestGame coderWith(String... effects) {
        TestGame game = maker();
        for (String effect : effects) addEffect(effect);
        click("Spell Coder");
        return game;
    }

    /** Replaces the code through the clipboard and "Paste (replace)". */
    static void code(String text) {
        // The text has to be placed in f_91068_ before the paste button is clicked, because the
        // button pastes from there.
        mc().f_91068_.m_90911_(text);
        click("Paste (replace)");
    }

    /** The code as "Copy All" puts it on the clipboard. */
    static String copied() {
        click("Copy All");
        return mc().f_91068_.m_90876_();
    }

    static List<DrawnText> drawn() {
        return mc().renderScreen().texts();
    }

    @Test
    void codeShowsTheEffectsAndApplyRebuildsTheHybrid() {
        maker();
        addEffect("Barrage");
        typeInto((EditBox) widget("Bolt Count").orElseThrow(), "5");
        addEffect("Wave Cleave");
        click("Spell Coder");
        assertEquals("[barrage]\nboltCount = 5\n\n[wave_cleave]\n", copied());

        // "[barrage x3]" expands to three barrage blocks with i as 0, 1 and 2, so "2 + i" becomes
        // 2, 3 and 4, as the copy after Apply reads back.
        code("[barrage x3]\nboltCount = 2 + i");
        click("Apply");
        // A successful Apply returns to the Spell Maker, which is why Spell Coder has to be
        // clicked again before copying.
        assertInstanceOf(SpellMakerScreen.class, screen());
        click("Spell Coder");
        assertEquals("[barrage]\nboltCount = 2\n\n[barrage]\nboltCount = 3\n\n[barrage]\nboltCount = 4\n", copied());
    }

    @Test
    void aBadLineShowsItsNumberInRedAndTheCoderStays() {
        coderWith("Barrage");
        Screen coder = screen();
        code("[barrage]\nboltCount 3");
        click("Apply");
        // assertSame shows a failed Apply keeps the very same coder instance instead of going back
        // to the Spell Maker.
        assertSame(coder, screen());
        assertTrue(drawn().stream().anyMatch(t -> t.text().equals("Line 2: expected key = value") && t.color() == 0xFFFF6060));
        code("[barrage]\nboltCount = 3 *");
        click("Apply");
        assertSame(coder, screen());
        // The block error names the block's first line and the key, and quotes the expression with
        // its space removed: "3 *" appears as "3*".
        assertTrue(texts().contains("Block at line 1, boltCount: ends too early: \"3*\""));
    }

    @Test
    void craftScrollAppliesTheCodeThenCraftsIt() {
        TestGame game = coderWith("Barrage");
        // Box 0 holds the scroll name; it is typed before the code is pasted, and the crafted
        // scroll must carry it.
        typeInto(box(0), "Triple");
        code("[barrage x3]\nboltCount = 2 + i");
        click("Craft Scroll");
        var scroll = game.player.m_150109_().f_35974_.get(0);
        assertEquals("Triple", scroll.m_41786_().getString());
        ParamValues values = CraftedSpellData.readValues(scroll);
        List<String> bolts = HybridSpellTemplate.activeComponentIds(values).stream()
                .map(id -> values.getRaw(id + "__boltCount", "")).toList();
        assertEquals(List.of("2", "3", "4"), bolts);
    }

    @Test
    void settingsRowAddsItsLineToTheBlockUnderTheCursor() {
        coderWith("Barrage", "Wave Cleave");
        // The code is replaced so it holds two blocks, with the blank second line inside the
        // barrage block.
        code("[barrage]\n\n[wave_cleave]\n");
        click(widget("Spell code").orElseThrow(), 0);
        mc().pressKey(GLFW.GLFW_KEY_UP);
        // The two Up presses have to leave the cursor inside the barrage block; the expected copy
        // shows the line added under [barrage], not [wave_cleave].
        mc().pressKey(GLFW.GLFW_KEY_UP);
        click("Settings");
        typeInto(box(1), "bolt count");
        // The settings row is found among the drawn texts rather than the widgets, then clicked at
        // its drawn x and y.
        DrawnText row = drawn().stream().filter(t -> t.text().equals("boltCount = 8")).findFirst().orElseThrow();
        mc().click(row.x(), row.y(), 0);
        assertEquals("[barrage]\nboltCount = 8\n\n[wave_cleave]\n", copied());
    }

    @Test
    void guidePagesWithButtonsAndArrowsAndClosesToTheCoder() {
        coderWith();
        Screen coder = screen();
        click("? Guide");
        assertTrue(texts().contains("Page 1 / 7"));
        // On page 1 the Back button's f_93623_ flag is expected to be false.
        assertFalse(widget("< Back").orElseThrow().f_93623_);
        click("Next >");
        // One Next click and one Right press each move forward a page, so the guide is on page 3.
        mc().pressKey(GLFW.GLFW_KEY_RIGHT);
        assertTrue(texts().contains("3. Copies and i"));
        mc().pressKey(GLFW.GLFW_KEY_LEFT);
        click("< Back");
        assertTrue(texts().contains("Page 1 / 7"));
        // Six Right presses from page 1 reach page 7 of 7, the last page, where a "Got it" label
        // is expected.
        for (int i = 0; i < 6; i++) mc().pressKey(GLFW.GLFW_KEY_RIGHT);
        assertTrue(texts().contains("7. Sharing and errors"));
        assertTrue(labels().contains("Got it"));
        click("Close");
        assertSame(coder, screen());
    }
}
