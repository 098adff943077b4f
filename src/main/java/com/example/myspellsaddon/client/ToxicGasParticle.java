package com.example.myspellsaddon.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/** A slow green cloud that spreads, sinks a little and fades in and out. */
public class ToxicGasParticle extends SpriteParticle {
    private final float baseSize;

    protected ToxicGasParticle(ClientLevel level, double x, double y, double z,
                               double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites);
        // A small downward pull that makes the cloud sink a little.
        this.f_107226_ = 0.01f;
        this.f_172258_ = 0.9f;
        // Lives 40 ticks plus a random 0 to 19 more.
        this.f_107225_ = 40 + this.f_107223_.m_188503_(20);
        this.m_107253_(0.35f + this.f_107223_.m_188501_() * 0.15f, 0.75f, 0.2f);
        this.baseSize = 0.35f + this.f_107223_.m_188501_() * 0.2f;
        // Starts invisible and fades in during the tick.
        this.f_107230_ = 0f;
        this.f_107663_ = baseSize;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        float life = (float) this.f_107224_ / this.f_107225_;
        // Grows to twice its start size by the end of its life.
        this.f_107663_ = baseSize * (1f + life);
        // Fades in over the first fifth, then out; at most 0.7 opaque.
        this.f_107230_ = 0.7f * Math.min(1f, Math.min(life * 5f, (1f - life) * 1.25f));
    }

    /** Makes these particles with the type's sprites. */
    public static class Provider extends SpriteParticle.Provider {
        public Provider(SpriteSet sprites) {
            super(sprites, ToxicGasParticle::new);
        }
    }
}
