/*
 * Drives the Template Coder screen the way a player would, with key presses and clicks on a
 * TestGame, and checks what is drawn, sent and stored. The tests cover saving and deleting through
 * the JSON tab, the typed name reaching the saved template, refusing JSON too long for one packet,
 * a parse error keeping the JSON tab, and editing the action tree with the toolbar and picker.
 * Each test starts from newTemplate. tree and row find rows by where their text is drawn, so they
 * depend on the screen's pixel layout.
 */
package com.example.myspellsaddon.client.gui;

import static com.example.myspellsaddon.client.gui.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.script.ScriptNode;
import com.example.myspellsaddon.spellmaker.script.ScriptTemplateDef;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.GuiGraphics.DrawnText;
import net.minecraft.client.gui.components.AbstractWidget;

class TemplateCoderScreenTest {
    /** Opens the Template Coder from the Spell Maker (K) and starts a new template. */
    static TestGame newTemplate() {
        TestGame game = new TestGame();
        mc().pressKey(GLFW.GLFW_KEY_K);
        game.tick(1);
        click("Template Coder");
        // New starts from the default template that later asserts rely on: five params, and an
        // action tree headed by the Repeat row "Throw each fireball".
        click("New");
        return game;
    }

    /** The tree's rows as drawn (their label part), indented two spaces a level. */
    static List<String> tree() {
        mc().click(1, 1, 0); // the mouse leaves the rows, so no tooltip is drawn
        // Keeps only texts in the tree area (y from 76 up to 290, x from 176). It drops texts that
        // are only one of the three marker glyphs. Each 12 pixels of indent past x 176 becomes two
        // spaces, and each label is cut at its first triple space, so the double space in "Throw
        // each fireball  [Repeat]" survives. For example, a text at x 200 reading "Explode"
        // followed by three spaces and more becomes four spaces then "Explode", since (200 - 176)
        // / 12 = 2.
        return mc().renderScreen().texts().stream()
                .filter(t -> t.y() >= 76 && t.y() < 290 && t.x() >= 176 && !t.text().matches("[\u25b6\u25bc\u25b7]"))
                .map(t -> "  ".repeat((t.x() - 176) / 12) + t.text().split("   ")[0]).toList();
    }

    /** Clicks the tree row whose label starts with this text. */
    static void row(String label) {
        // The first drawn text at y 76 or lower that starts with the label wins, so a label that
        // is a prefix of an earlier row clicks that row. orElseThrow fails the test when nothing
        // matches. The click lands 2 pixels inside the text's top-left corner.
        DrawnText t = mc().renderScreen().texts().stream().filter(d -> d.y() >= 76 && d.text().startsWith(label))
                .findFirst().orElseThrow();
        mc().click(t.x() + 2, t.y() + 2, 0);
    }

    static AbstractWidget last(String label) {
        // Picks the last widget whose message equals the label exactly, for labels that several
        // buttons share, such as "number" after a param is added.
        return screen().m_6702_().stream().filter(w -> w instanceof AbstractWidget a && a.m_6035_().getString().equals(label))
                .map(w -> (AbstractWidget) w).reduce((a, b) -> b).orElseThrow();
    }

    static String lastChat(TestGame game) {
        // The newest chat line, which is where the save packet's handler reports "Template saved."
        // or the failure reason.
        return game.player.messages.get(game.player.messages.size() - 1).getString();
    }

    @Test
    void templatesAreListedEditedSavedAndDeleted() {
        TestGame game = newTemplate();
        // Level 2 is what ScriptTemplateSavePacket checks; below it, Save only gets the
        // operators-only reply.
        game.player.setPermissionLevel(2);
        // box(0) holds the new template's id, which is used later to look the template up in
        // SpellMakerTemplates.
        String id = box(0).m_94155_();
        click("Params (5)");
        click("+ Add Param");
        // The added param is the sixth, so its key is value6 with type "whole number", as the JSON
        // check below expects.
        click(last("number"), 0);
        click("JSON");
        click("Copy All");
        String json = mc().f_91068_.m_90876_();
        assertTrue(json.contains("\"key\": \"value6\",\n      \"type\": \"whole number\""), json);

        // Renames by pasting edited JSON back in; Apply JSON is what puts the new name into
        // box(1).
        mc().f_91068_.m_90911_(json.replace("Fireball Fan", "Zap Fan"));
        click("Paste (replace)");
        click("Apply JSON");
        assertEquals("Zap Fan", box(1).m_94155_());
        click("Save");
        assertEquals("Template saved.", lastChat(game));
        assertTrue(SpellMakerTemplates.get(id).isPresent());

        click("Back");
        click("Template Coder");
        // Frost Nova must be listed among the examples. The Saved group is found by prefix because
        // its count is not fixed here.
        click("Examples (1)");
        assertTrue(labels().contains("Frost Nova (frost_nova)"));
        click(labels().stream().filter(l -> l.startsWith("Saved (")).findFirst().orElseThrow());
        click("Zap Fan (" + id + ")");
        click("Delete Saved");
        assertEquals("Template deleted.", lastChat(game));
        // After the delete, the template must be gone both from SpellMakerTemplates and from the
        // list on the screen.
        assertTrue(SpellMakerTemplates.get(id).isEmpty());
        assertFalse(labels().contains("Zap Fan (" + id + ")"));
        click("Add to Tab...");
        assertInstanceOf(CustomTabsScreen.class, screen());
    }

    @Test
    void aNameTypedInTheHeaderOnTheJsonTabIsWhatIsSaved() {
        TestGame game = newTemplate();
        game.player.setPermissionLevel(2);
        String id = box(0).m_94155_();
        click("JSON");
        // The name typed while the JSON tab is showing must be the displayName that Save stores.
        typeInto(box(1), "Zap Fan");
        click("Save");
        assertEquals("Zap Fan", SpellMakerTemplates.get(id).orElseThrow().displayName());
    }

    @Test
    void aTemplateTooLongForOnePacketIsNotSent() {
        TestGame game = newTemplate();
        game.player.setPermissionLevel(2);
        String id = box(0).m_94155_();
        click("JSON");
        click("Copy All");
        ScriptTemplateDef def = ScriptTemplateDef.parse(mc().f_91068_.m_90876_());
        // Each pass appends the template's original actions once more, so the JSON grows in even
        // steps until it passes 40000 characters. That is above the packet's MAX_JSON_BYTES of
        // 32000.
        List<ScriptNode> actions = def.copy().actions;
        while (def.toJsonString().length() < 40000) def.actions.addAll(actions);
        mc().f_91068_.m_90911_(def.toJsonString());
        click("Paste (replace)");
        click("Save");
        // The screen refuses before sending, so nothing reaches the server and no template is
        // stored under the id.
        assertTrue(texts().stream().anyMatch(t -> t.startsWith("Too long to send")));
        assertTrue(SpellMakerTemplates.get(id).isEmpty());
    }

    @Test
    void jsonThatDoesNotParseKeepsTheJsonTabWithItsError() {
        newTemplate();
        click("JSON");
        // An unfinished object fails to parse. Switching to Actions must then leave the JSON tab
        // open, with its error and the Apply JSON button.
        mc().f_91068_.m_90911_("{ \"id\": ");
        click("Paste (replace)");
        click("Actions");
        assertTrue(texts().stream().anyMatch(t -> t.startsWith("JSON problem:")));
        assertTrue(labels().contains("Apply JSON"));
    }

    @Test
    void toolbarAndPickerEditTheActionTree() {
        newTemplate();
        assertEquals(List.of("Throw each fireball  [Repeat]", "  Create Prop", "  Play Sound", "  Fly Prop To", "    Explode"), tree());
        row("Play Sound");
        // Up moves Play Sound above Create Prop. Out lifts it out of the Repeat to the top level
        // after it. Copy then Paste adds a second Play Sound, which gives the list asserted below.
        click("Up");
        click("Out");
        click("Copy");
        click("Paste");
        assertEquals(List.of("Throw each fireball  [Repeat]", "  Create Prop", "  Fly Prop To", "    Explode", "Play Sound", "Play Sound"), tree());
        // Remove deletes one Play Sound. + After with Wait opens the node editor, and Done leaves
        // Wait after the remaining Play Sound.
        click("Remove");
        click("+ After");
        click("Wait");
        assertInstanceOf(ScriptNodeEditScreen.class, screen());
        click("Done");
        row("Create Prop");
        // Down moves Create Prop below Fly Prop To. + Inside on the Repeat then adds an empty
        // Sequence as its last child, drawn as "Sequence  (0)".
        click("Down");
        row("Throw each fireball");
        click("+ Inside");
        click("Sequence");
        assertEquals(List.of("Throw each fireball  [Repeat]", "  Fly Prop To", "    Explode", "  Create Prop", "  Sequence  (0)", "Play Sound", "Wait"), tree());
        click("Fold All");
        // With everything folded, only the top-level rows stay drawn.
        assertEquals(List.of("Throw each fireball  [Repeat]", "Play Sound", "Wait"), tree());
        click("Unfold All");
        row("Wait");
        click("Edit");
        assertInstanceOf(ScriptNodeEditScreen.class, screen());
    }
}
