package com.example.myspellsaddon.spellmaker;

import io.redspace.ironsspellbooks.api.util.AnimationHolder;

import java.util.Locale;

/**
 * Cast animation ids (the spellbook mod's player animations, e.g.
 * {@code irons_spellbooks:instant_projectile}; a bare path means the spellbook mod's namespace).
 */
public final class SpellAnimationIds {
    private SpellAnimationIds() {}

    /** The spellbook mod's holder for the animation, or null for none (null, blank or "stop"). */
    public static AnimationHolder holder(String animationId) {
        // "stop" means no animation, the same as a null or blank id.
        if (animationId == null || animationId.isBlank() || animationId.equals("stop")) return null;
        return new AnimationHolder(animationId.trim(), true);
    }

    /** A readable name: {@code irons_spellbooks:instant_projectile} gives "Instant Projectile". */
    public static String displayName(String animationId) {
        if (animationId == null || animationId.isBlank()) return "None";
        StringBuilder out = new StringBuilder();
        // Splits on underscores and slashes. Empty pieces from doubled separators are skipped.
        for (String word : path(animationId).split("[_/]")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return out.toString();
    }

    private static String path(String animationId) {
        // With no colon the whole id is kept, so "instant_projectile" also gives "Instant
        // Projectile".
        return animationId.substring(animationId.indexOf(':') + 1).trim();
    }
}
