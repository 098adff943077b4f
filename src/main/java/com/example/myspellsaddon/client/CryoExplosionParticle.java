/*
 * A short-lived client particle whose colour and base size are randomised once. Each m_5989_
 * recomputes size and f_107230_ from the ratio of f_107224_ to f_107225_, and the particle is
 * drawn at a fixed light value.
 */
package com.example.myspellsaddon.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/** A burst of frost: pale blue, flung out fast, slowed hard, swelling and fading quickly. */
public class CryoExplosionParticle extends SpriteParticle {
    private final float baseSize;

    protected CryoExplosionParticle(ClientLevel level, double x, double y, double z,
                                    double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites);
        this.f_172258_ = 0.8f;
        this.f_107225_ = 8 + this.f_107223_.m_188503_(6);
        float tone = this.f_107223_.m_188501_() * 0.2f;
        this.m_107253_(0.7f + tone, 0.9f + tone / 2f, 1f);
        this.baseSize = 0.3f + this.f_107223_.m_188501_() * 0.2f;
        this.f_107663_ = baseSize;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        float life = (float) this.f_107224_ / this.f_107225_;
        // Grows from baseSize at ratio 0 to 2.5 times baseSize at ratio 1.
        this.f_107663_ = baseSize * (1f + 1.5f * life);
        // Falls slowly, then quickly: a ratio of 0.5 gives 0.75, and 0.9 gives 0.19.
        this.f_107230_ = 1f - life * life;
    }

    @Override
    protected int m_6355_(float partialTick) {
        // Ignores partialTick and the light where the particle is; FierySmokeParticle returns the
        // same value for full brightness.
        return 0xF000F0;
    }

    /** Makes these particles with the type's sprites. */
    public static class Provider extends SpriteParticle.Provider {
        public Provider(SpriteSet sprites) {
            super(sprites, CryoExplosionParticle::new);
        }
    }
}
