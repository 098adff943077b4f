/*
 * Registers the client-side visuals for the addon's spells: particle providers that turn each
 * addon particle type into drawn particles, and renderers for the addon's entity types plus one
 * vanilla entity type. Forge calls both static handlers on the mod event bus during client
 * startup. Each handler reads registry objects through get(), so those registries must already be
 * filled when the events fire.
 */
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
 * Dist.CLIENT limits this subscription to the physical client, where renderer and particle classes
 * exist.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // With registerSpriteSet, each provider constructor receives the sprite set the game loads
        // for that particle type.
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
        // registerSpecial takes a ready-made provider instance with no sprite set, so IMAGE and
        // TINTED get their look some other way.
        event.registerSpecial(
                ModParticles.IMAGE.get(),
                new ImageParticle.Provider());
        event.registerSpecial(
                ModParticles.TINTED.get(),
                new TintedParticleProvider());
    }

    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Points the vanilla type EntityType.f_20450_ at the addon's own renderer rather than the
        // default one.
        event.registerEntityRenderer(
                EntityType.f_20450_,
                com.example.myspellsaddon.client.SkinnedFallingBlockRenderer::new);
        // Most crafted spell entities share PickedModelOrItemRenderer. One factory per type still
        // means each of these entity types gets its own renderer instance.
        // CRAFTED_BLOCK_BOLT has a dedicated renderer instead of the shared picked renderer used
        // by the crafted types around it.
        event.registerEntityRenderer(
                ModEntities.CRAFTED_BLOCK_BOLT.get(),
                CraftedBlockBoltRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_BOLT.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_BARRAGE.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_LASER_POD.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SPELL_VISUAL_PROP.get(),
                PickedModelOrItemRenderer::new);
    }
}
