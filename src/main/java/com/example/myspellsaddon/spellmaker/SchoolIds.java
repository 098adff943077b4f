package com.example.myspellsaddon.spellmaker;

/** The spellbook mod's school ids the Spell Maker offers. */
public final class SchoolIds {
    private SchoolIds() {}

    /** Every school id; the first is the default school. */
    public static final String[] ALL = {
            "irons_spellbooks:fire", "irons_spellbooks:ice", "irons_spellbooks:lightning",
            "irons_spellbooks:holy", "irons_spellbooks:ender", "irons_spellbooks:blood",
            "irons_spellbooks:evocation", "irons_spellbooks:nature", "irons_spellbooks:eldritch"
    };

    /** The id's path, used as a spell-id suffix: {@code irons_spellbooks:fire} gives {@code fire}. */
    public static String suffix(String schoolId) {
        // With no colon indexOf gives -1, so the whole id comes back.
        return schoolId.substring(schoolId.indexOf(':') + 1);
    }
}
