package com.example.myspellsaddon.spellmaker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Variant families: effects that are one mechanic in different dress (the Inferno, Voltaic, Void …
 * Ring Channels). A template belongs to a family when its id is the family's id or ends with
 * {@code _<family id>}; the picker folds a family into one tile.
 */
public final class SpellFamilies {

    /** Family id suffix to family name, longer suffixes first so they win. */
    private static final Map<String, String> NAMES = new LinkedHashMap<>();
    /** Family name to its one-line blurb. */
    private static final Map<String, String> BLURBS = new LinkedHashMap<>();

    static {
        // Insertion order is match order: familyOf tests these suffixes top-down and the first hit
        // wins. A suffix that ends with another must therefore come before it.
        family("ring_channel", "Ring Channel", "A ring of power held around you while you channel; each variant has its own element.");
        family("barrage", "Barrage", "A stream of shots fired in a pattern; the variants change the pattern and the shots.");
        family("bloom", "Bloom", "A burst that opens outward like a flower; the variants change its shape.");
        family("volley", "Volley", "Several shots let loose at once; the variants change the spread.");
        family("bolt", "Bolt", "One aimed bolt; the variants add a twist in flight or on hit.");
        family("lance", "Lance", "A straight piercing thrust; the variants change how it pierces.");
        family("swarm", "Swarm", "A cloud of small seekers; the variants change what they do.");
        family("hex", "Hex", "A curse laid on a target; the variants change the curse.");
        family("ward", "Ward", "A protective ward around you; the variants change how it guards.");
    }

    private SpellFamilies() {}

    private static void family(String suffix, String name, String blurb) {
        NAMES.put(suffix, name);
        BLURBS.put(name, blurb);
    }

    /** The template's family name, or null when it has none. */
    public static String familyOf(SpellMakerTemplate template) {
        String id = template.id();
        for (Map.Entry<String, String> entry : NAMES.entrySet()) {
            // The underscore keeps an id such as "ribbolt" out of Bolt while "fire_bolt" matches.
            // A bare family id matches too.
            if (id.equals(entry.getKey()) || id.endsWith("_" + entry.getKey())) return entry.getValue();
        }
        return null;
    }

    /** The family's one-line description. */
    public static String blurb(String family) {
        // An unknown or null family name falls back to the generic line.
        return BLURBS.getOrDefault(family, "Variants of one effect.");
    }

    /** The tooltip note naming the template's family, or null when it has none. */
    public static String hintOf(SpellMakerTemplate template) {
        String family = familyOf(template);
        return family == null ? null : "A " + family + " variant";
    }
}
