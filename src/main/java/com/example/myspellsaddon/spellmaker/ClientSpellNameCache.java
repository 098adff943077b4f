package com.example.myspellsaddon.spellmaker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side copy of the crafted spells' custom names (spell id to name), filled by the server's
 * syncs.
 */
public final class ClientSpellNameCache {
    /**
     * ConcurrentHashMap refuses null values, so putAll must send a null name to remove rather than
     * put; a null spell id throws either way.
     */
    private static final Map<String, String> NAMES = new ConcurrentHashMap<>();

    private ClientSpellNameCache() {}

    /** The spell's custom name, or null when it has none. */
    public static String get(String spellId) {
        return NAMES.get(spellId);
    }

    /** Stores each name; a null or empty name removes the spell's entry. */
    public static void putAll(Map<String, String> names) {
        names.forEach((id, name) -> {
            // An empty name clears the entry instead of being stored, so get then returns null for
            // that spell.
            if (name == null || name.isEmpty()) NAMES.remove(id);
            else NAMES.put(id, name);
        });
    }
}
