/*
 * Covers JSON script templates: loading them from ScriptTemplates.dir at server start, saving and
 * deleting them through ScriptTemplateSavePacket, running a scripted component inside a hybrid
 * cast, syncing them to joining players, and evaluating and checking ScriptExpr expressions.
 * tripleJab builds a beam from the eye to aim(24), then a repeat of three damage actions of amount
 * 2 on the nearest enemy, 12 ticks apart. Files written to the shared directory outlive a test, so
 * each test uses its own ids.
 */
package com.example.myspellsaddon.spellmaker.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.network.ScriptTemplateSavePacket;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.monster.Zombie;

class ScriptTemplatesTest {
    /**
     * Builds a ScriptTemplateDef with a fixed name and the given actions, and returns its JSON
     * text, the form that both the packet and the directory files use.
     */
    private static String template(String id, ScriptNode... actions) {
        ScriptTemplateDef def = new ScriptTemplateDef();
        def.id = id;
        def.name = "Triple Jab";
        def.actions.addAll(List.of(actions));
        return def.toJsonString();
    }

    /**
     * The args are read as key, value pairs, so a call needs an even number of them.
     */
    private static ScriptNode node(String type, String... args) {
        ScriptNode node = new ScriptNode(type);
        for (int i = 0; i < args.length; i += 2) node.args.put(args[i], args[i + 1]);
        return node;
    }

    private static String tripleJab(String id) {
        ScriptNode repeat = node("repeat", "count", "3", "interval", "12");
        repeat.children.add(node("damage", "target", "nearest_enemy(pos, 16)", "amount", "2"));
        return template(id, node("beam", "from", "eye", "to", "aim(24)"), repeat);
    }

    /**
     * Returns the text of the player's latest message, or an empty string if there are none.
     */
    private static String lastMessage(TestGame game) {
        List<Component> messages = game.player.messages;
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }

    @Test
    void serverStartInstallsTheExamplesOnceAndLoadsEveryValidFile() throws Exception {
        // The first start is expected to have installed the examples, frost_nova.json among them.
        new TestGame();
        Path dir = ScriptTemplates.dir();
        assertTrue(Files.exists(dir.resolve("frost_nova.json")));
        Files.delete(dir.resolve("frost_nova.json"));
        Files.writeString(dir.resolve("broken.json"), "{ not json");
        Files.writeString(dir.resolve("triple_jab.json"), tripleJab("triple_jab"));
        // The second start must not reinstall the deleted example, must load triple_jab, and must
        // skip broken.json without registering it.
        new TestGame();
        assertFalse(Files.exists(dir.resolve("frost_nova.json")));
        assertTrue(SpellMakerTemplates.get("triple_jab").isPresent());
        assertFalse(SpellMakerTemplates.get("broken").isPresent());
        // broken.json is removed so that later server starts do not read it.
        Files.delete(dir.resolve("broken.json"));
    }

    @Test
    void operatorsSaveAndDeleteTemplatesAndEveryoneElseIsIgnored() {
        TestGame game = new TestGame();
        // Without permission level 2 the save is ignored and no file appears.
        TestGame.sendToServer(new ScriptTemplateSavePacket(false, tripleJab("jab_saved")));
        assertFalse(Files.exists(ScriptTemplates.dir().resolve("jab_saved.json")));

        game.player.setPermissionLevel(2);
        TestGame.sendToServer(new ScriptTemplateSavePacket(false, tripleJab("jab_saved")));
        assertEquals("Template saved.", lastMessage(game));
        assertTrue(Files.exists(ScriptTemplates.dir().resolve("jab_saved.json")));
        assertTrue(SpellMakerTemplates.get("jab_saved").isPresent());
        // A template whose id matches a built-in one is refused with the message checked below.
        TestGame.sendToServer(new ScriptTemplateSavePacket(false, tripleJab("barrage")));
        assertEquals("Template not saved: \"barrage\" is a built-in template's id; pick another", lastMessage(game));
        // With the flag set to true, the second argument is the id rather than JSON, and both the
        // file and the registered template are removed.
        TestGame.sendToServer(new ScriptTemplateSavePacket(true, "jab_saved"));
        assertFalse(Files.exists(ScriptTemplates.dir().resolve("jab_saved.json")));
        assertFalse(SpellMakerTemplates.get("jab_saved").isPresent());
    }

    @Test
    void aScriptedComponentRunsItsActionsOverTheTicksAndReportsAnErrorOnce() {
        TestGame game = new TestGame();
        game.player.setPermissionLevel(2);
        TestGame.sendToServer(new ScriptTemplateSavePacket(false, tripleJab("jab_cast")));
        Zombie target = game.zombie(0, 4);
        SpellMakerTemplate hybrid = SpellMakerTemplates.get("hybrid").orElseThrow();
        ParamValues values = ParamValues.defaultsFor(hybrid);
        HybridSpellTemplate.addComponent(values, "jab_cast");
        int before = TestGame.drawnVertices();
        SpellMakerTemplates.withCastingParams(values, () -> TestGame.spellFor(hybrid).onCast(game.level, 1,
                game.player, CastSource.SPELLBOOK, MagicData.getPlayerMagicData(game.player)));
        // m_21223_ reads 18f straight after onCast, so the first repeat runs at once. Forty ticks
        // later it reads 14f, after the runs at 12 and 24 ticks each apply amount 2.
        assertEquals(18f, target.m_21223_(), 0.01);
        assertTrue(TestGame.drawnVertices() > before);
        game.tick(40);
        assertEquals(14f, target.m_21223_(), 0.01);

        // The amount "1 +" is an incomplete expression, so the damage action fails when it runs.
        ScriptTemplateDef broken = ScriptTemplateDef.parse(template("jab_err", node("damage", "target", "caster", "amount", "1 +")));
        int messages = game.player.messages.size();
        // Runs the actions directly with empty values. After five ticks exactly one message must
        // have been added, starting with the action's name, Damage, and the caster's m_21223_ must
        // still equal m_21233_.
        ScriptRunner.cast(game.level, game.player, new ParamValues(new java.util.HashMap<>()), broken.actions);
        game.tick(5);
        assertEquals(messages + 1, game.player.messages.size());
        assertTrue(lastMessage(game).startsWith("Template error in \"Damage\""));
        assertEquals(game.player.m_21233_(), game.player.m_21223_(), 0.01);
    }

    @Test
    void aJoiningPlayerReceivesTheScriptedTemplates() {
        TestGame game = new TestGame();
        game.player.setPermissionLevel(2);
        TestGame.sendToServer(new ScriptTemplateSavePacket(false, tripleJab("jab_synced")));
        // Client and server share one JVM: the client's listing is the template registry itself.
        SpellMakerTemplates.removeCustom("jab_synced");
        game.server.joinPlayer("Second");
        assertTrue(SpellMakerTemplates.get("jab_synced").isPresent());
    }

    @Test
    void expressionsEvaluateAndCheckReportsErrors() {
        TestGame game = new TestGame();
        ScriptExpr.Env env = new ScriptExpr.Env() {
            public net.minecraft.server.level.ServerLevel level() { return game.level; }
            public net.minecraft.world.entity.LivingEntity caster() { return game.player; }
            // The env supplies parameter count as 4 and variable i as 2.0. Every other variable
            // name gives null.
            public ParamValues values() { return new ParamValues(new java.util.HashMap<>(java.util.Map.of("count", "4"))); }
            public Object var(String name) { return name.equals("i") ? 2.0 : null; }
        };
        // max(2, 4) * 2 + abs(-1) + 2 = 8 + 1 + 2 = 11.
        assertEquals(11.0, ScriptExpr.num(ScriptExpr.eval("max(2, count) * 2 + abs(-1) + i", env), "n"), 1e-9);
        // 5 clamped to the range 0 to 1 gives 1.
        assertEquals(1.0, ScriptExpr.num(ScriptExpr.eval("clamp(5, 0, 1)", env), "n"), 1e-9);
        // choose picks one of its arguments, so only the prefix both share is asserted.
        assertTrue(ScriptExpr.text(ScriptExpr.eval("choose('minecraft:flame', 'minecraft:soul_fire_flame')", env))
                .startsWith("minecraft:"));
        // check returns null for a valid expression and a non-null error for "1 +".
        assertNull(ScriptExpr.check("ahead(3) + vec(0, 1, 0)"));
        assertTrue(ScriptExpr.check("1 +") != null);
    }
}
