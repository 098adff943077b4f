package com.example.myspellsaddon.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/** A bright ring that stays where it is spawned and widens quickly while it fades. */
public class ShockwaveParticle extends SpriteParticle {
    private final float baseSize;

    protected ShockwaveParticle(ClientLevel level, double x, double y, double z,
                                double dx, double dy, double dz, SpriteSet sprites) {
        // The spawn motion is not passed on: the ring stays where it is spawned.
        super(level, x, y, z, sprites);
        // The ring lives ten ticks.
        this.f_107225_ = 10;
        this.baseSize = 0.5f;
        this.f_107663_ = baseSize;
        // The tick sets the sprite only after ageing, so the first frame's sprite is set here.
        this.m_108339_(sprites);
    }

    /** Ages and grows in place: the spawn motion is ignored. */
    @Override
    public void m_5989_() {
        super.m_5989_();
        // Life runs from 0 at spawn to 1 at the end. Example: at age 5 of 10, the size is 0.5 * 3
        // = 1.5 and the alpha is 0.5.
        float life = (float) this.f_107224_ / this.f_107225_;
        // The ring grows to five times its start size and fades out over its life.
        this.f_107663_ = baseSize * (1f + 4f * life);
        this.f_107230_ = 1f - life;
    }

    @Override
    protected int m_6355_(float partialTick) {
        // A fixed light value, so the ring looks the same however dark its surroundings are.
        return 0xF000F0;
    }

    /** Makes shockwave rings with the type's sprites. */
    public static class Provider extends SpriteParticle.Provider {
        public Provider(SpriteSet sprites) {
            super(sprites, ShockwaveParticle::new);
        }
    }
}
