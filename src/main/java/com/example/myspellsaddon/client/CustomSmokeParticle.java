package com.example.myspellsaddon.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/** Grey smoke that drifts upward, swells and fades out; its sprite follows its age. */
public class CustomSmokeParticle extends SpriteParticle {
    private final float baseSize;

    protected CustomSmokeParticle(ClientLevel level, double x, double y, double z,
                                  double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites);
        // Negative gravity lifts the smoke a little each tick.
        this.f_107226_ = -0.05f;
        this.f_172258_ = 0.96f;
        // Lives 30 to 49 ticks.
        this.f_107225_ = 30 + this.f_107223_.m_188503_(20);
        // One value for all three channels keeps it grey, between 0.45 and 0.65.
        float grey = 0.45f + this.f_107223_.m_188501_() * 0.2f;
        this.m_107253_(grey, grey, grey);
        // Starts between 0.25 and 0.4 in size.
        this.baseSize = 0.25f + this.f_107223_.m_188501_() * 0.15f;
        this.f_107663_ = baseSize;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        float life = (float) this.f_107224_ / this.f_107225_;
        // Half size at birth, one and a half at the end; fully faded when it dies.
        this.f_107663_ = baseSize * (0.5f + life);
        this.f_107230_ = 1f - life;
    }

    /** Makes custom smoke with the type's sprites. */
    public static class Provider extends SpriteParticle.Provider {
        public Provider(SpriteSet sprites) {
            super(sprites, CustomSmokeParticle::new);
        }
    }
}
