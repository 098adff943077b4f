package com.example.myspellsaddon.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/** A bright ring that stays where it is spawned and widens quickly while it fades. */
public class ShockwaveParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;

    protected ShockwaveParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.f_107225_ = 10;
        this.baseSize = 0.5f;
        this.f_107663_ = baseSize;
        this.m_108339_(sprites);
    }

    /** Ages and grows in place: the spawn motion is ignored. */
    @Override
    public void m_5989_() {
        super.m_5989_();
        float life = (float) this.f_107224_ / this.f_107225_;
        // The ring grows to five times its start size and fades out over its life.
        this.f_107663_ = baseSize * (1f + 4f * life);
        this.f_107230_ = 1f - life;
        this.m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    protected int m_6355_(float partialTick) {
        return 0xF000F0;
    }

    /** Makes shockwave rings with the type's sprites. */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z, double dx, double dy, double dz) {
            return new ShockwaveParticle(level, x, y, z, sprites);
        }
    }
}
