/*
 * Drives the script node editor on a fresh template from newTemplate. It adds a Damage action and
 * then a Beam action, and checks that an invalid amount shows the exact message ScriptExpr.check
 * gives. It also checks that Cancel leaves an edited node as it was. The row and newTemplate
 * helpers come from TemplateCoderScreenTest and the clicks and box reads come from Gui, so each
 * step acts on whichever screen is open at that moment.
 */
package com.example.myspellsaddon.client.gui;

import static com.example.myspellsaddon.client.gui.Gui.*;
import static com.example.myspellsaddon.client.gui.TemplateCoderScreenTest.newTemplate;
import static com.example.myspellsaddon.client.gui.TemplateCoderScreenTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.spellmaker.script.ScriptExpr;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.components.AbstractWidget;

class ScriptNodeEditScreenTest {
    /**
     * Renders once and keeps, in draw order, only the texts drawn in color 0xFFFF6060; an empty
     * list means the editor currently shows no such line.
     */
    static List<String> errors() {
        return mc().renderScreen().texts().stream().filter(t -> t.color() == 0xFFFF6060).map(t -> t.text()).toList();
    }

    @Test
    void editorChecksPicksAndCommitsTheAction() {
        newTemplate();
        click("+ After");
        click("Damage");
        typeInto(box(3), "2 *");
        // The expected line is taken from ScriptExpr.check rather than written out, so the screen
        // must show the checker's message unchanged; non-null means "2 *" is rejected.
        String problem = ScriptExpr.check("2 *");
        assertNotNull(problem);
        assertEquals(List.of(problem), errors());
        typeInto(box(3), "2 * 3");
        assertEquals(List.of(), errors());
        typeInto(box(1), "Hit");
        click("Done");
        assertTrue(texts().contains("Hit  [Damage]   target=e, amount=2 * 3"));

        click("+ After");
        click("Beam");
        assertEquals(List.of(), errors());
        click("Preset");
        click("Lightning Bolt");
        // Picking the Lightning Bolt preset is expected to fill boxes 4 to 7, in that order, with
        // these four values.
        assertEquals(List.of("Lightning", "#9FD7FF", "0.12", "4"), List.of(box(4).m_94155_(), box(5).m_94155_(), box(6).m_94155_(), box(7).m_94155_()));
        click("\u25a0 Pick");
        click("\u25a0 Red");
        click("Done");
        assertEquals("#FF5555", box(5).m_94155_());
        // After the color pick there are two widgets labelled Pick; index 1 opens the search whose
        // chosen "flame" shows up in box 12 as "minecraft:flame".
        List<AbstractWidget> picks = screen().m_6702_().stream().map(w -> (AbstractWidget) w)
                .filter(w -> w.m_6035_().getString().equals("Pick")).toList();
        click(picks.get(1), 0);
        typeInto(box(0), "flame");
        click("flame");
        assertEquals("minecraft:flame", box(12).m_94155_());
        typeInto(box(1), "Zap");
        click("Done");
        assertTrue(texts().contains("Zap  [Beam]   from=eye, to=aim(24), style=Lightning, color=#FF5555"));

        row("Hit");
        click("Edit");
        typeInto(box(1), "Nope");
        // Both the name and the amount are changed before Cancel, so the asserts below prove
        // neither edit reached the Hit node.
        typeInto(box(3), "1");
        click("Cancel");
        assertTrue(texts().contains("Hit  [Damage]   target=e, amount=2 * 3"));
        assertFalse(texts().stream().anyMatch(t -> t.startsWith("Nope")));
    }
}
