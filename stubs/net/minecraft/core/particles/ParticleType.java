// Stand-in for net.minecraft.core.particles.ParticleType (Minecraft), not the real code.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

/** A registered kind of particle and the reader of its options. */
public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;
    private final ParticleOptions.Deserializer<T> deserializer;

    protected ParticleType(boolean overrideLimiter, ParticleOptions.Deserializer<T> deserializer) {
        this.overrideLimiter = overrideLimiter;
        this.deserializer = deserializer;
    }

    public ParticleOptions.Deserializer<T> m_123743_() {
        return deserializer;
    }

    public abstract Codec<T> m_7652_();
}
