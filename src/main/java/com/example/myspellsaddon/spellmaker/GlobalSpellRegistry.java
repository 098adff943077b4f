package com.example.myspellsaddon.spellmaker;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Saved data in the server's overworld storage. Each stored exact spell id holds the template, params,
 * custom name and icon it was crafted with, so later casts can reconstruct the effect from the spell id.
 */
public class GlobalSpellRegistry extends SavedData {

    private static final String DATA_NAME = "myspellsaddon_global_spells";
    private static final String TEMPLATE_KEY = "template";
    private static final String PARAMS_KEY = "params";
    private static final String NAME_KEY = "customName";
    private static final String ICON_KEY = "spellIcon";

    /** spellId -> CompoundTag with template, params, custom name and icon tags. */
    private final Map<String, CompoundTag> byExactSpellId = new HashMap<>();

    /** Stores an exact spell record, replacing any existing record for the id. */
    public static void save(ServerLevel level, String spellId, String templateId, ParamValues values,
            String customName, String spellIcon) {
        GlobalSpellRegistry registry = get(level);
        CompoundTag data = new CompoundTag();
        data.m_128359_(TEMPLATE_KEY, templateId);
        // The params are stored as written NBT; findParams turns them back into ParamValues.
        data.m_128365_(PARAMS_KEY, values.write());
        data.m_128359_(NAME_KEY, customName == null ? "" : customName);
        data.m_128359_(ICON_KEY, spellIcon == null ? "" : spellIcon);
        registry.byExactSpellId.put(spellId, data);
        registry.m_77762_();
    }

    /** The stored params for an exact spell id, or empty if it isn't stored or the template doesn't match. */
    public static Optional<ParamValues> findParams(ServerLevel level, String spellId, String templateId) {
        CompoundTag data = get(level).byExactSpellId.get(spellId);
        if (data == null) {
            return Optional.empty();
        }
        // A record saved under another template gives no params, so a spell id is never read with
        // the wrong template.
        if (!templateId.equals(data.m_128461_(TEMPLATE_KEY))) {
            return Optional.empty();
        }
        return Optional.of(ParamValues.read(data.m_128469_(PARAMS_KEY)));
    }

    /** The stored custom name for an exact spell id, or "" if it has none / isn't ours. */
    public static String findCustomName(ServerLevel level, String spellId) {
        CompoundTag data = get(level).byExactSpellId.get(spellId);
        // NBT getString returns "" for a missing key, so records without a name also give "".
        return data == null ? "" : data.m_128461_(NAME_KEY);
    }

    /** Every stored exact spell id -> custom name. Only non-blank names are included. */
    public static Map<String, String> allCustomNames(ServerLevel level) {
        GlobalSpellRegistry registry = get(level);
        Map<String, String> out = new HashMap<>();
        for (Map.Entry<String, CompoundTag> entry : registry.byExactSpellId.entrySet()) {
            String name = entry.getValue().m_128461_(NAME_KEY);
            if (!name.isBlank()) {
                out.put(entry.getKey(), name);
            }
        }
        return out;
    }

    /** The stored icon id for an exact spell id, or "" if it has none / isn't ours. */
    public static String findSpellIcon(ServerLevel level, String spellId) {
        CompoundTag data = get(level).byExactSpellId.get(spellId);
        return data == null ? "" : data.m_128461_(ICON_KEY);
    }

    /** Whether an exact spell id is already registered. */
    public static boolean has(ServerLevel level, String spellId) {
        return get(level).byExactSpellId.containsKey(spellId);
    }

    /** Sets an already-registered spell's custom name. A no-op when the id isn't stored. */
    public static void setCustomName(ServerLevel level, String spellId, String customName) {
        GlobalSpellRegistry registry = get(level);
        CompoundTag data = registry.byExactSpellId.get(spellId);
        if (data == null) {
            return;
        }
        data.m_128359_(NAME_KEY, customName == null ? "" : customName);
        // Marking the data dirty makes the change get saved to disk.
        registry.m_77762_();
    }

    /** Sets an already-registered spell's icon id. A no-op when the id isn't stored. */
    public static void setSpellIcon(ServerLevel level, String spellId, String spellIcon) {
        GlobalSpellRegistry registry = get(level);
        CompoundTag data = registry.byExactSpellId.get(spellId);
        if (data == null) {
            return;
        }
        data.m_128359_(ICON_KEY, spellIcon == null ? "" : spellIcon);
        registry.m_77762_();
    }

    /** Every stored exact spell id -> icon id. Only non-blank icons are included. */
    public static Map<String, String> allSpellIcons(ServerLevel level) {
        GlobalSpellRegistry registry = get(level);
        Map<String, String> out = new HashMap<>();
        for (Map.Entry<String, CompoundTag> entry : registry.byExactSpellId.entrySet()) {
            String icon = entry.getValue().m_128461_(ICON_KEY);
            if (!icon.isBlank()) {
                out.put(entry.getKey(), icon);
            }
        }
        return out;
    }

    private static GlobalSpellRegistry get(ServerLevel level) {
        // The overworld's data storage is always used, so every dimension shares one registry.
        DimensionDataStorage storage = level.m_7654_().m_129783_().m_8895_();
        return storage.m_164861_(GlobalSpellRegistry::load, GlobalSpellRegistry::new, DATA_NAME);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<String, CompoundTag> entry : byExactSpellId.entrySet()) {
            CompoundTag row = new CompoundTag();
            row.m_128359_("id", entry.getKey());
            row.m_128365_("data", entry.getValue());
            list.add(row);
        }
        tag.m_128365_("spells", list);
        return tag;
    }

    private static GlobalSpellRegistry load(CompoundTag tag) {
        GlobalSpellRegistry registry = new GlobalSpellRegistry();
        // Tag type 10 is a compound, so list entries of any other type are dropped.
        ListTag list = tag.m_128437_("spells", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag row = list.m_128728_(i);
            // If the same id appears twice, the later row overwrites the earlier one.
            String spellId = row.m_128461_("id");
            registry.byExactSpellId.put(spellId, row.m_128469_("data"));
        }
        return registry;
    }
}
