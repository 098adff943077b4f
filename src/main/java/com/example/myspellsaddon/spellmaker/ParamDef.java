package com.example.myspellsaddon.spellmaker;

/**
 * One editor field of a template: its key in the {@link ParamValues}, its type, its default value
 * (always text) and its label.
 */
public record ParamDef(String key, ParamType type, String defaultValue, String label) {

    /** A decimal number field. */
    public static ParamDef floatParam(String key, float defaultValue, String label) {
        // String.valueOf gives text such as 1.5 or 2.0, which getFloat parses back.
        return new ParamDef(key, ParamType.FLOAT, String.valueOf(defaultValue), label);
    }

    /** A whole number field. */
    public static ParamDef intParam(String key, int defaultValue, String label) {
        // Kept as text like every default. getInt also accepts a decimal here.
        return new ParamDef(key, ParamType.INT, String.valueOf(defaultValue), label);
    }

    /** An on/off toggle. */
    public static ParamDef boolParam(String key, boolean defaultValue, String label) {
        // Gives "true" or "false", the forms getBoolean accepts.
        return new ParamDef(key, ParamType.BOOLEAN, String.valueOf(defaultValue), label);
    }

    /** An item (or block) id. */
    public static ParamDef itemParam(String key, String defaultItemId, String label) {
        // The id is taken as given and not parsed here, so a bad id only shows up when the value
        // is read.
        return new ParamDef(key, ParamType.ITEM, defaultItemId, label);
    }

    /** A particle type id. */
    public static ParamDef particleParam(String key, String defaultParticleId, String label) {
        return new ParamDef(key, ParamType.PARTICLE, defaultParticleId, label);
    }

    /** A school id. */
    public static ParamDef schoolParam(String key, String defaultSchoolId, String label) {
        return new ParamDef(key, ParamType.SCHOOL, defaultSchoolId, label);
    }

    /** A sound event id (blank = none). */
    public static ParamDef soundParam(String key, String defaultSoundId, String label) {
        return new ParamDef(key, ParamType.SOUND, defaultSoundId, label);
    }

    /** A split pattern name. */
    public static ParamDef patternParam(String key, String defaultPattern, String label) {
        return new ParamDef(key, ParamType.PATTERN, defaultPattern, label);
    }

    /** A model mode (blank = draw the item). */
    public static ParamDef modelParam(String key, String defaultModel, String label) {
        return new ParamDef(key, ParamType.MODEL, defaultModel, label);
    }
}
