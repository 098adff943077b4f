/*
 * Follows CraftSpellPacket from the sent packet to the scroll in the player's inventory: the spell
 * id, level, name, stored template id and values, and a cast that deals the crafted damage. A
 * second configuration of the same template takes the next version id, the base id first and then
 * _v1 and on. A craft while the base and 49 later versions are all held fails with a message.
 * Further tests cover the MSA_CreativeOverride tag and rewriting the held scroll when a hand slot
 * is given.
 */
package com.example.myspellsaddon.network;

import static com.example.myspellsaddon.TestGame.barrageHybrid;
import static com.example.myspellsaddon.TestGame.sendToServer;
import static com.example.myspellsaddon.TestGame.spellIdOn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.spellmaker.ClientSpellNameCache;
import com.example.myspellsaddon.spellmaker.CraftedSpellData;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.item.Scroll;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;

class CraftSpellPacketTest {
    private static ItemStack slot(TestGame game, int i) {
        return game.player.m_150109_().f_35974_.get(i);
    }

    @Test
    void craftingGivesANamedScrollThatCastsItsValues() {
        TestGame game = new TestGame();
        Zombie target = game.zombie(0, 9);
        // -1 here adds a new scroll, while the last test passes 0 to rewrite the held one; the
        // name and level 3 are read back below.
        sendToServer(new CraftSpellPacket("hybrid", barrageHybrid(10), "Ember Fan", -1, 3, "minecraft:blaze_rod", ""));
        ItemStack scroll = slot(game, 0);
        assertEquals(ItemRegistry.SCROLL.get(), scroll.m_41720_());
        assertEquals("myspellsaddon:hybrid_template_fire", spellIdOn(scroll));
        assertEquals(3, ISpellContainer.get(scroll).getSpellAtIndex(0).getLevel());
        assertEquals("Ember Fan", scroll.m_41786_().getString());
        assertEquals("hybrid", CraftedSpellData.readTemplateId(scroll));
        // The crafted name also reaches the client name cache and the registered spell's display
        // name, so the scroll and the spell show the same name.
        assertEquals("Ember Fan", ClientSpellNameCache.get("myspellsaddon:hybrid_template_fire"));
        assertEquals("Ember Fan", SpellRegistry.getSpell("myspellsaddon:hybrid_template_fire")
                .getDisplayName(Minecraft.m_91087_().f_91074_).getString());
        Scroll.castFromHand(game.player, InteractionHand.MAIN_HAND);
        game.tick(60);
        assertEquals(10f, target.m_21223_(), 0.01);
    }

    @Test
    void anotherConfigurationTakesTheNextVersionUntilThePoolIsFull() {
        TestGame game = new TestGame();
        Zombie target = game.zombie(0, 9);
        sendToServer(new CraftSpellPacket("hybrid", barrageHybrid(10), "A", -1, 1, "", ""));
        sendToServer(new CraftSpellPacket("hybrid", barrageHybrid(5), "B", -1, 1, "", ""));
        // B's values differ from A's, so its scroll in slot 1 carries the _v1 id instead of the
        // base id.
        assertEquals("myspellsaddon:hybrid_template_fire_v1", spellIdOn(slot(game, 1)));
        game.player.m_150109_().f_35977_ = 1;
        Scroll.castFromHand(game.player, InteractionHand.MAIN_HAND);
        game.tick(60);
        // With f_35977_ at 1 the cast uses the slot 1 scroll: 20 health less B's 5 gives 15, not
        // A's 10.
        assertEquals(15f, target.m_21223_(), 0.01);

        // Every version held: 36 in the inventory, the other 14 in curio slots.
        var curios = CuriosApi.getCuriosInventory(game.player).resolve().orElseThrow();
        // v 0 is the base id and v 1 to 49 are _v1 to _v49; inventory slots 0 to 35 take the first
        // 36 and ring curio slots 0 to 13 take the other 14.
        for (int v = 0; v < 50; v++) {
            ItemStack held = new ItemStack(ItemRegistry.SCROLL.get());
            ISpellContainer.createScrollContainer(SpellRegistry.getSpell("myspellsaddon:hybrid_template_fire" + (v == 0 ? "" : "_v" + v)), 1, held);
            if (v < 36) game.player.m_150109_().f_35974_.set(v, held);
            else curios.setEquippedCurio("ring", v - 36, held);
        }
        sendToServer(new CraftSpellPacket("hybrid", barrageHybrid(7), "C", -1, 1, "", ""));
        // With all 50 ids held, craft C gets no id and the latest chat message starts with "Could
        // not craft".
        assertTrue(game.player.messages.get(game.player.messages.size() - 1).getString().startsWith("Could not craft"));
    }

    @Test
    void onlyACreativePlayersCraftCarriesTheCreativeOverride() {
        TestGame game = new TestGame();
        sendToServer(new CraftSpellPacket("hybrid", barrageHybrid(10), "A", -1, 1, "", ""));
        game.player.setCreative(true);
        sendToServer(new CraftSpellPacket("hybrid", barrageHybrid(10), "A", -1, 1, "", ""));
        assertFalse(slot(game, 0).m_41784_().m_128471_("MSA_CreativeOverride"));
        // Only the second craft, sent after setCreative(true) and landing in slot 1, has
        // MSA_CreativeOverride set to true.
        assertTrue(slot(game, 1).m_41784_().m_128471_("MSA_CreativeOverride"));
    }

    @Test
    void craftingWithTheHandRewritesTheHeldScroll() {
        TestGame game = new TestGame();
        sendToServer(new CraftSpellPacket("hybrid", barrageHybrid(10), "Ember Fan", -1, 3, "", ""));
        // Hand slot 0 rewrites the scroll in hand: the name and values change to Cinder and 2.0,
        // the id stays the base id and slot 1 stays empty.
        sendToServer(new CraftSpellPacket("hybrid", barrageHybrid(2), "Cinder", 0, 3, "", ""));
        ItemStack held = game.player.m_21120_(InteractionHand.MAIN_HAND);
        assertEquals("Cinder", held.m_41786_().getString());
        assertEquals("myspellsaddon:hybrid_template_fire", spellIdOn(held));
        assertTrue(CraftedSpellData.readValues(held).asMap().containsValue("2.0"));
        assertTrue(slot(game, 1).m_41619_());
    }
}
