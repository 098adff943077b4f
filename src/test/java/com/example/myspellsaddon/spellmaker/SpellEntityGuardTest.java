/*
 * Checks side effects of casts made outside the normal spell path. cast wraps onCast in
 * withCastingParams so the template reads the values given. One test expects a beam template to
 * add drawn vertices on the client. The other spawns a zombie from a hybrid component and expects
 * it to be linked to the caster, turned as set, and unharmed by the caster.
 */
package com.example.myspellsaddon.spellmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.world.entity.monster.Zombie;

class SpellEntityGuardTest {
    private static void cast(TestGame game, String templateId, ParamValues values) {
        SpellMakerTemplate template = SpellMakerTemplates.get(templateId).orElseThrow();
        SpellMakerTemplates.withCastingParams(values, () -> TestGame.spellFor(template).onCast(game.level, 1,
                game.player, CastSource.SPELLBOOK, MagicData.getPlayerMagicData(game.player)));
    }

    @Test
    void aBeamTemplatesBeamsReachTheClientRenderer() {
        TestGame game = new TestGame();
        game.tick(200);
        // The baseline is taken after 200 ticks, and the cast alone has to raise it.
        int before = TestGame.drawnVertices();
        cast(game, "echo_lance", ParamValues.defaultsFor(SpellMakerTemplates.get("echo_lance").orElseThrow()));
        assertTrue(TestGame.drawnVertices() > before);
    }

    @Test
    void anEntitySpawnedByACastIsGuardedFromItsOwnerAndItsPoseGoesToTheClient() {
        TestGame game = new TestGame();
        ParamValues values = ParamValues.defaultsFor(SpellMakerTemplates.get("hybrid").orElseThrow());
        // addComponent returns the component's id, and that id prefixes each of the component's
        // keys, joined by a double underscore.
        String id = HybridSpellTemplate.addComponent(values, "barrage");
        values.setRaw(id + "__useEntity", "true");
        values.setRaw(id + "__entityType", "minecraft:zombie");
        // Yaw 45 is expected back from m_146908_ on the spawned zombie.
        values.setRaw(id + "__entityTypeRotYaw", "45");
        cast(game, "hybrid", values);
        // Searches game.level inside the box m_20191_().m_82400_(8) around the player. Exactly one
        // zombie must be found there.
        List<Zombie> spawned = game.level.m_6443_(Zombie.class, game.player.m_20191_().m_82400_(8), z -> true);
        assertEquals(1, spawned.size());
        Zombie zombie = spawned.get(0);
        assertEquals(game.player.m_20148_(), SpellEntityGuard.ownerOf(zombie));
        assertEquals(45f, zombie.m_146908_(), 0.01);
        // After 25 ticks, a 5f hit from a source built with the player as both arguments must be
        // refused, and m_21223_ must still equal m_21233_.
        game.tick(25);
        assertFalse(zombie.m_6469_(zombie.m_269291_().m_269104_(game.player, game.player), 5f));
        assertEquals(zombie.m_21233_(), zombie.m_21223_(), 0.01);
    }
}
