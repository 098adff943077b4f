package com.example.myspellsaddon.spellmaker;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Cast-time carrier for the per-configuration parameters of a crafted spell cast, held in a
 * thread-local for the duration of {@link #run}.
 */
public final class SpellCastContext {
    private static final ThreadLocal<ParamValues> CURRENT = new ThreadLocal<>();

    private SpellCastContext() {}

    /** The active cast's parameters, or {@code null} when none are set. */
    public static ParamValues current() {
        return CURRENT.get();
    }

    /**
     * Runs {@code body} through {@link CastDirection#around} with {@code values} set as the active
     * cast parameters, restoring the previous value afterwards so calls can nest.
     */
    public static void run(ParamValues values, Runnable body) {
        // Saved so a nested run restores the outer cast's parameters instead of clearing them.
        ParamValues previousValues = CURRENT.get();
        CURRENT.set(values);
        try {
            CastDirection.around(values, body);
        } finally {
            // Removed rather than set to null when there was no outer value, so the thread-local
            // holds no leftover entry.
            if (previousValues == null) CURRENT.remove();
            else CURRENT.set(previousValues);
        }
    }

    // Caster per parameter object; weak keys let entries go once the parameters are unreferenced.
    private static final Map<ParamValues, UUID> CASTERS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** Records the caster of this parameter object; ignores nulls. */
    public static void bindCaster(ParamValues values, UUID casterUuid) {
        if (values != null && casterUuid != null) CASTERS.put(values, casterUuid);
    }

    /** The caster bound to this parameter object, or null when none/unknown. */
    public static UUID casterOf(ParamValues values) {
        return values == null ? null : CASTERS.get(values);
    }

    /**
     * Captures the current context for re-application inside a deferred task.
     */
    public static Runnable wrap(Runnable task) {
        // Captured now, on the scheduling thread, because the deferred task may run where CURRENT
        // is unset.
        ParamValues captured = CURRENT.get();
        return captured == null ? task : () -> run(captured, task);
    }
}
