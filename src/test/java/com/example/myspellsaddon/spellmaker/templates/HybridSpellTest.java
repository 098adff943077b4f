/*
 * Tests the hybrid template's per-component settings. cast wraps onCast in withCastingParams so
 * the template reads the values given, and each component added with addComponent keeps its own
 * keys under its id prefix. The tests check that two barrage components use their own damage and
 * yaw, that a repeated component casts copies that are turned and delayed, and that the vfxTrail
 * flag draws vertices.
 */
package com.example.myspellsaddon.spellmaker.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import org.junit.jupiter.api.Test;

import net.minecraft.world.entity.monster.Zombie;

class HybridSpellTest {
    /**
     * Looked up once for the class. orElseThrow fails class setup if hybrid is not registered.
     */
    private static final SpellMakerTemplate HYBRID = SpellMakerTemplates.get("hybrid").orElseThrow();

    private static void cast(TestGame game, ParamValues values) {
        SpellMakerTemplates.withCastingParams(values, () -> TestGame.spellFor(HYBRID).onCast(game.level, 1,
                game.player, CastSource.SPELLBOOK, MagicData.getPlayerMagicData(game.player)));
    }

    @Test
    void eachComponentCastsWithItsOwnValuesAndDirection() {
        TestGame game = new TestGame();
        Zombie ahead = game.zombie(0, 9);
        Zombie behind = game.zombie(0, -9);
        ParamValues values = ParamValues.defaultsFor(HYBRID);
        String first = HybridSpellTemplate.addComponent(values, "barrage");
        String second = HybridSpellTemplate.addComponent(values, "barrage");
        // The two components share one template but read separate keys, so each can carry its own
        // damage.
        values.setRaw(first + "__boltDamage", "10");
        values.setRaw(second + "__boltDamage", "5");
        // Yaw 180 turns the second component toward the zombie at z -9. The expected 10f and 15f
        // follow from damages 10 and 5 hitting ahead and behind.
        values.setRaw(second + "__dirYaw", "180");
        cast(game, values);
        game.tick(60);
        assertEquals(10f, ahead.m_21223_(), 0.01);
        assertEquals(15f, behind.m_21223_(), 0.01);
    }

    @Test
    void aRepeatedComponentCastsItsCopiesTurnedAndSpaced() {
        TestGame game = new TestGame();
        Zombie ahead = game.zombie(0, 9);
        Zombie left = game.zombie(-9, 0);
        Zombie behind = game.zombie(0, -9);
        ParamValues values = ParamValues.defaultsFor(HYBRID);
        String id = HybridSpellTemplate.addComponent(values, "barrage");
        // Asks for three copies, each turned 90 degrees and started 30 ticks after the last: first
        // ahead, then toward left at x -9, then behind.
        values.setRaw(id + "__dirRepeat", "3");
        values.setRaw(id + "__dirRepeatYaw", "90");
        values.setRaw(id + "__dirRepeatDelay", "30");
        cast(game, values);
        // At 25 ticks only the first copy has acted. The second, due at tick 30, has not yet
        // reached left.
        game.tick(25);
        assertTrue(ahead.m_21223_() < 20f);
        assertEquals(20f, left.m_21223_(), 0.01);
        // By tick 85 the copies due at 30 and 60 ticks have both had time to hit left and behind.
        game.tick(60);
        assertTrue(left.m_21223_() < 20f && behind.m_21223_() < 20f);
    }

    @Test
    void theExtraVfxTrailFollowsLaunchedVisuals() {
        TestGame game = new TestGame();
        ParamValues values = ParamValues.defaultsFor(HYBRID);
        String id = HybridSpellTemplate.addComponent(values, "barrage");
        values.setRaw(id + "__vfxTrail", "true");
        cast(game, values);
        game.tick(3);
        // A barrage component with vfxTrail set must add drawn vertices within three ticks.
        assertTrue(TestGame.drawnVertices() > 0);
    }
}
