package com.example.myspellsaddon.spellmaker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sound params of a spell. Hook sounds play on an event: hook "hitSound" or "killSound", slot 1
 * keyed {@code <hook>}, slots 2..10 keyed {@code <hook>N}, each with {@code Volume} and
 * {@code Pitch} companions. A template's built-in sounds (from the catalog) can be swapped or
 * muted through {@link #sfxKey} params.
 */
public final class SpellSounds {
    private SpellSounds() {}

    /** The key holding the number of extra slots of a hook, e.g. "extraHitSoundCount". */
    public static String extraCountKey(String hook) {
        // "hitSound" gives "extraHitSoundCount". An empty hook throws, because charAt(0) doesn't
        // exist.
        return "extra" + Character.toUpperCase(hook.charAt(0)) + hook.substring(1) + "Count";
    }

    /** The fields of one hook sound slot: the sound (blank = none), its volume and pitch. */
    public static List<ParamDef> hookSlotParams(String hook, int slot) {
        // Slot 1 and below share the unnumbered key "hitSound"; slot 2 is "hitSound2".
        String key = slot <= 1 ? hook : hook + slot;
        // Hooks other than the two known ones use the hook key itself as the label.
        String name = hook.equals("killSound") ? "Kill Sound" : hook.equals("hitSound") ? "Hit Sound" : hook;
        String label = name + (slot <= 1 ? "" : " " + slot);
        return List.of(
                ParamDef.soundParam(key, "", label + (slot <= 1 ? " (optional)" : "")),
                ParamDef.floatParam(key + "Volume", 1f, label + " Volume"),
                ParamDef.floatParam(key + "Pitch", 1f, label + " Pitch"));
    }

    /**
     * One sound field per built-in sound of the template, defaulting to that sound (blank mutes
     * it); none for a template without catalogued sounds.
     */
    public static List<ParamDef> builtinParams(String templateId) {
        List<ParamDef> out = new ArrayList<>();
        List<String> sounds = BuiltinSoundCatalog.SOUNDS.get(templateId);
        // A template missing from the catalog gets an empty list.
        if (sounds == null) return out;
        for (String sound : sounds) {
            out.add(ParamDef.soundParam(sfxKey(sound), sound, "Built-in Sound: " + sound));
        }
        return out;
    }

    /** The param key that replaces a built-in sound, e.g. "sfx_block_note_block_bass". */
    public static String sfxKey(String soundId) {
        // Without a colon, indexOf gives -1 and the whole id is kept.
        // "minecraft:block.note_block.bass" becomes "sfx_block_note_block_bass". Ids that differ
        // only in namespace map to the same key.
        String path = soundId.substring(soundId.indexOf(':') + 1);
        return "sfx_" + path.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "_");
    }
}
