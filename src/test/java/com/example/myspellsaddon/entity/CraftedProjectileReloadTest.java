/*
 * Checks that crafted projectiles still work after the save and reload that a chunk unload causes.
 * castBarrage casts the barrage template with some parameter overrides near a zombie from
 * game.zombie(0, 6). reload writes the first entity of a class to NBT, removes it as unloaded to
 * its chunk, and adds a fresh entity of the same type loaded from that save. One test checks that
 * a landed laser pod still damages the zombie and later removes itself. The other checks that the
 * barrage's item, scale and model id come back.
 */
package com.example.myspellsaddon.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;

/** Crafted projectiles saved with their chunk and loaded again, as the game does when a chunk unloads. */
class CraftedProjectileReloadTest {
    /** Casts the barrage template with these changes to its defaults and lets the world run. */
    private static TestGame castBarrage(Zombie[] target, String... keysAndValues) {
        TestGame game = new TestGame();
        target[0] = game.zombie(0, 6);
        SpellMakerTemplate template = SpellMakerTemplates.get("barrage").orElseThrow();
        ParamValues values = ParamValues.defaultsFor(template);
        // Overrides come as key then raw value. An odd count makes the last key read past the
        // array and throw.
        for (int i = 0; i < keysAndValues.length; i += 2) values.setRaw(keysAndValues[i], keysAndValues[i + 1]);
        // Casts at spell level 1 from a spellbook while the overridden values are in place through
        // withCastingParams.
        SpellMakerTemplates.withCastingParams(values, () -> TestGame.spellFor(template)
                .onCast(game.level, 1, game.player, CastSource.SPELLBOOK, MagicData.getPlayerMagicData(game.player)));
        return game;
    }

    /** Saves the entity, unloads it and adds a fresh one loaded from the save. */
    private static <T extends Entity> T reload(TestGame game, Class<T> cls) {
        // The first entity of the class is reloaded; the test fails here if the cast spawned none.
        T entity = game.level.allEntities().stream().filter(cls::isInstance).map(cls::cast).findFirst().orElseThrow();
        CompoundTag saved = entity.m_20240_(new CompoundTag());
        entity.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        // A new entity of the same type, so only what the save holds carries over to it.
        T loaded = cls.cast(entity.m_6095_().m_20615_(game.level));
        loaded.m_20258_(saved);
        game.level.m_7967_(loaded);
        return loaded;
    }

    @Test
    void aLandedLaserPodReloadedWithItsChunkStillFiresAndDespawns() {
        Zombie[] zombie = new Zombie[1];
        TestGame game = castBarrage(zombie, "useEntity", "true", "entityType", "myspellsaddon:crafted_laser_pod",
                "entityFuseTicks", "1000");
        // Ten ticks give the pod time to land before its chunk is unloaded.
        game.tick(10);
        CraftedLaserPodProjectile pod = reload(game, CraftedLaserPodProjectile.class);
        float health = zombie[0].m_21223_();
        game.tick(40);
        // Lost health after the reload shows that the loaded pod still fires.
        assertTrue(zombie[0].m_21223_() < health);
        game.tick(160);
        // The loaded pod must have removed itself within the further 160 ticks.
        assertTrue(pod.m_213877_());
    }

    @Test
    void aReloadedBarrageKeepsThePickedLook() {
        // Uses the mainVisual slot with its Scale and Model keys. CraftedVisualProjectile saves
        // these as VisualItem, VisualScale and ModelId, so all three must match after the reload.
        TestGame game = castBarrage(new Zombie[1], "mainVisual", "minecraft:blaze_rod", "mainVisualScale", "2.5",
                "mainVisualModel", "myspellsaddon:orb");
        CraftedBarrageProjectile barrage = reload(game, CraftedBarrageProjectile.class);
        assertEquals(Items.f_42585_, barrage.getVisualItem());
        assertEquals(2.5f, barrage.getVisualScale());
        assertEquals("myspellsaddon:orb", barrage.getModelId());
    }
}
