/*
 * Checks where crafted spells are recorded and whether they last. Ticking copies a stamped scroll
 * in the inventory into the world's GlobalSpellRegistry. A joining player's client caches receive
 * the names and icons. A player's crafts survive leaving and rejoining, and the world's crafts
 * survive a server restart and can be cast by a player who never crafted them.
 */
package com.example.myspellsaddon.spellmaker;

import static com.example.myspellsaddon.TestGame.barrageHybrid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.network.CraftSpellPacket;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;

class CraftedSpellRecordsTest {
    /**
     * A spell id with a version suffix, so every lookup below is keyed by the full suffixed id.
     */
    private static final String ICE = "myspellsaddon:hybrid_template_ice_v7";

    @Test
    void carriedCraftsAreRecordedAndALaterPlayerSeesTheNamesAndIcons() {
        TestGame game = new TestGame();
        ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
        ISpellContainer.createScrollContainer(SpellRegistry.getSpell(ICE), 1, scroll);
        ParamValues values = barrageHybrid(4);
        values.setRaw("__spellName", "Frost Fan");
        values.setRaw("__spellIcon", "minecraft:snowball");
        CraftedSpellData.write(scroll, "hybrid", values);
        // Puts the scroll at index 5 of f_35974_. The assertFalse that follows shows nothing is
        // registered until ticks run.
        game.player.m_150109_().f_35974_.set(5, scroll);
        assertFalse(GlobalSpellRegistry.has(game.level, ICE));
        game.tick(100);
        assertEquals("Frost Fan", GlobalSpellRegistry.findCustomName(game.level, ICE));

        // Blank entries go into both client caches, and get returns null for the blank name, so
        // the values read after the join must come from the server's sync.
        ClientSpellNameCache.putAll(Map.of(ICE, ""));
        ClientSpellIconCache.putAll(Map.of(ICE, ""));
        assertNull(ClientSpellNameCache.get(ICE));
        game.server.joinPlayer("Second");
        assertEquals("Frost Fan", ClientSpellNameCache.get(ICE));
        assertEquals("minecraft:snowball", ClientSpellIconCache.get(ICE));
    }

    @Test
    void aPlayersCraftsOutliveARelog() {
        TestGame game = new TestGame();
        // A hybrid craft is filed under myspellsaddon:hybrid_template_fire, the id the lookup
        // after rejoining uses.
        TestGame.sendToServer(new CraftSpellPacket("hybrid", barrageHybrid(10), "Ember Fan", -1, 1, "", ""));
        game.server.leavePlayer(game.player);
        ServerPlayer back = game.server.joinPlayer("Dev");
        assertTrue(CraftedSpellStore.find(back, "myspellsaddon:hybrid_template_fire", "hybrid").isPresent());
    }

    @Test
    void theWorldsCraftsOutliveARestartAndCastForAnotherPlayer() {
        TestGame game = new TestGame();
        TestGame.sendToServer(new CraftSpellPacket("hybrid", barrageHybrid(10), "Ember Fan", -1, 1, "", ""));
        // restart returns a new server, so the level and the player must be taken from it, not
        // from game.
        MinecraftServer reopened = game.server.restart();
        ServerLevel level = reopened.m_129783_();
        ServerPlayer other = reopened.joinPlayer("Other");
        Zombie target = EntityType.f_20501_.m_20615_(level);
        target.m_6034_(0, 0, 9);
        level.m_7967_(target);
        // Other never crafted this spell, so the 10f expected after 60 ticks depends on the
        // world's saved values surviving the restart.
        SpellRegistry.getSpell("myspellsaddon:hybrid_template_fire").castSpell(level, 1, other, CastSource.SPELLBOOK);
        for (int i = 0; i < 60; i++) reopened.tick();
        assertEquals(10f, target.m_21223_(), 0.01);
    }
}
