package com.example.myspellsaddon.spellmaker;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;

/** Sends particles from the server to the players watching. */
public final class SpellParticles {
    private SpellParticles() {}

    /**
     * Sends {@code count} particles around the point, spread by dx/dy/dz; a count of 0 sends one
     * particle moving along (dx, dy, dz) at {@code speed}. A null particle sends nothing.
     */
    public static void send(ServerLevel level, ParticleOptions particle, double x, double y, double z, int count,
                            double dx, double dy, double dz, double speed) {
        // Null is skipped, so callers can pass resolveParticle's null for an unknown id.
        if (particle != null) level.m_8767_(particle, x, y, z, count, dx, dy, dz, speed);
    }

    /**
     * {@link #send} plus the same burst of each extra particle slot in {@code values}
     * ({@code particle2} … up to {@code extraParticleCount} extras, with their colour settings).
     */
    public static void sendFor(ParamValues values, ServerLevel level, ParticleOptions particle, double x, double y,
                               double z, int count, double dx, double dy, double dz, double speed) {
        send(level, particle, x, y, z, count, dx, dy, dz, speed);
        // At most 9 extras (slots 2 to 10), and a negative count gives none. For example,
        // extraParticleCount 3 sends slots 2, 3 and 4.
        int extras = values == null ? 0 : Math.min(9, values.getInt("extraParticleCount", 0));
        for (int i = 2; i <= 1 + extras; i++) {
            // An unset slot falls back to crit and uses its own colour and size keys, e.g.
            // "particle2Color". An unknown id resolves to null and sends nothing.
            send(level, SpellMakerUtil.resolveParticle(values.getResourceLocation("particle" + i, "minecraft:crit"),
                    values, String.valueOf(i)), x, y, z, count, dx, dy, dz, speed);
        }
    }
}
