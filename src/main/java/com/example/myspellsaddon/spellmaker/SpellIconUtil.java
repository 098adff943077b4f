package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.network.ModNetwork;
import com.example.myspellsaddon.network.SyncSpellIconsPacket;
import com.example.myspellsaddon.network.SyncSpellNamesPacket;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

/**
 * Helpers for crafted spell names and icons. Slot names and spell icons are global registry
 * metadata broadcast to all clients; the scroll icon is stored on the scroll stack under
 * its own root NBT key. Blank/missing data means "no icon".
 */
public final class SpellIconUtil {

    private static final String KEY_ICON_ITEM = "MSA_IconItem";

    // Param-map keys, underscore-prefixed.
    public static final String SPELL_ICON_KEY = "__spellIcon";
    public static final String SCROLL_ICON_KEY = "__scrollIcon";

    /** Param key of the spell's crafted display name. */
    public static final String NAME_KEY = "__spellName";

    private SpellIconUtil() {}

    /**
     * Stores a slot's name in the global registry and broadcasts it, unless it is unchanged.
     * A null name is stored as an empty string.
     */
    public static void syncSlotName(ServerLevel level, String spellId, String name) {
        // Mapping null to empty lets the unchanged check below compare with equals.
        String value = name == null ? "" : name;
        // Unchanged names are neither rewritten nor rebroadcast to clients.
        if (value.equals(GlobalSpellRegistry.findCustomName(level, spellId))) return;
        GlobalSpellRegistry.setCustomName(level, spellId, value);
        ModNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(),
                SyncSpellNamesPacket.single(spellId, value));
    }

    /** Writes both icon keys into a params map, storing null as an empty string. */
    public static void bindToParams(Map<String, String> values, String scrollIcon, String spellIcon) {
        // Both keys are always written, so a later read never falls back to an older icon.
        values.put(SCROLL_ICON_KEY, scrollIcon == null ? "" : scrollIcon);
        values.put(SPELL_ICON_KEY, spellIcon == null ? "" : spellIcon);
    }

    /** Reads a key from a raw params map, with a fallback (a null fallback reads as empty). */
    public static String fromParams(Map<String, String> values, String key, String fallback) {
        String value = values == null ? null : values.get(key);
        // A key present with an empty value returns empty, not the fallback; only a missing key
        // uses it.
        return value == null ? (fallback == null ? "" : fallback) : value;
    }

    /**
     * Stores a slot's spell icon in the global registry and broadcasts it, unless it is unchanged.
     * A null id is stored as an empty string.
     */
    public static void syncSlotIcon(ServerLevel level, String spellId, String itemId) {
        String value = itemId == null ? "" : itemId;
        // Unchanged icons skip both the registry write and the network broadcast.
        if (value.equals(GlobalSpellRegistry.findSpellIcon(level, spellId))) return;
        GlobalSpellRegistry.setSpellIcon(level, spellId, value);
        ModNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(),
                SyncSpellIconsPacket.single(spellId, value));
    }

    // ————— scroll icon item —————

    /** The scroll's icon item id, or {@code ""} for none. */
    public static String getIconItem(ItemStack scrollStack) {
        CompoundTag nbt = scrollStack.m_41783_();
        if (nbt == null || !nbt.m_128441_(KEY_ICON_ITEM)) return "";
        return nbt.m_128461_(KEY_ICON_ITEM);
    }

    /** Sets the scroll's icon item (namespace:id), or clears it when blank. */
    public static void setIconItem(ItemStack scrollStack, String itemId) {
        // Blank clears the key without creating a tag on a stack that has none.
        if (itemId == null || itemId.isBlank()) {
            CompoundTag nbt = scrollStack.m_41783_();
            if (nbt != null) nbt.m_128473_(KEY_ICON_ITEM);
            return;
        }
        scrollStack.m_41784_().m_128359_(KEY_ICON_ITEM, itemId);
    }
}
