// Stand-in for net.minecraft.client.particle.ParticleRenderType (Minecraft), not the real code.
package net.minecraft.client.particle;

/** The sheet (texture and blending) a particle is drawn with; the stand-in keeps only a name. */
public interface ParticleRenderType {
    ParticleRenderType f_107430_ = named("PARTICLE_SHEET_OPAQUE");
    ParticleRenderType f_107431_ = named("PARTICLE_SHEET_TRANSLUCENT");
    ParticleRenderType f_107433_ = named("CUSTOM");

    private static ParticleRenderType named(String name) {
        return new ParticleRenderType() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
