package com.example.myspellsaddon.client;

import com.example.myspellsaddon.registry.ModEntities;
import com.example.myspellsaddon.registry.ModParticles;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only subscriber on the mod bus. Dist.CLIENT keeps this class from loading on a dedicated
 * server, where the renderer and particle classes it names do not exist.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    /**
     * Every particle type registered in ModParticles that can be spawned on the client needs a
     * provider here. Without one, spawning that particle fails on the client.
     */
    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // Sprite-set providers receive the SpriteSet built from the particle's texture list. Each
        // of these particle types therefore needs a matching particle description listing its
        // textures.
        event.registerSpriteSet(
                ModParticles.CUSTOM_SMOKE.get(),
                CustomSmokeParticle.Provider::new);
        event.registerSpriteSet(
                ModParticles.SHOCKWAVE.get(),
                ShockwaveParticle.Provider::new);
        event.registerSpriteSet(
                ModParticles.FIERY_SMOKE.get(),
                FierySmokeParticle.Provider::new);
        event.registerSpriteSet(
                ModParticles.TOXIC_GAS.get(),
                ToxicGasParticle.Provider::new);
        event.registerSpriteSet(
                ModParticles.CRYO_EXPLOSION.get(),
                CryoExplosionParticle.Provider::new);
        event.registerSpriteSet(
                ModParticles.ABYSSAL_SHROUD.get(),
                AbyssalShroudParticle.Provider::new);
        // registerSpecial hands the game a ready-made provider with no SpriteSet. ImageParticle
        // and the tinted particle must therefore supply their own rendering, not textures from a
        // particle description.
        event.registerSpecial(
                ModParticles.IMAGE.get(),
                new ImageParticle.Provider());
        // One shared provider instance serves every TINTED particle spawned, so per-particle state
        // belongs in the particle, not in the provider.
        event.registerSpecial(
                ModParticles.TINTED.get(),
                new TintedParticleProvider());
    }

    /**
     * Each entity type has at most one renderer. Registering the same type twice keeps only the
     * later factory, so the order of these calls matters only if a type appears more than once.
     * Any entity type that reaches the client without a renderer here crashes rendering when it
     * spawns.
     */
    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // This registers a renderer for a vanilla EntityType, not one of the mod's own. It
        // replaces the renderer the game would otherwise use for that type.
        // SkinnedFallingBlockRenderer must accept that entity class, because the factory's generic
        // type is checked at compile time.
        event.registerEntityRenderer(
                EntityType.f_20450_,
                com.example.myspellsaddon.client.SkinnedFallingBlockRenderer::new);
        // ThrownItemRenderer draws the entity as the item stack it reports. Every type given
        // ThrownItemRenderer must implement ItemSupplier, or the registration will not compile.
        // What each grenade looks like in flight comes from that item, not from a model.
        // Sub-grenades, shards, bolts and pellets are spawned by their parent grenades but are
        // separate entity types. Each needs its own line here, even though it uses the same
        // renderer as its parent.
        // Unlike the surrounding grenades, SPECTRAL_SMASH uses its own renderer, so it is not
        // drawn as an item.
        // ParrotRenderer only renders Parrot entities. EXPLODING_PARROT's entity class must stay a
        // Parrot subclass for this line to compile, and it is drawn with the parrot model.
        // CodRenderer ties CRAFTED_PIRANHA to the Cod class in the same way. Changing that
        // entity's base class breaks this registration.
        // BeeRenderer requires a Bee subclass. Both SWARM_BEE and POLLINATOR_BEE must stay Bee
        // subclasses for these lines to compile.
        // SENTRY_MOB is the spawned sentry itself, drawn by SentryRenderer. The sentry grenades
        // that deploy it are drawn as items.
        // Most crafted spell entities share PickedModelOrItemRenderer. One factory per type still
        // means each of these entity types gets its own renderer instance.
        // CRAFTED_BLOCK_BOLT has a dedicated renderer instead of the shared picked renderer used
        // by the crafted types around it.
        event.registerEntityRenderer(
                ModEntities.CRAFTED_BLOCK_BOLT.get(),
                CraftedBlockBoltRenderer::new);
        // CRAFTED_BOUNCING uses ScaledThrownItemRenderer rather than the shared picked renderer.
        // CRAFTED_BOUNCING_MODEL below is registered separately with PickedModelRenderer.
        event.registerEntityRenderer(
                ModEntities.CRAFTED_BOLT.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_BARRAGE.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_LASER_POD.get(),
                PickedModelOrItemRenderer::new);
        // CRAFTED_MODEL and CRAFTED_BOUNCING_MODEL use PickedModelRenderer, not
        // PickedModelOrItemRenderer, so they are drawn without the item path the other crafted
        // types share.
        // SPELL_VISUAL_PROP is registered with the same renderer as the crafted spell entities.
        event.registerEntityRenderer(
                ModEntities.SPELL_VISUAL_PROP.get(),
                PickedModelOrItemRenderer::new);
    }
}
