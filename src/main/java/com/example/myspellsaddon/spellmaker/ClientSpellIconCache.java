package com.example.myspellsaddon.spellmaker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side copy of the crafted spells' spell-select icons (spell id to item or image id),
 * filled by the server's syncs.
 */
public final class ClientSpellIconCache {
    /**
     * ConcurrentHashMap refuses null values, so putAll must send a null icon to remove rather than
     * put; a null spell id throws either way.
     */
    private static final Map<String, String> ICONS = new ConcurrentHashMap<>();

    private ClientSpellIconCache() {}

    /** The spell's icon id, or null when it has none. */
    public static String get(String spellId) {
        return ICONS.get(spellId);
    }

    /** Stores each icon; a null or empty icon removes the spell's entry. */
    public static void putAll(Map<String, String> icons) {
        icons.forEach((id, icon) -> {
            // An empty icon clears the entry instead of being stored, so get then returns null for
            // that spell.
            if (icon == null || icon.isEmpty()) ICONS.remove(id);
            else ICONS.put(id, icon);
        });
    }
}
