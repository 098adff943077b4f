package com.example.myspellsaddon.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/** A translucent sheet particle whose sprite follows its age; subclasses add their own look. */
abstract class SpriteParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    SpriteParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        // This sets no motion; subclasses using this constructor stay where they are spawned.
        super(level, x, y, z);
        this.sprites = sprites;
    }

    /** A particle moving by exactly dx, dy, dz per tick at first. */
    SpriteParticle(ClientLevel level, double x, double y, double z,
                   double dx, double dy, double dz, SpriteSet sprites) {
        this(level, x, y, z, sprites);
        // The motion is set after the plain constructor, so the particle moves by exactly the
        // values passed.
        this.f_107215_ = dx;
        this.f_107216_ = dy;
        this.f_107217_ = dz;
    }

    /** Ages and moves, then shows the sprite for the new age. */
    @Override
    public void m_5989_() {
        // Subclasses that override the tick must call this first, so the age and sprite are
        // updated before they read the age.
        super.m_5989_();
        this.m_108339_(sprites);
    }

    /** Drawn translucent from the particle sheet. */
    @Override
    public ParticleRenderType m_7556_() {
        // Translucent, because the subclasses change alpha every tick.
        return ParticleRenderType.f_107431_;
    }

    /** A particle constructor: place, motion and the type's sprites. */
    interface Factory {
        /**
         * Matches the subclass constructors, so a constructor reference such as
         * ShockwaveParticle::new can be passed as a factory.
         */
        SpriteParticle create(ClientLevel level, double x, double y, double z,
                              double dx, double dy, double dz, SpriteSet sprites);
    }

    /** Makes particles with a factory and the type's sprites. */
    static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Factory factory;

        Provider(SpriteSet sprites, Factory factory) {
            this.sprites = sprites;
            this.factory = factory;
        }

        /** A new particle at x, y, z moving by dx, dy, dz; the type itself is not needed. */
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z, double dx, double dy, double dz) {
            // Every particle from one provider gets the same sprite set, given when the provider
            // was made.
            return factory.create(level, x, y, z, dx, dy, dz, sprites);
        }
    }
}
