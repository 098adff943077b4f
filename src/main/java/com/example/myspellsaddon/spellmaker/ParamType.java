package com.example.myspellsaddon.spellmaker;

/** The kind of a Spell Maker parameter; it decides which editor widget the screens show for it. */
public enum ParamType {
    /**
     * Every kind keeps its value as text in ParamValues. The type only picks the editor widget.
     */
    FLOAT,
    INT,
    BOOLEAN,
    /** A split-burst pattern name from {@link SplitPatterns#ALL}. */
    PATTERN,
    /** A flight-path pattern name from {@link TrajectoryPatterns#ALL}. */
    FLIGHT_PATTERN,
    /** A colour stored as {@code #RRGGBB}. */
    COLOR,
    /** A facing label from {@link VisualTransform#FACING_LABELS}. */
    FACING,
    /** A school id such as {@code irons_spellbooks:fire}. */
    SCHOOL,
    /** A beam style or impact name from {@link BeamFx}. */
    BEAM_STYLE,
    ITEM,
    /** A spell id bound to the template, e.g. {@code irons_spellbooks:firebolt}. */
    SPELL_ID,
    ENTITY,
    PARTICLE,
    MOB_EFFECT,
    SOUND,
    /** A model mode: blank for the item itself, else a model id. */
    MODEL
}
