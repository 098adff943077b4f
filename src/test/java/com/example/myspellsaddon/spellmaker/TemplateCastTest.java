/*
 * Casts every built-in template in a fresh TestGame with two zombies and collects the ids of
 * templates that show no effect. A cast counts as having an effect if either zombie's m_21223_
 * falls below its m_21233_, if zombie a moves more than 0.1 from (-1, 0, 6), or if the level
 * recorded particles, sounds or more than three entities. A second test checks that
 * heartstring_pull hurts both members of a pair standing one block apart.
 */
package com.example.myspellsaddon.spellmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.world.entity.monster.Zombie;

class TemplateCastTest {
    @Test
    void everyRegisteredTemplateCastsItsEffect() {
        List<String> silent = new ArrayList<>();
        List<SpellMakerTemplate> all = SpellMakerTemplates.all().stream()
                .filter(t -> SpellMakerTemplates.isBuiltIn(t.id())).toList();
        for (SpellMakerTemplate template : all) {
            // Each template gets a new game, so one cast's particles, sounds and entities are not
            // counted for the next.
            TestGame game = new TestGame();
            Zombie a = game.zombie(-1, 6);
            Zombie b = game.zombie(1, 6);
            AbstractSpell spell = TestGame.spellFor(template);
            // Hybrid's effect is its components: it casts with one barrage in it.
            ParamValues values = ParamValues.defaultsFor(template);
            if (template.id().equals("hybrid")) HybridSpellTemplate.addComponent(values, "barrage");
            SpellMakerTemplates.withCastingParams(values, () -> spell.onCast(game.level, 1, game.player,
                    CastSource.SPELLBOOK, MagicData.getPlayerMagicData(game.player)));
            game.tick(100);
            // Only zombie a's position is checked for movement. Zombie b counts only through its
            // m_21223_.
            boolean hurtOrMoved = a.m_21223_() < a.m_21233_() || b.m_21223_() < b.m_21233_()
                    || a.m_20182_().m_82554_(new net.minecraft.world.phys.Vec3(-1, 0, 6)) > 0.1;
            boolean sent = !game.level.sentParticles.isEmpty() || !game.level.playedSounds.isEmpty()
                    || game.level.allEntities().size() > 3;
            if (!hurtOrMoved && !sent) silent.add(template.id());
        }
        // The count is fixed at 56, so adding or removing a built-in template makes this assertion
        // fail until the number is updated.
        assertEquals(56, all.size());
        assertTrue(silent.isEmpty(), "no effect from " + silent);
    }

    @Test
    void heartstringPullCrashesAPairThatAlreadyStandsTogether() {
        TestGame game = new TestGame();
        Zombie target = game.zombie(0, 6);
        Zombie partner = game.zombie(1, 6);
        SpellMakerTemplate template = SpellMakerTemplates.get("heartstring_pull").orElseThrow();
        SpellMakerTemplates.withCastingParams(ParamValues.defaultsFor(template), () -> TestGame.spellFor(template)
                .onCast(game.level, 1, game.player, CastSource.SPELLBOOK, MagicData.getPlayerMagicData(game.player)));
        game.tick(40);
        // Both must be hurt, the partner included, even though the cast is given no target.
        assertTrue(target.m_21223_() < target.m_21233_() && partner.m_21223_() < partner.m_21233_());
    }
}
