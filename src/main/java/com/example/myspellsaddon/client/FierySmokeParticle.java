package com.example.myspellsaddon.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/** Smoke that leaves a fire glowing orange and cools to dark grey as it rises and fades. */
public class FierySmokeParticle extends SpriteParticle {
    private final float baseSize;

    protected FierySmokeParticle(ClientLevel level, double x, double y, double z,
                                 double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites);
        this.f_107226_ = -0.06f;
        this.f_172258_ = 0.95f;
        // Lives 24 to 39 ticks.
        this.f_107225_ = 24 + this.f_107223_.m_188503_(16);
        // This starting colour equals the fading formula below at life 0, so there is no jump on
        // the first tick.
        this.m_107253_(1f, 0.55f, 0.15f);
        this.baseSize = 0.25f + this.f_107223_.m_188501_() * 0.15f;
        this.f_107663_ = baseSize;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        float life = (float) this.f_107224_ / this.f_107225_;
        // Orange at birth, dark grey by the end.
        this.m_107253_(1f - 0.75f * life, 0.55f - 0.3f * life, 0.15f + 0.1f * life);
        // Grows from 0.6 to 1.4 times its start size.
        this.f_107663_ = baseSize * (0.6f + 0.8f * life);
        this.f_107230_ = 1f - life;
    }

    /** Full brightness while it still glows (its first half), the light of its place after. */
    @Override
    protected int m_6355_(float partialTick) {
        // Integer comparison, no division. With a lifetime of 30 it glows for ages 0 to 14.
        return this.f_107224_ * 2 < this.f_107225_ ? 0xF000F0 : super.m_6355_(partialTick);
    }

    /** Makes these particles with the type's sprites. */
    public static class Provider extends SpriteParticle.Provider {
        public Provider(SpriteSet sprites) {
            super(sprites, FierySmokeParticle::new);
        }
    }
}
