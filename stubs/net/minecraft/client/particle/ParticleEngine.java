// Stand-in for net.minecraft.client.particle.ParticleEngine (Minecraft), not the real code.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The client's particles: a provider per particle type, registered at client load, makes each
 * spawned particle; live particles tick with the client and draw in each frame, one batch per
 * sheet. Every spawn is recorded
 * in {@link #spawned}. Vanilla types (namespace {@code minecraft}) have no providers in the stand-in
 * and get a plain particle instead.
 */
public class ParticleEngine {
    /** The particle atlas every particle sprite lives on. */
    public static final ResourceLocation PARTICLE_ATLAS = new ResourceLocation("textures/atlas/particles.png");

    /** One spawned particle and the options it was made from. */
    public record Spawned(ParticleOptions options, Particle particle) {}

    /** Builds a type's provider from the sprites of its particle description. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** Every particle spawned so far, in order (host/test read-out). */
    public final List<Spawned> spawned = new ArrayList<>();
    /** The particles alive now (host/test read-out). */
    public final List<Particle> particles = new ArrayList<>();
    /** The provider of each particle type (host/test read-out). */
    public final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    /** The sprite set of each sprite-set particle type, by type id (host/test read-out). */
    public final Map<ResourceLocation, SpriteSet> spriteSets = new HashMap<>();
    /** The batch each particle sheet draws into (host/test read-out). */
    public final Map<ParticleRenderType, RenderType> sheets = new HashMap<>();

    /** Registers a ready-made provider for a type (host entry point of the registration event). */
    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /**
     * Registers a provider built from the sprites listed in {@code particles/<path>.json} of the
     * type's namespace (host entry point of the registration event). A type without a description
     * fails, as it does in the game.
     */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
        SpriteSet sprites = loadSprites(id);
        spriteSets.put(id, sprites);
        providers.put(type, registration.create(sprites));
    }

    private static SpriteSet loadSprites(ResourceLocation id) {
        ResourceManager resources = Minecraft.m_91087_().m_91098_();
        List<TextureAtlasSprite> list = new ArrayList<>();
        try (InputStream in = resources.m_215595_(new ResourceLocation(id.m_135827_(), "particles/" + id.m_135815_() + ".json"))) {
            for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("textures")) {
                ResourceLocation tex = new ResourceLocation(e.getAsString());
                ResourceLocation png = new ResourceLocation(tex.m_135827_(), "textures/particle/" + tex.m_135815_() + ".png");
                try (InputStream ignored = resources.m_215595_(png)) {
                    list.add(new TextureAtlasSprite(PARTICLE_ATLAS, tex, 0f, 1f, 0f, 1f));
                } catch (IOException missing) {
                    list.add(new TextureAtlasSprite(PARTICLE_ATLAS, new ResourceLocation("missingno"), 0f, 1f, 0f, 1f));
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Missing texture list for particle " + id, e);
        }
        if (list.isEmpty()) throw new IllegalStateException("Empty texture list for particle " + id);
        // Picks a sprite by age: with 4 sprites, age 5 of lifetime 10 gives 5*3/10 = 1. Here ages
        // past the lifetime clamp to the last sprite and a lifetime of zero or less gives the
        // first; Minecraft does not clamp.
        return (age, lifetime) -> list.get(lifetime <= 0 ? 0 : Math.min(list.size() - 1, age * (list.size() - 1) / lifetime));
    }

    /**
     * Spawns a particle at x, y, z moving by dx, dy, dz through its type's provider, keeps it and
     * returns it; null when the provider makes none or a mod type has no provider.
     */
    @SuppressWarnings("unchecked")
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.m_6012_());
        Particle particle;
        if (provider != null) {
            particle = provider.m_6966_(options, Minecraft.m_91087_().f_91073_, x, y, z, dx, dy, dz);
        } else if ("minecraft".equals(namespaceOf(options))) {
            particle = new Particle(Minecraft.m_91087_().f_91073_, x, y, z, dx, dy, dz) {
                @Override
                public void m_5744_(com.mojang.blaze3d.vertex.VertexConsumer buffer, net.minecraft.client.Camera camera, float partialTick) {
                }

                @Override
                public ParticleRenderType m_7556_() {
                    return ParticleRenderType.f_107430_;
                }
            };
        } else {
            particle = null;
        }
        if (particle != null) {
            spawned.add(new Spawned(options, particle));
            // In this stub a particle is added at once with no cap; Minecraft queues new particles
            // until the next tick and keeps at most 16384 per sheet.
            particles.add(particle);
        }
        return particle;
    }

    private static String namespaceOf(ParticleOptions options) {
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(options.m_6012_());
        return id == null ? "minecraft" : id.m_135827_();
    }

    /** Ticks every live particle and drops the removed ones. */
    public void m_107388_() {
        for (Particle p : new ArrayList<>(particles)) {
            if (p.m_107276_()) p.m_5989_();
        }
        particles.removeIf(p -> !p.m_107276_());
    }

    /** Draws every live particle through its own render method into its sheet's batch, then ends the batches. */
    public void render(MultiBufferSource.BufferSource buffers, Camera camera, float partialTick) {
        for (Particle p : new ArrayList<>(particles)) {
            RenderType sheet = sheets.computeIfAbsent(p.m_7556_(), s -> RenderType.m_173215_("particle " + s,
                    DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 256, false, true,
                    RenderType.CompositeState.m_110628_().m_110691_(false)));
            p.m_5744_(buffers.m_6299_(sheet), camera, partialTick);
        }
        buffers.m_109911_();
    }
}
