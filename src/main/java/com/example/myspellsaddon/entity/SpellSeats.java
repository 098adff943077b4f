package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Seats a caster on a {@link SpellVisualProp} for spells cast while sitting (emplacements, mounts). */
public final class SpellSeats {
    private SpellSeats() {}

    /** The seat params: whether the seat shows, its item and its scale. */
    public static List<ParamDef> seatParams(String defaultVisual, String label) {
        // The keys follow the "<key>Scale" pattern that SpellVisualProp.spawn reads for the
        // "seatVisual" slot.
        return List.of(
                ParamDef.boolParam("showSeat", false, "Show " + label),
                ParamDef.itemParam("seatVisual", defaultVisual, label),
                ParamDef.floatParam("seatVisualScale", 1f, label + " Scale"));
    }

    /**
     * Spawns a seat prop under {@code rider} (hidden unless showSeat) living {@code lifetime} ticks and
     * sits the rider on it. Null when the rider cannot mount it.
     */
    public static SpellVisualProp seat(ServerLevel level, LivingEntity rider, ParamValues values,
                                       String defaultVisual, int lifetime) {
        SpellVisualProp seat = SpellVisualProp.spawn(level, rider.m_20182_(), values, "seatVisual", defaultVisual, lifetime);
        // The seat is hidden but still spawned, because the rider needs an entity to sit on.
        if (!values.getBoolean("showSeat", false)) seat.m_6842_(true);
        // The mount is forced (true). If it is refused, the prop is removed so no empty seat
        // lingers for its lifetime.
        if (!rider.m_7998_(seat, true)) {
            seat.m_146870_();
            return null;
        }
        return seat;
    }

    /** True while the seat exists and {@code rider} is still sitting on it. */
    public static boolean isSeated(SpellVisualProp seat, LivingEntity rider) {
        // The rider is checked too: a dead rider, or one who has dismounted, means the rider is no
        // longer seated.
        return seat.m_6084_() && rider.m_6084_() && rider.m_20202_() == seat;
    }

    /** Puts the riders down and removes the seat. */
    public static void release(SpellVisualProp seat) {
        // Riders are put down before removal, so none is left riding a removed entity.
        seat.m_20153_();
        seat.m_146870_();
    }

    /** Moves the seat to {@code pos} facing {@code facing}, taking a seated {@code rider} along. */
    public static void place(SpellVisualProp seat, LivingEntity rider, Vec3 pos, Vec3 facing) {
        seat.place(pos, facing);
        // Only a rider still on this seat is moved. A dismounted rider stays where it is.
        if (rider.m_20202_() == seat) rider.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }
}
