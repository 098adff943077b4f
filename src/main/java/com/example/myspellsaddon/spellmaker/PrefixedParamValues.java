package com.example.myspellsaddon.spellmaker;

import java.util.HashMap;
import java.util.Map;

/**
 * A live view of other values in which key {@code k} stands for {@code <prefix>__k} (a hybrid
 * component instance's own params). A key the instance does not store is read from the base
 * values unprefixed, so spell-wide keys stay visible. Writes always go to the prefixed key.
 */
public class PrefixedParamValues extends ParamValues {
    private final ParamValues base;
    private final String prefix;

    /** A view of {@code base} for the given prefix (e.g. a component instance id). */
    public PrefixedParamValues(ParamValues base, String prefix) {
        // The own map is never used: every access goes through base.
        super(Map.of());
        this.base = base;
        // Example: with prefix "a", key "dmg" reads "a__dmg" first, then "dmg".
        this.prefix = prefix + "__";
    }

    @Override
    public String getRaw(String key, String def) {
        String value = base.getRaw(prefix + key, null);
        // def applies only when both the prefixed key and the plain key are missing.
        return value != null ? value : base.getRaw(key, def);
    }

    @Override
    public void setRaw(String key, String value) {
        base.setRaw(prefix + key, value);
    }

    /** A snapshot (not live) of what this view reads: the base keys, overlaid by the prefixed ones. */
    @Override
    public Map<String, String> asMap() {
        // Base keys are copied verbatim, prefixed ones included. The stripped copies then override
        // the plain keys.
        Map<String, String> out = new HashMap<>(base.asMap());
        base.asMap().forEach((key, value) -> {
            if (key.startsWith(prefix)) out.put(key.substring(prefix.length()), value);
        });
        return out;
    }
}
