/*
 * Drives the Spell Maker screen end to end: opening it with K, searching for and adding effects,
 * editing parameter cells, animations, crafting, editing a held scroll, JSON export and import,
 * and custom picker tabs. Most checks read the ParamValues stored on the crafted scroll, where
 * each hybrid component's settings sit under keys of the form componentId__param. The main area
 * scrolls, so find first scrolls to the top and then steps down until a matching widget right of
 * the sidebar shows. Favorites, tabs and config files persist between tests, so the tests that
 * change them put them back.
 */
package com.example.myspellsaddon.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.client.ClientKeys;
import com.example.myspellsaddon.network.ScriptTemplateSavePacket;
import com.example.myspellsaddon.registry.ModCreativeTabs;
import com.example.myspellsaddon.spellmaker.CastAnimationStack;
import com.example.myspellsaddon.spellmaker.CraftedSpellData;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.script.ScriptTemplateDef;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.loading.FMLPaths;

class SpellMakerScreenTest {
    /** Presses the opener key and lets the client tick. */
    private static TestGame open(TestGame game) {
        Gui.mc().pressKey(GLFW.GLFW_KEY_K);
        game.tick(1);
        return game;
    }

    /** "+ Add Effect", a search, then a click on the tile. */
    private static void addEffect(String search, String tile) {
        Gui.click("+ Add Effect");
        Gui.typeInto(Gui.box(0), search);
        Gui.click(tile);
    }

    /** The main-area widget whose label starts with this text, scrolling the main area until it shows. */
    private static AbstractWidget main(String label) {
        AbstractWidget w = find(label);
        // Fails the test with the label in the message instead of passing null on to a cast or
        // click.
        if (w == null) throw new AssertionError("no \"" + label + "\" in the main area");
        return w;
    }

    /** Opens a folded section of the effect tab (the fold state lasts the session). */
    private static void unfold(String title) {
        AbstractWidget header = find("\u25b8 " + title);
        // If no folded header is found, nothing is clicked, so an already open section is left
        // open.
        if (header != null) Gui.click(header, 0);
    }

    /** Scrolls the main area to the top, then down until a widget right of the sidebar (x > 160) has the label. */
    private static AbstractWidget find(String label) {
        // Thirty upward steps at (400, 200) move the main area to its top before the search; the
        // count only bounds this and is not checked.
        for (int i = 0; i < 30; i++) Gui.mc().scroll(400, 200, 1);
        // Up to 60 downward steps, testing every widget after each step; null after the last step
        // means the label never showed.
        for (int i = 0; i < 60; i++) {
            for (Object o : Gui.screen().m_6702_()) {
                // Widgets at m_252754_ 160 or less are skipped, because the sidebar has labels
                // such as "School: fire" that also start main-area cells.
                if (o instanceof AbstractWidget w && w.m_252754_() > 160 && w.m_6035_().getString().startsWith(label)) return w;
            }
            Gui.mc().scroll(400, 200, -1);
        }
        return null;
    }

    private static void clickMain(String label) {
        Gui.click(main(label), 0);
    }

    /** Crafts and returns the values on the scroll the player got. */
    private static ParamValues craft(TestGame game) {
        Gui.click("Craft");
        // The new scroll is expected in inventory slot 0; its stored values are read back from
        // there.
        return CraftedSpellData.readValues(slot(game, 0));
    }

    private static ItemStack slot(TestGame game, int i) {
        return game.player.m_150109_().f_35974_.get(i);
    }

    /** The widgets with this label, in screen order. */
    private static List<AbstractWidget> all(String label) {
        // Matches the label exactly, unlike find's prefix match, and looks at every widget,
        // sidebar included.
        return Gui.screen().m_6702_().stream().filter(w -> w instanceof AbstractWidget).map(w -> (AbstractWidget) w)
                .filter(w -> w.m_6035_().getString().equals(label)).toList();
    }

    private static String lastMessage() {
        var messages = Gui.mc().f_91074_.messages;
        // Takes the most recent message; with no messages the get on index -1 throws.
        return messages.get(messages.size() - 1).getString();
    }

    private static void saveScriptTemplate(String id, String name) {
        ScriptTemplateDef def = new ScriptTemplateDef();
        def.id = id;
        def.name = name;
        // The definition holds only an id and a name; the caller raises the permission level to 2
        // before sending it.
        TestGame.sendToServer(new ScriptTemplateSavePacket(false, def.toJsonString()));
    }

    @Test
    void theKeyOpensTheSpellMakerWithItsSidebar() {
        open(new TestGame());
        assertTrue(RegisterKeyMappingsEvent.controls().contains(ClientKeys.OPEN_SPELL_MAKER));
        assertInstanceOf(SpellMakerScreen.class, Gui.screen());
        assertTrue(Gui.labels().containsAll(List.of("Name", "Load Held Scroll (edit)", "Export .json", "Import .json",
                "Spell Library", "Submit", "Spell Coder", "Template Coder", "Add to Custom Spells Tab", "School: fire",
                "Level: 1", "Morph: Default", "Icon: Default", "Craft", "Animations (0)", "+ Add Effect")));
        // With nothing added the summary reads "0 effects, 0 animations"; a later test shows the
        // singular "1 effect".
        assertTrue(Gui.texts().contains("0 effects, 0 animations"));
    }

    @Test
    void addEffectSearchesFiltersStarsOpensFamiliesAndAddsAndRemovesTabs() {
        TestGame game = new TestGame();
        game.player.setPermissionLevel(2);
        saveScriptTemplate("fire_bolt", "Fire Bolt");
        saveScriptTemplate("frost_bolt", "Frost Bolt");
        open(game);
        Gui.click("+ Add Effect");
        assertTrue(Gui.labels().contains("Fire Bolt"));
        Gui.typeInto(Gui.box(0), "barrage");
        assertTrue(Gui.labels().containsAll(List.of("Barrage", "Sine Barrage")));
        assertFalse(Gui.labels().contains("Fire Bolt"));
        // With the Telegraphed tag filter on, Barrage stays listed and Sine Barrage is hidden;
        // Clear Tag Filters undoes it.
        Gui.click("Telegraphed (1)");
        assertTrue(Gui.labels().contains("Barrage"));
        assertFalse(Gui.labels().contains("Sine Barrage"));
        Gui.click("Clear Tag Filters");
        Gui.click(Gui.widget("Barrage").orElseThrow(), 1);
        assertTrue(Gui.labels().contains("\u2605 Barrage"));
        Gui.click("Cancel");
        Gui.click("+ Add Effect");
        assertTrue(Gui.labels().contains("\u25be \u2605 Favorites (1)"));
        Gui.click(Gui.widget("\u2605 Barrage").orElseThrow(), 1); // unmarked again for the other tests
        Gui.typeInto(Gui.box(0), "zzqx");
        assertTrue(Gui.texts().contains("No effects match \"zzqx\""));
        // "_bolt" matches both saved script templates, which are grouped under one family header
        // with a count of 2; clicking it opens FamilyPickerScreen.
        Gui.typeInto(Gui.box(0), "_bolt");
        Gui.click("\u25b8 Bolt (2)");
        assertInstanceOf(FamilyPickerScreen.class, Gui.screen());
        Gui.click("Frost Bolt");
        assertInstanceOf(SpellMakerScreen.class, Gui.screen());
        assertTrue(Gui.labels().contains("Frost Bolt"));
        addEffect("barrage", "Barrage");
        assertTrue(Gui.texts().contains("2 effects, 0 animations"));
        // Remove Effect drops the Barrage just added and leaves Frost Bolt, so the summary
        // switches to the singular.
        Gui.click("Remove Effect");
        assertFalse(Gui.labels().contains("Barrage"));
        assertTrue(Gui.texts().contains("1 effect, 0 animations"));
    }

    @Test
    void parameterCellsEndInTheSpellsValues() {
        TestGame game = open(new TestGame());
        // Sine Barrage is added first, so it is component 0 and Barrage component 1, which is what
        // the key prefixes below rely on.
        addEffect("barrage", "Sine Barrage");
        unfold("Beams");
        clickMain("Presets...");
        Gui.click("Lightning Bolt");
        addEffect("barrage", "Barrage");
        Gui.typeInto((EditBox) main("Bolt Damage"), "7.5");
        // "12x" is typed but "12" is read back, so the cell keeps only the number.
        Gui.typeInto((EditBox) main("Bolt Count"), "12x");
        // One click each turns Pattern from cone to ring, School from fire to irons_spellbooks:ice
        // and Damage Over Time from OFF to true, as the asserts below read back.
        clickMain("Pattern: cone");
        clickMain("School: fire");
        clickMain("Damage Over Time: OFF");
        unfold("Particles");
        clickMain("Trail Particle: crit");
        // Clicking the trail particle cell opens a search in box 0, and picking "flame" stores
        // "minecraft:flame".
        Gui.typeInto(Gui.box(0), "flame");
        Gui.click("flame");
        unfold("Extra VFX");
        // The color cell's label shows its current value; picking Red and Done stores #FF5555.
        clickMain("\u25a0 Trail Color: #66CCFF");
        Gui.click("\u25a0 Red");
        Gui.click("Done");
        ParamValues values = craft(game);
        List<String> ids = HybridSpellTemplate.activeComponentIds(values);
        // A component's keys are its id, two underscores, then the parameter name.
        String b = ids.get(1) + "__";
        assertEquals("7.5", values.getRaw(b + "boltDamage", ""));
        assertEquals("12", values.getRaw(b + "boltCount", ""));
        assertEquals("true", values.getRaw(b + "damageOverTime", ""));
        assertEquals("minecraft:flame", values.getRaw(b + "particle", ""));
        assertEquals("#FF5555", values.getRaw(b + "vfxTrailColor", ""));
        assertEquals("ring", values.getRaw(b + "pattern", ""));
        assertEquals("irons_spellbooks:ice", values.getRaw(b + "school", ""));
        // No beam cell was typed into, so these two beam values come from the Lightning Bolt
        // preset alone.
        assertEquals("Lightning", values.getRaw(ids.get(0) + "__beamStyle", ""));
        assertEquals("0.45", values.getRaw(ids.get(0) + "__beamJitter", ""));
    }

    @Test
    void animationsAreAddedTimedAndRemoved() {
        TestGame game = open(new TestGame());
        addEffect("barrage", "Barrage");
        Gui.click("Animations (0)");
        Gui.click("+ Add Animation");
        Gui.click("Charged Throw");
        Gui.click("+ Add Animation");
        Gui.click("Stomp");
        // The first main-area widget whose label starts with "x" removes the first animation,
        // Charged Throw, so the Delay and Stop At cells below belong to Stomp.
        clickMain("x");
        Gui.typeInto((EditBox) main("Delay (ticks)"), "10");
        Gui.typeInto((EditBox) main("Stop At (ticks)"), "30");
        assertTrue(Gui.labels().containsAll(List.of("Animations (1)", "Stomp")));
        assertFalse(Gui.labels().contains("Charged Throw"));
        List<CastAnimationStack.Entry> entries = CastAnimationStack.entries(craft(game));
        assertEquals(1, entries.size());
        // Stomp is stored under its irons_spellbooks id together with the typed 10 and 30 ticks.
        assertEquals(List.of("irons_spellbooks:stomp", 10, 30),
                List.of(entries.get(0).animationId(), entries.get(0).delayTicks(), entries.get(0).stopAtTick()));
    }

    @Test
    void craftGivesTheScrollAndLoadHeldScrollEditsIt() {
        TestGame game = open(new TestGame());
        Gui.typeInto(Gui.box(0), "Ember Fan");
        // Each click raises the level by one, 1 to 2 and then 2 to 3, which is why the scroll's
        // spell is level 3.
        Gui.click("Level: 1");
        Gui.click("Level: 2");
        addEffect("barrage", "Barrage");
        Gui.typeInto((EditBox) main("Bolt Damage"), "9");
        ParamValues values = craft(game);
        assertEquals("9", values.getRaw(HybridSpellTemplate.activeComponentIds(values).get(0) + "__boltDamage", ""));
        ItemStack scroll = slot(game, 0);
        assertEquals("Ember Fan", scroll.m_41786_().getString());
        assertEquals(3, ISpellContainer.get(scroll).getSpellAtIndex(0).getLevel());

        // Reopening with K and using Load Held Scroll reads the held scroll, the one just crafted
        // into slot 0, back into the screen.
        open(game);
        Gui.click("Load Held Scroll (edit)");
        assertEquals("Ember Fan", Gui.box(0).m_94155_());
        assertTrue(Gui.labels().containsAll(List.of("Level: 3", "Barrage")));
        assertTrue(Gui.texts().contains("Editing held scroll"));
        assertEquals("9", ((EditBox) main("Bolt Damage")).m_94155_());
        Gui.typeInto(Gui.box(0), "Cinder");
        Gui.click("Craft");
        assertEquals("Cinder", slot(game, 0).m_41786_().getString());
        // In edit mode Craft rewrites the held scroll instead of adding a new one, so slot 1 stays
        // empty.
        assertTrue(slot(game, 1).m_41619_());
    }

    @Test
    void exportImportAndTheCustomSpellsTab() throws Exception {
        TestGame game = open(new TestGame());
        Gui.typeInto(Gui.box(0), "Frost Fan");
        addEffect("barrage", "Barrage");
        Gui.typeInto((EditBox) main("Bolt Damage"), "6.5");
        Gui.click("Export .json");
        // The export file is named after the spell and placed under config/cc spells lib.
        assertEquals("Exported to config/cc spells lib/Frost Fan.json", lastMessage());
        assertTrue(Files.exists(FMLPaths.CONFIGDIR.get().resolve("cc spells lib/Frost Fan.json")));
        Gui.click("Add to Custom Spells Tab");
        assertTrue(lastMessage().startsWith("Saved to config/cc spells tab/Frost Fan.json"));

        Gui.click("Close");
        open(game);
        Gui.click("Import .json");
        Gui.click("Frost Fan");
        assertEquals("Frost Fan", Gui.box(0).m_94155_());
        assertEquals("6.5", ((EditBox) main("Bolt Damage")).m_94155_());
        // Leaving and rejoining as Dev makes the Custom Spells tab check run after a fresh join.
        game.server.leavePlayer(game.player);
        game.server.joinPlayer("Dev");
        assertTrue(ModCreativeTabs.CUSTOM_SPELLS.get().displayItems().stream()
                .anyMatch(s -> s.m_41786_().getString().equals("Frost Fan")));
    }

    @Test
    void customTabsAreMadeFilledRenamedMovedKeptAndDeleted() throws Exception {
        open(new TestGame());
        Gui.click("+ Add Effect");
        Gui.click("Custom Tabs...");
        Gui.click("Create Tab");
        // With an empty name box, Create Tab shows a prompt and makes no tab.
        assertTrue(Gui.texts().contains("Type a name for the tab first."));
        Gui.typeInto(Gui.box(0), "Fire");
        Gui.click("Create Tab");
        // Each pass opens the add dialog, picks one spell and leaves with Cancel; the saved tab
        // later holds 2 entries, so each pick is kept.
        for (String spell : List.of("Barrage", "Sine Barrage")) {
            Gui.click("+ Add Spells...");
            Gui.typeInto(Gui.box(0), "barrage");
            Gui.click(spell);
            Gui.click("Cancel");
        }
        Gui.typeInto(Gui.box(0), "Blaze");
        // Rename Selected takes the new name from box 0 and renames the selected tab, Fire, to
        // Blaze.
        Gui.click("Rename Selected");
        Gui.typeInto(Gui.box(0), "Ice");
        Gui.click("Create Tab");
        Gui.typeInto(Gui.box(0), "Ice");
        Gui.click("Create Tab");
        // A second tab with a name already in use is refused with this message.
        assertTrue(Gui.texts().contains("There's already a tab called Ice."));
        Gui.click(all("\u25b2").get(1), 0);

        // Each change is written to the prefs file at once.
        JsonObject tabs = JsonParser.parseString(Files.readString(FMLPaths.CONFIGDIR.get().resolve("cc picker prefs.json")))
                .getAsJsonObject().getAsJsonObject("tabs");
        assertEquals(List.of("Ice", "Blaze"), List.copyOf(tabs.keySet()));
        assertEquals(2, tabs.getAsJsonArray("Blaze").size());
        Gui.click("Done");
        Gui.click("Custom Tabs...");
        List<String> labels = Gui.labels();
        // Ice (0) must come before Blaze (2), keeping the order from the move after the dialog is
        // reopened.
        assertTrue(labels.indexOf("Ice (0)") >= 0 && labels.indexOf("Ice (0)") < labels.indexOf("Blaze (2)"));
        // The first Delete click on Blaze only asks "Sure?"; Blaze stays until that is clicked.
        Gui.click(all("Delete").get(1), 0);
        assertTrue(Gui.labels().contains("Blaze (2)"));
        Gui.click("Sure?");
        assertFalse(Gui.labels().contains("Blaze (2)"));
        Gui.click("Delete"); // Ice too, so the other tests' pickers show no custom tab
        Gui.click("Sure?");
    }
}
