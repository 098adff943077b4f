/*
 * Turns tinted-particle options into an ordinary particle of the type they name, colored by their
 * packed RGB value. Only a simple particle type other than the tinted type itself is spawned. The
 * engine's create call adds the particle, so the provider always returns null.
 */
package com.example.myspellsaddon.client;

import com.example.myspellsaddon.particle.TintedParticleOptions;
import com.example.myspellsaddon.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.ForgeRegistries;

/** Spawns a configurable particle tinted with the options' {@code color}. */
public class TintedParticleProvider implements ParticleProvider<TintedParticleOptions> {

    @Override
    public Particle m_6966_(TintedParticleOptions options, ClientLevel level,
                            double x, double y, double z, double dx, double dy, double dz) {
        ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(options.particle());
        // Rejecting the tinted type keeps the provider from asking the engine for its own type.
        if (!(type instanceof SimpleParticleType simple) || type == ModParticles.TINTED.get()) {
            return null;
        }
        Particle particle = Minecraft.m_91087_().f_91061_.m_107370_(simple, x, y, z, dx, dy, dz);
        if (particle != null) {
            int rgb = options.color();
            // For example, 0xFF8000 gives red 1.0, green 128/255 ≈ 0.502 and blue 0; bits above
            // the low 24 are ignored.
            particle.m_107253_(((rgb >> 16) & 0xFF) / 255.0f, ((rgb >> 8) & 0xFF) / 255.0f, (rgb & 0xFF) / 255.0f);
        }
        // The particle engine has already added the created particle, so nothing is returned here.
        return null;
    }
}
