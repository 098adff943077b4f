package com.example.myspellsaddon.spellmaker;

import java.util.List;

/**
 * How a drawn item/model visual is turned: a facing mode plus pitch/yaw/roll offsets in degrees,
 * read from the params {@code <slot>Facing} and {@code <slot>Rot(Pitch|Yaw|Roll)}.
 */
public record VisualTransform(Facing facing, float pitch, float yaw, float roll) {

    /** Facing modes, in the order of {@link #FACING_LABELS}. */
    public enum Facing {
        /** The visual's own default. */
        AUTO,
        /** Turns to face the viewer. */
        BILLBOARD,
        /** Lies flat on the ground. */
        FLAT,
        /** Points where it moves. */
        FOLLOW_MOTION,
        /** Only the rotation offsets apply. */
        FIXED
    }

    /** The labels the editor cycles through and stores, one per {@link Facing}. */
    public static final String[] FACING_LABELS = {"Auto", "Billboard", "Flat", "Follow Motion", "Fixed"};

    /** The editor fields for one visual slot, keys prefixed with the slot key. */
    public static List<ParamDef> params(String slotKey, String slotLabel) {
        // The facing defaults to the first label, which read maps back to AUTO.
        return List.of(
                new ParamDef(slotKey + "Facing", ParamType.FACING, FACING_LABELS[0], slotLabel + " Facing"),
                ParamDef.floatParam(slotKey + "RotPitch", 0f, slotLabel + " Pitch (deg)"),
                ParamDef.floatParam(slotKey + "RotYaw", 0f, slotLabel + " Yaw (deg)"),
                ParamDef.floatParam(slotKey + "RotRoll", 0f, slotLabel + " Roll (deg)"));
    }

    /** The slot's transform; an unknown facing label reads as AUTO. */
    public static VisualTransform read(ParamValues values, String slotKey) {
        // A missing param reads as "Auto". Surrounding spaces are trimmed, so " Flat " still
        // matches.
        String label = values.getString(slotKey + "Facing", FACING_LABELS[0]).trim();
        Facing facing = Facing.AUTO;
        // A label's index is its Facing's ordinal, so FACING_LABELS must keep the order and count
        // of Facing. The match ignores case, so "follow motion" gives FOLLOW_MOTION.
        for (int i = 0; i < FACING_LABELS.length; i++) {
            if (FACING_LABELS[i].equalsIgnoreCase(label)) facing = Facing.values()[i];
        }
        // Missing rotations read as 0 degrees.
        return new VisualTransform(facing, values.getFloat(slotKey + "RotPitch", 0f),
                values.getFloat(slotKey + "RotYaw", 0f), values.getFloat(slotKey + "RotRoll", 0f));
    }
}
