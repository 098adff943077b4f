/*
 * A client particle whose colour, base size and starting f_107231_ are randomised once. Each
 * m_5989_ then advances f_107231_ and recomputes size and f_107230_ from the ratio of f_107224_ to
 * f_107225_.
 */
package com.example.myspellsaddon.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/** A dark violet wisp that sinks slowly, turning as it goes, and fades in and out. */
public class AbyssalShroudParticle extends SpriteParticle {
    private final float baseSize;

    protected AbyssalShroudParticle(ClientLevel level, double x, double y, double z,
                                    double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites);
        this.f_107226_ = 0.005f;
        this.f_172258_ = 0.92f;
        this.f_107225_ = 30 + this.f_107223_.m_188503_(20);
        float shade = this.f_107223_.m_188501_() * 0.1f;
        this.m_107253_(0.2f + shade, 0.05f, 0.3f + shade);
        this.baseSize = 0.3f + this.f_107223_.m_188501_() * 0.2f;
        this.f_107231_ = this.f_107223_.m_188501_() * 6.2832f;
        // f_107204_ starts equal to f_107231_, and m_5989_ copies it before each 0.05 step, so the
        // two stay one step apart.
        this.f_107204_ = this.f_107231_;
        this.f_107230_ = 0f;
        this.f_107663_ = baseSize;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        float life = (float) this.f_107224_ / this.f_107225_;
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += 0.05f;
        // At ratio 0 the size is baseSize; at ratio 1 it is 1.5 times baseSize.
        this.f_107663_ = baseSize * (1f + 0.5f * life);
        // Ramps up over the first quarter and down over the last half, capped at 0.85. A ratio of
        // 0.1 gives 0.34, 0.25 to 0.5 gives 0.85, and 0.9 gives 0.17.
        this.f_107230_ = 0.85f * Math.min(1f, Math.min(life * 4f, (1f - life) * 2f));
    }

    /** Makes these particles with the type's sprites. */
    public static class Provider extends SpriteParticle.Provider {
        public Provider(SpriteSet sprites) {
            super(sprites, AbyssalShroudParticle::new);
        }
    }
}
