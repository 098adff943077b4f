package com.example.myspellsaddon.spellmaker;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's crafted spells, kept in the player's persistent data: for each spell id the template
 * and values it was crafted with, and for each pool base id the counter of the next version.
 */
public final class CraftedSpellStore {
    private static final String ROOT_KEY = "myspellsaddon_crafts";
    private static final String SPELLS_KEY = "spells";
    private static final String POOL_KEY = "pool";

    private CraftedSpellStore() {}

    /** Records the spell's template and values for the player, replacing an earlier record. */
    public static void save(ServerPlayer player, String spellId, String templateId, ParamValues values) {
        CompoundTag root = root(player);
        CompoundTag spells = root.m_128469_(SPELLS_KEY);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("template", templateId);
        entry.m_128365_("params", values.write());
        spells.m_128365_(spellId, entry);
        // Puts the compound back because it may be a fresh one made for a missing key, and edits
        // to it would otherwise be lost.
        root.m_128365_(SPELLS_KEY, spells);
    }

    /** The player's recorded values for the spell, empty when none or recorded with another template. */
    public static Optional<ParamValues> find(ServerPlayer player, String spellId, String templateId) {
        CompoundTag entry = root(player).m_128469_(SPELLS_KEY).m_128469_(spellId);
        // A missing entry reads as an empty compound. A record made with another template is
        // ignored, so its keys are never applied to the wrong params.
        if (entry.m_128456_() || !templateId.equals(entry.m_128461_("template"))) return Optional.empty();
        return Optional.of(ParamValues.read(entry.m_128469_("params")));
    }

    /**
     * Claims the player's next version index (0 = the bare base id, n = {@code _vn}) of a pool base
     * id, cycling through {@code max} versions and skipping versions the player still holds. When
     * every version is held it gives {@code max}, an index with no pool spell.
     */
    public static int nextPoolIndex(ServerPlayer player, String baseKey, int max) {
        CompoundTag root = root(player);
        CompoundTag pool = root.m_128469_(POOL_KEY);
        // max is clamped to at least 1 so floorMod never divides by zero; with max 0 the loop does
        // not run and 0 is returned. Example: counter 5, max 3 starts at 2.
        int start = Math.floorMod(pool.m_128451_(baseKey), Math.max(1, max));
        for (int i = 0; i < max; i++) {
            // Wraps around. With start 2 and max 3 the candidates are 2, 0, 1.
            int candidate = (start + i) % max;
            String spellId = baseKey + (candidate == 0 ? "" : "_v" + candidate);
            if (!SpellMakerTemplates.stillReferencedByPlayer(player, spellId)) {
                // Stores the index after the claimed one, so the next call starts past it.
                pool.m_128405_(baseKey, candidate + 1);
                root.m_128365_(POOL_KEY, pool);
                return candidate;
            }
        }
        return max;
    }

    /** The mod's compound in the player's persistent data, attached on first use. */
    private static CompoundTag root(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        CompoundTag root = data.m_128469_(ROOT_KEY);
        // Puts the compound back so that a freshly made empty one is attached to the player's
        // data.
        data.m_128365_(ROOT_KEY, root);
        return root;
    }
}
