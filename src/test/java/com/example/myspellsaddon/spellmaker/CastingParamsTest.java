/*
 * Tests how SpellMakerTemplates.findCastingParams picks the ParamValues that a barrage cast uses.
 * Each source is given its own boltCount, from 7 for the world registry down to 1 for the
 * override. Sources are then removed one at a time, highest priority first, so the count read back
 * shows which source won. A cast with nothing set up is checked against the template's defaults.
 */
package com.example.myspellsaddon.spellmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.item.ClassCoreItem;
import com.example.myspellsaddon.registry.ModItems;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;

class CastingParamsTest {
    /**
     * Looked up once for the class. orElseThrow fails class setup if no barrage template is
     * registered.
     */
    private static final SpellMakerTemplate BARRAGE = SpellMakerTemplates.get("barrage").orElseThrow();

    /**
     * Builds values that hold only boltCount and boltDamage, both stored as strings.
     */
    private static ParamValues bolts(int count, float damage) {
        Map<String, String> map = new HashMap<>();
        map.put("boltCount", String.valueOf(count));
        map.put("boltDamage", String.valueOf(damage));
        return new ParamValues(map);
    }

    /**
     * Gives a new stack of the item a one-spell scroll container and stamps crafted data for
     * templateId onto it.
     */
    private static ItemStack holding(Item item, AbstractSpell spell, String templateId, ParamValues values) {
        ItemStack stack = new ItemStack(item);
        ISpellContainer.createScrollContainer(spell, 1, stack);
        CraftedSpellData.write(stack, templateId, values);
        return stack;
    }

    @Test
    void nothingInHandCastsWithTheDefaults() {
        TestGame game = new TestGame();
        Zombie target = game.zombie(0, 9);
        // No values are supplied, so the cast has to use the template defaults. The zombie's
        // m_21223_ is read after 60 ticks.
        TestGame.spellFor(BARRAGE).castSpell(game.level, 1, game.player, CastSource.SPELLBOOK);
        game.tick(60);
        assertEquals(16f, target.m_21223_(), 0.01);
    }

    @Test
    void theLookupTakesEachSourceInItsDocumentedOrder() {
        TestGame game = new TestGame();
        AbstractSpell spell = TestGame.spellFor(BARRAGE);
        ResourceLocation id = spell.getSpellResource();
        // Registry 7, store 6, spellbook 5, curio core 4, core in off hand 3, scroll in main hand 2, override 1.
        GlobalSpellRegistry.save(game.level, id.toString(), "barrage", bolts(7, 1), "", "");
        CraftedSpellStore.save(game.player, id.toString(), "barrage", bolts(6, 1));
        ItemStack book = new ItemStack(ItemRegistry.NETHERITE_SPELL_BOOK.get());
        SpellBookCrafts.put(book, id.toString(), "barrage", bolts(5, 1));
        var curios = CuriosApi.getCuriosInventory(game.player).resolve().orElseThrow();
        curios.setEquippedCurio("spellbook", 0, book);
        // The core stacks carry boltCount 0 in their own crafted data, but the count the lookup is
        // expected to read is the per-slot data set next, 4 here and 3 for the held core.
        ItemStack worn = holding(ModItems.CLASS_CORE.get(), spell, "barrage", bolts(0, 1));
        ClassCoreItem.setCraftedDataForSlot(worn, 0, "barrage", bolts(4, 1).write());
        curios.setEquippedCurio("class_core", 0, worn);
        ItemStack held = holding(ModItems.CLASS_CORE.get(), spell, "barrage", bolts(0, 1));
        ClassCoreItem.setCraftedDataForSlot(held, 0, "barrage", bolts(3, 1).write());
        game.player.m_21008_(InteractionHand.OFF_HAND, held);
        game.player.m_21008_(InteractionHand.MAIN_HAND, holding(ItemRegistry.SCROLL.get(), spell, "barrage", bolts(2, 1)));

        // A one-element array lets the lambda pass the count out, because a local variable
        // captured by a lambda must be effectively final.
        int[] seen = new int[1];
        // Inside withCastingParams the override wins with 1. Once the call returns, the override
        // no longer applies and the main-hand scroll gives 2.
        SpellMakerTemplates.withCastingParams(bolts(1, 1), () -> seen[0] = count(game, id));
        assertEquals(1, seen[0]);
        assertEquals(2, count(game, id));
        // A scroll crafted for another template does not count.
        game.player.m_21008_(InteractionHand.MAIN_HAND, holding(ItemRegistry.SCROLL.get(), spell, "echo_lance", bolts(9, 1)));
        assertEquals(3, count(game, id));
        // Replacing the off-hand stack with ItemStack.f_41583_ drops that source, and the count
        // moves on to the worn core's 4.
        game.player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        assertEquals(4, count(game, id));
        curios.setEquippedCurio("class_core", 0, ItemStack.f_41583_);
        assertEquals(5, count(game, id));
        curios.setEquippedCurio("spellbook", 0, ItemStack.f_41583_);
        assertEquals(6, count(game, id));
        // After m_128473_ removes the myspellsaddon_crafts key from persistent data, the
        // per-player store no longer answers, leaving the world registry's 7.
        game.player.getPersistentData().m_128473_("myspellsaddon_crafts");
        assertEquals(7, count(game, id));
        // A spell id that no source knows gives an empty Optional, not the defaults.
        assertEquals(Optional.empty(), SpellMakerTemplates.findCastingParams(game.player, BARRAGE,
                new ResourceLocation("myspellsaddon", "no_such_template")));
    }

    /**
     * orElseThrow fails the test if no source matched. The -1 is returned only when the values
     * have no boltCount.
     */
    private static int count(TestGame game, ResourceLocation id) {
        return SpellMakerTemplates.findCastingParams(game.player, BARRAGE, id).orElseThrow().getInt("boltCount", -1);
    }
}
