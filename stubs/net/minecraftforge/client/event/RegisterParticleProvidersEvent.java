// Stand-in for net.minecraftforge.client.event.RegisterParticleProvidersEvent (Forge), not the real code.
package net.minecraftforge.client.event;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the MOD bus at client load so mods give their particle types providers. */
public class RegisterParticleProvidersEvent extends Event {
    private final ParticleEngine engine;

    public RegisterParticleProvidersEvent(ParticleEngine engine) {
        this.engine = engine;
    }

    /** A provider built from the sprites listed in the type's particle description. */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type,
                                                              ParticleEngine.SpriteParticleRegistration<T> registration) {
        engine.register(type, registration);
    }

    /** A ready-made provider that needs no sprites. */
    public <T extends ParticleOptions> void registerSpecial(ParticleType<T> type, ParticleProvider<T> provider) {
        engine.register(type, provider);
    }
}
