package com.example.myspellsaddon.spellmaker;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A reusable cast transform: offset the caster's origin relative to where they're facing, aim with a
 * yaw/pitch offset away from the caster's look, and optionally cast {@code N} times in a row with a
 * per-copy drift (yaw / pitch / forward / right / up steps).
 *
 * <p>Adopted by an action by merging {@link #params()} into its own, calling {@link #bind} for each
 * copy, and running the cast through {@code around(values, runnable)}.
 */
public final class CastDirection {

    public static final String YAW = "dirYaw";
    public static final String PITCH = "dirPitch";
    public static final String ROLL = "dirRoll";
    public static final String FROM_LEVEL = "dirFromLevel";
    public static final String FORWARD = "dirForward";
    public static final String RIGHT = "dirRight";
    public static final String UP = "dirUp";
    public static final String REPEAT = "dirRepeat";
    public static final String REPEAT_DELAY = "dirRepeatDelay";
    public static final String REPEAT_YAW = "dirRepeatYaw";
    public static final String REPEAT_PITCH = "dirRepeatPitch";
    public static final String REPEAT_FORWARD = "dirRepeatForward";
    public static final String REPEAT_RIGHT = "dirRepeatRight";
    public static final String REPEAT_UP = "dirRepeatUp";

    public static final Set<String> KEYS = Set.of(
            YAW, PITCH, ROLL, FROM_LEVEL, FORWARD, RIGHT, UP,
            REPEAT, REPEAT_DELAY, REPEAT_YAW, REPEAT_PITCH, REPEAT_FORWARD, REPEAT_RIGHT, REPEAT_UP);

    private record Transform(WeakReference<LivingEntity> caster, float yaw, float pitch, boolean fromLevel,
                             double forward, double right, double up) {
    }

    /** Weak-keyed, so a transform goes away together with the values it was bound to. */
    private static final Map<ParamValues, Transform> TRANSFORMS =
            Collections.synchronizedMap(new WeakHashMap<>());
    /** Values whose transform is currently applied - a re-entrant {@link #around} runs raw. */
    private static final Set<ParamValues> APPLIED =
            Collections.newSetFromMap(new IdentityHashMap<>());

    private CastDirection() {
    }

    /** The module's params, in menu order - merged into an action's own {@code params()}. */
    public static List<ParamDef> params() {
        return List.of(
                ParamDef.floatParam(YAW, 0f, "Cast Yaw (deg, + = right)"),
                ParamDef.floatParam(PITCH, 0f, "Cast Pitch (deg, + = down)"),
                ParamDef.floatParam(ROLL, 0f, "Cast Roll (deg, tilts the offsets)"),
                ParamDef.boolParam(FROM_LEVEL, false, "Pitch From Level Ground (ignore look up/down)"),
                ParamDef.floatParam(FORWARD, 0f, "Cast From: Forward (blocks)"),
                ParamDef.floatParam(RIGHT, 0f, "Cast From: Right (blocks)"),
                ParamDef.floatParam(UP, 0f, "Cast From: Up (blocks)"),
                ParamDef.intParam(REPEAT, 1, "Repeat: Copies (1 = once)"),
                ParamDef.intParam(REPEAT_DELAY, 5, "Repeat: Ticks Between Copies"),
                ParamDef.floatParam(REPEAT_YAW, 0f, "Repeat: Yaw Step (deg)"),
                ParamDef.floatParam(REPEAT_PITCH, 0f, "Repeat: Pitch Step (deg)"),
                ParamDef.floatParam(REPEAT_FORWARD, 0f, "Repeat: Forward Step (blocks)"),
                ParamDef.floatParam(REPEAT_RIGHT, 0f, "Repeat: Right Step (blocks)"),
                ParamDef.floatParam(REPEAT_UP, 0f, "Repeat: Up Step (blocks)"));
    }

    /** The copy count, clamped to 1..50. */
    public static int copies(ParamValues values) {
        // Mth.clamp keeps the count in 1..50, so 0 or a negative value still casts once and 500
        // casts 50 times.
        return Mth.m_14045_(values.getInt(REPEAT, 1), 1, 50);
    }

    /** The gap between copies in ticks, never negative. */
    public static int repeatDelay(ParamValues values) {
        return Math.max(0, values.getInt(REPEAT_DELAY, 5));
    }

    /**
     * Register a cast transform for {@code values}: the base settings plus {@code copy} steps of every
     * repeat value (yaw and pitch tilt the aim; forward / right / up slide the emission point; {@code
     * fromLevel} swaps the pitch base to flat so only the configured pitch tilts). A no-op when nothing is
     * set.
     */
    public static void bind(ParamValues values, ParamValues settings, LivingEntity caster, int copy) {
        // Each copy drifts linearly: with dirYaw 10, dirRepeatYaw 5 and copy 2 the aim is 10 + 2 *
        // 5 = 20 degrees.
        float yaw = settings.getFloat(YAW, 0f) + copy * settings.getFloat(REPEAT_YAW, 0f);
        float pitch = settings.getFloat(PITCH, 0f) + copy * settings.getFloat(REPEAT_PITCH, 0f);
        double forward = settings.getFloat(FORWARD, 0f) + copy * settings.getFloat(REPEAT_FORWARD, 0f);
        double right = settings.getFloat(RIGHT, 0f) + copy * settings.getFloat(REPEAT_RIGHT, 0f);
        double up = settings.getFloat(UP, 0f) + copy * settings.getFloat(REPEAT_UP, 0f);
        boolean fromLevel = settings.getBoolean(FROM_LEVEL, false);
        // Roll: rotate the yaw/pitch tilt and the right/up offset about the casting axis.
        double roll = Math.toRadians(settings.getFloat(ROLL, 0f));
        // With roll 90 the sine is 1 and the cosine is 0, so a 10 degree yaw becomes a -10 degree
        // pitch and a right offset becomes an up offset.
        if (roll != 0.0) {
            double cos = Math.cos(roll);
            double sin = Math.sin(roll);
            float rolledYaw = (float) (yaw * cos + pitch * sin);
            pitch = (float) (-yaw * sin + pitch * cos);
            yaw = rolledYaw;
            double rolledRight = right * cos - up * sin;
            up = right * sin + up * cos;
            right = rolledRight;
        }
        // Nothing is stored for a neutral transform, so around() finds no entry and runs the cast
        // untouched.
        if (yaw == 0f && pitch == 0f && !fromLevel && forward == 0.0 && right == 0.0 && up == 0.0) {
            return;
        }
        // A later bind on the same values replaces this entry, so the transform in force is the
        // last one bound. The caster is held weakly so the map never keeps an entity alive.
        TRANSFORMS.put(values, new Transform(new WeakReference<>(caster), yaw, pitch, fromLevel,
                forward, right, up));
    }

    /**
     * Apply the transform bound to {@code values} around {@code runnable}, run it, restore. Runs
     * {@code runnable} unchanged when there is no transform, the caster is gone or dead, or the transform
     * is already applied.
     */
    static void around(ParamValues values, Runnable runnable) {
        // A missing transform, a collected caster or a dead caster all fall through to a plain
        // run.
        Transform transform = values == null ? null : TRANSFORMS.get(values);
        LivingEntity caster = transform == null ? null : transform.caster().get();
        // APPLIED stops a nested around() on the same values from stacking the offset twice.
        if (caster == null || !caster.m_6084_() || APPLIED.contains(values)) {
            runnable.run();
            return;
        }
        float cyaw = caster.m_146908_();
        float cpitch = caster.m_146909_();
        // The pitch is clamped to -90..90, the range of the look angle, so a large tilt stops at
        // straight up or down.
        float pitch = Mth.m_14036_((transform.fromLevel() ? 0f : cpitch) + transform.pitch(), -90f, 90f);

        double yaw = Math.toRadians(cyaw);
        // This is the horizontal facing from yaw alone, so forward and right stay level whatever
        // the caster's pitch.
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        // Right is forward turned a quarter turn about the vertical axis.
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        Vec3 offset = forward.m_82490_(transform.forward()).m_82549_(right.m_82490_(transform.right()))
                .m_82520_(0.0, transform.up(), 0.0);
        // A squared length below 1.0e-8 counts as no movement, which skips both position changes.
        boolean moves = offset.m_82556_() > 1.0e-8;

        caster.m_146922_(cyaw + transform.yaw());
        caster.m_146926_(pitch);
        // The head yaw turns by the same amount as the body yaw, so aim taken from either sees the
        // rotation.
        caster.f_20885_ += transform.yaw();
        if (moves) {
            caster.m_146884_(caster.m_20182_().m_82549_(offset));
        }
        // Marking the values before the run covers any re-entrant call made during the cast.
        APPLIED.add(values);
        try {
            runnable.run();
        } finally {
            APPLIED.remove(values);
            // Restore subtracts the offset from the current yaw rather than writing back the saved
            // yaw, so a turn made during the cast is kept.
            caster.m_146922_(caster.m_146908_() - transform.yaw());
            caster.f_20885_ -= transform.yaw();
            // The saved pitch is restored only when nothing changed the pitch during the run;
            // otherwise the new pitch stays.
            if (caster.m_146909_() == pitch) {
                caster.m_146926_(cpitch);
            }
            if (moves) {
                // The same offset is subtracted from wherever the caster now is, so movement
                // during the cast is kept.
                caster.m_146884_(caster.m_20182_().m_82546_(offset));
            }
        }
    }
}
