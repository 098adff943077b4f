package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.network.ModNetwork;
import com.example.myspellsaddon.network.SyncSpellIconsPacket;
import com.example.myspellsaddon.network.SyncSpellNamesPacket;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Registers the crafted spell of every spell-container item on this world's registry.
 *
 * <p>A periodic inventory pass walks each player's main inventory and armor slots and records any
 * crafted spell that isn't registered yet; {@link #ensure} can also be called directly.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CraftedSpellRecords {

    /** How often, in ticks, the inventory pass re-walks each player's containers. */
    private static final int CHECK_EVERY_TICKS = 100;

    private CraftedSpellRecords() {
    }

    /**
     * Register {@code spellId} on {@code level}'s registry if it isn't there yet, and sync its name and
     * icon to all players. Already registered ids are left untouched.
     */
    public static void ensure(ServerLevel level, String spellId, String templateId, ParamValues values, String fallbackName) {
        if (GlobalSpellRegistry.has(level, spellId)) {
            return;
        }
        // A name stored in the params wins over the fallback name.
        String name = values.getRaw("__spellName", fallbackName == null ? "" : fallbackName);
        String icon = values.getRaw("__spellIcon", "");
        // The record is saved before the two sync packets go out, so the names and icons sent
        // always describe a stored spell.
        GlobalSpellRegistry.save(level, spellId, templateId, values, name, icon);
        ModNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), SyncSpellNamesPacket.single(spellId, name));
        ModNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), SyncSpellIconsPacket.single(spellId, icon));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Stagger the walk per player so players don't all scan on the same tick.
        if ((player.f_19797_ + player.m_19879_()) % CHECK_EVERY_TICKS != 0) {
            return;
        }
        // Only the main inventory and armor are walked; other slots are not checked.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            check(player, stack);
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            check(player, stack);
        }
    }

    private static void check(ServerPlayer player, ItemStack stack) {
        // Empty stacks, stacks with no crafted data and items that are not spell containers are
        // skipped before the container is read.
        if (stack.m_41619_() || !CraftedSpellData.hasData(stack) || !ISpellContainer.isSpellContainer(stack)) {
            return;
        }
        try {
            // Only the spell in slot 0 is registered.
            SpellData data = ISpellContainer.get(stack).getSpellAtIndex(0);
            if (data == null || data == SpellData.EMPTY) {
                return;
            }
            String customName = stack.m_41788_() ? stack.m_41786_().getString() : "";
            ensure(player.m_284548_(), data.getSpell().getSpellId(),
                    CraftedSpellData.readTemplateId(stack), CraftedSpellData.readValues(stack), customName);
        } catch (RuntimeException ignored) {
            // unreadable spell data - skipped; the next pass tries again.
        }
    }
}
