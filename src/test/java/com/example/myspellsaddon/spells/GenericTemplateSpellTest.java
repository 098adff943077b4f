/*
 * Checks that casting the spell made from the echo_lance template, with a chosen name and icon,
 * records both in GlobalSpellRegistry by level and spell id. It also checks that the icon lands in
 * ClientSpellIconCache under the same id and that the spell's display name changes. The cast runs
 * inside SpellMakerTemplates.withCastingParams, with values that start from the template's
 * defaults.
 */
package com.example.myspellsaddon.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.spellmaker.ClientSpellIconCache;
import com.example.myspellsaddon.spellmaker.GlobalSpellRegistry;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;

class GenericTemplateSpellTest {
    @Test
    void aCastsNameAndIconAreRecordedAndReachTheClient() {
        TestGame game = new TestGame();
        SpellMakerTemplate echo = SpellMakerTemplates.get("echo_lance").orElseThrow();
        AbstractSpell spell = TestGame.spellFor(echo);
        String id = spell.getSpellId();
        // The name is read before the cast so that the same check at the end can pass only if the
        // cast changed it.
        assertEquals("Echo Lance", spell.getDisplayName(Minecraft.m_91087_().f_91074_).getString());

        ParamValues values = ParamValues.defaultsFor(echo);
        values.setRaw("__spellName", "Ember Fan");
        values.setRaw("__spellIcon", "minecraft:blaze_rod");
        // onCast is called directly, not through castSpell, so no cast-start animation takes part.
        // The values reach the cast only through the withCastingParams wrapper, since onCast takes
        // no parameter for them.
        SpellMakerTemplates.withCastingParams(values, () -> spell.onCast(game.level, 1, game.player,
                CastSource.SCROLL, MagicData.getPlayerMagicData(game.player)));
        assertEquals("Ember Fan", GlobalSpellRegistry.findCustomName(game.level, id));
        assertEquals("minecraft:blaze_rod", GlobalSpellRegistry.findSpellIcon(game.level, id));
        // The icon must be in the client cache right after the cast, because the test takes no
        // step of its own to sync it.
        assertEquals("minecraft:blaze_rod", ClientSpellIconCache.get(id));
        assertEquals("Ember Fan", spell.getDisplayName(Minecraft.m_91087_().f_91074_).getString());
    }
}
