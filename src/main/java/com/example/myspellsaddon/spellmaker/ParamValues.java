package com.example.myspellsaddon.spellmaker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * A spell's parameter values: a mutable text map from key to value. The typed getters parse the
 * text and fall back to the given default when the key is missing or the text does not parse.
 * Equality is identity: instances key weak maps (one entry per cast or per activation).
 */
public class ParamValues {
    /**
     * Shared with the caller, not copied: the map passed in and asMap() both write through.
     */
    private final Map<String, String> values;

    /** Wraps the given map (not a copy): writes go straight into it. */
    public ParamValues(Map<String, String> values) {
        this.values = values;
    }

    /** Fresh values holding every declared param of the template at its default. */
    public static ParamValues defaultsFor(SpellMakerTemplate template) {
        ParamValues out = new ParamValues(new HashMap<>());
        // Starts empty, so every declared param gets its default.
        out.fillMissingDefaults(template.params());
        return out;
    }

    /** Values read back from a tag written by {@link #write()}; a null tag gives empty values. */
    public static ParamValues read(CompoundTag tag) {
        Map<String, String> map = new HashMap<>();
        if (tag != null) {
            // Each key is read with the string getter, matching the string entries write() makes.
            for (String key : tag.m_128431_()) map.put(key, tag.m_128461_(key));
        }
        return new ParamValues(map);
    }

    /** The values as a tag of string entries. */
    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        asMap().forEach((key, value) -> {
            // Null keys and values are skipped because the tag cannot hold them, so such an entry
            // is lost on a round trip.
            if (key != null && value != null) tag.m_128359_(key, value);
        });
        return tag;
    }

    /** The backing map, live: writes to it change these values. */
    public Map<String, String> asMap() {
        return values;
    }

    /** The stored text verbatim, or {@code def} (which may be null) when the key is absent. */
    public String getRaw(String key, String def) {
        String value = values.get(key);
        return value != null ? value : def;
    }

    /** Stores the text under the key. */
    public void setRaw(String key, String value) {
        values.put(key, value);
    }

    /** Adds the default of every param whose key is absent; stored keys are kept. */
    public void fillMissingDefaults(List<ParamDef> defs) {
        for (ParamDef def : defs) {
            // An empty string counts as present, so a blanked field keeps its blank instead of
            // going back to the default.
            if (getRaw(def.key(), null) == null) setRaw(def.key(), def.defaultValue());
        }
    }

    /** The stored text, or {@code def} when the key is absent. */
    public String getString(String key, String def) {
        return getRaw(key, def);
    }

    /** The value as a float, or {@code def} when missing or not a number. */
    public float getFloat(String key, float def) {
        String raw = getRaw(key, null);
        if (raw == null) return def;
        try {
            // Trimmed so that " 2.5 " reads as 2.5.
            return Float.parseFloat(raw.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The value as an int (a decimal is truncated), or {@code def} when missing or not a number. */
    public int getInt(String key, int def) {
        String raw = getRaw(key, null);
        if (raw == null) return def;
        try {
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            try {
                // Falls back to a decimal read: "2.9" gives 2 and "-2.9" gives -2. A value past
                // the int range saturates at the int bounds.
                return (int) Double.parseDouble(raw.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    /** The value as a boolean ("true"/"false" in any case), or {@code def} otherwise. */
    public boolean getBoolean(String key, boolean def) {
        String raw = getRaw(key, null);
        if (raw == null) return def;
        String t = raw.trim();
        if (t.equalsIgnoreCase("true")) return true;
        if (t.equalsIgnoreCase("false")) return false;
        // Any other text, such as "yes" or "1", gives the default.
        return def;
    }

    /**
     * The value parsed as an id, or {@code defaultId} parsed when the value is missing, blank or not
     * a valid id (null if the default does not parse either).
     */
    public ResourceLocation getResourceLocation(String key, String defaultId) {
        String raw = getRaw(key, null);
        // Blank text counts as missing. An id that does not parse gives null and falls through to
        // the default.
        ResourceLocation id = raw == null || raw.isBlank() ? null : ResourceLocation.m_135820_(raw.trim());
        return id != null ? id : ResourceLocation.m_135820_(defaultId);
    }
}
