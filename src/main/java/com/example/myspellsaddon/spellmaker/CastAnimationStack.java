package com.example.myspellsaddon.spellmaker;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered cast animations of a spell, kept in its values: entry #1 plays when the cast starts,
 * later entries after their delay; each may be force-stopped at a tick (0 = play out). An entry
 * with the id "stop" only cancels the current animation.
 */
public final class CastAnimationStack {
    // Comma-separated instance keys, in play order.
    private static final String LIST_KEY = "__castAnimations";
    // Sequence number for the next instance key; it only grows, so keys are never reused.
    private static final String NEXT_SEQ_KEY = "__castAnimationSeq";

    /** One entry: its instance key, animation id, start delay and stop tick (both in ticks). */
    public record Entry(String instanceKey, String animationId, int delayTicks, int stopAtTick) {}

    private CastAnimationStack() {}

    /** The entries' instance keys, in play order. */
    public static List<String> instanceKeys(ParamValues values) {
        List<String> out = new ArrayList<>();
        // An empty or missing list splits to a single "", which the blank check drops. Stray
        // commas such as ",a,,b" give [a, b].
        for (String part : values.getString(LIST_KEY, "").split(",")) {
            if (!part.isBlank()) out.add(part);
        }
        return out;
    }

    /** The entries, in play order. */
    public static List<Entry> entries(ParamValues values) {
        List<Entry> out = new ArrayList<>();
        for (String key : instanceKeys(values)) {
            // Missing fields read as id "", delay 0 and stop 0. Negative stored values are clamped
            // to 0.
            out.add(new Entry(key, values.getString(key + "_id", ""),
                    Math.max(0, values.getInt(key + "_delay", 0)),
                    Math.max(0, values.getInt(key + "_stopAt", 0))));
        }
        return out;
    }

    /** The first entry's animation id, or null when the stack is empty. */
    public static String firstAnimationId(ParamValues values) {
        List<Entry> entries = entries(values);
        return entries.isEmpty() ? null : entries.get(0).animationId();
    }

    /** Appends an entry playing the animation with no delay and no stop. */
    public static void add(ParamValues values, String animationId) {
        // The counter is bumped before the key is used, so keys stay unique after removals. Add,
        // add, remove __anim0, add gives __anim2, not __anim0 with its stale fields.
        int seq = values.getInt(NEXT_SEQ_KEY, 0);
        values.setRaw(NEXT_SEQ_KEY, String.valueOf(seq + 1));
        // "__anim" plus a number never contains a comma, so it cannot split the comma-joined list.
        String key = "__anim" + seq;
        values.setRaw(key + "_id", animationId);
        values.setRaw(key + "_delay", "0");
        values.setRaw(key + "_stopAt", "0");
        List<String> keys = instanceKeys(values);
        keys.add(key);
        values.setRaw(LIST_KEY, String.join(",", keys));
    }

    /** Changes an entry's animation. */
    public static void setAnimation(ParamValues values, String instanceKey, String animationId) {
        // The key is not checked against the list. A key that is not listed is written but never
        // read by entries.
        values.setRaw(instanceKey + "_id", animationId);
    }

    /** Sets an entry's start delay in ticks (negative counts as 0). */
    public static void setDelay(ParamValues values, String instanceKey, int ticks) {
        values.setRaw(instanceKey + "_delay", String.valueOf(Math.max(0, ticks)));
    }

    /** Sets the tick an entry is force-stopped at (0 = play out). */
    public static void setStopAtTick(ParamValues values, String instanceKey, int tick) {
        values.setRaw(instanceKey + "_stopAt", String.valueOf(Math.max(0, tick)));
    }

    /** Drops an entry from the stack; its stored fields stay but are no longer read. */
    public static void remove(ParamValues values, String instanceKey) {
        List<String> keys = instanceKeys(values);
        // Only the first occurrence is removed. Its stored fields stay, but since keys are never
        // reused they are not read again.
        keys.remove(instanceKey);
        values.setRaw(LIST_KEY, String.join(",", keys));
    }
}
