package com.example.myspellsaddon.client;

import com.example.myspellsaddon.registry.ModEntities;
import com.example.myspellsaddon.registry.ModParticles;

import net.minecraft.client.renderer.entity.BeeRenderer;
import net.minecraft.client.renderer.entity.CodRenderer;
import net.minecraft.client.renderer.entity.ParrotRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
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
        event.registerEntityRenderer(
                ModEntities.SMOKE_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CONTACT_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.TRIPMINE_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.BOUNCING_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.STICKY_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.QUASAR_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.MIRV_GRENADE.get(),
                ThrownItemRenderer::new);
        // Sub-grenades, shards, bolts and pellets are spawned by their parent grenades but are
        // separate entity types. Each needs its own line here, even though it uses the same
        // renderer as its parent.
        event.registerEntityRenderer(
                ModEntities.MIRV_SUB_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.BOUNCING_BETTY.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SPRINKLER_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.MAGIC_MISSILE_BOLT.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SHOCKWAVE_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.FLASHBANG_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.LONGBOW_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.HOMING_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CLUSTER_GRENADE.get(),
                ThrownItemRenderer::new);
        // Unlike the surrounding grenades, SPECTRAL_SMASH uses its own renderer, so it is not
        // drawn as an item.
        event.registerEntityRenderer(
                ModEntities.SPECTRAL_SMASH.get(),
                SpectralSmashRenderer::new);
        event.registerEntityRenderer(
                ModEntities.HAMMER_TIME_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.HAMMER_TIME_SUB_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRYO_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.WEB_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.GAS_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.MOLOTOV_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.INCENDIARY_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.BOOMERANG_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.BOOMERANG_SHARD.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SQUALL_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CHAIN_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.ANCHOR_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.STICKY_CHAIN_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.PARROT_GRENADE.get(),
                ThrownItemRenderer::new);
        // ParrotRenderer only renders Parrot entities. EXPLODING_PARROT's entity class must stay a
        // Parrot subclass for this line to compile, and it is drawn with the parrot model.
        event.registerEntityRenderer(
                ModEntities.EXPLODING_PARROT.get(),
                ParrotRenderer::new);
        // CodRenderer ties CRAFTED_PIRANHA to the Cod class in the same way. Changing that
        // entity's base class breaks this registration.
        event.registerEntityRenderer(
                ModEntities.CRAFTED_PIRANHA.get(),
                CodRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SCATTER_ANCHOR_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SCATTER_ANCHOR_SHARD.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CLUSTER_CHAIN_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CLUSTER_CHAIN_SUB_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.MIRROR_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.RUBBER_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.QUICKSAND_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.TETHER_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.BLACKOUT_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.RIPTIDE_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.ECHO_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SPLITTER_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.OVERCHARGE_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.GRAVITY_WELL_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SANDHAWK_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SPIRAL_BARRAGE_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SPIRAL_BARRAGE_BOLT.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.TESLA_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SEED_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.PIRANHA_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.PIRANHA_SUB.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SWARM_GRENADE.get(),
                ThrownItemRenderer::new);
        // BeeRenderer requires a Bee subclass. Both SWARM_BEE and POLLINATOR_BEE must stay Bee
        // subclasses for these lines to compile.
        event.registerEntityRenderer(
                ModEntities.SWARM_BEE.get(),
                BeeRenderer::new);
        event.registerEntityRenderer(
                ModEntities.POLLINATOR_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.POLLINATOR_BEE.get(),
                BeeRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SUNBURST_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.LASER_POD_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.NEEDLE_POD_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.NEEDLE_PELLET.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SEED_BARRAGE_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.HOMING_SEED.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CORE_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SENTRY_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.TWIN_SENTRY_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.GATLING_SENTRY_GRENADE.get(),
                ThrownItemRenderer::new);
        // SENTRY_MOB is the spawned sentry itself, drawn by SentryRenderer. The sentry grenades
        // that deploy it are drawn as items.
        event.registerEntityRenderer(
                ModEntities.SENTRY_MOB.get(),
                SentryRenderer::new);
        event.registerEntityRenderer(
                ModEntities.LIGHTNING_BLOOM_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.STORM_SEED_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.WASTE_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.BAT_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.DRUNKEN_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.ZIGZAG_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SERPENT_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CORKSCREW_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SPIRAL_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.YOYO_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.PENDULUM_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.WHIPLASH_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.WIND_UP_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CLOCKWORK_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.TIME_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.RAILGUN_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.ROULETTE_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.HOPPER_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.ORBIT_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.SLINGSHOT_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.DICE_ROLL_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.KALEIDOSCOPE_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CONSTELLATION_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.BLACK_HOLE_ORBIT_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.BLACK_HOLE_ORBIT_PELLET.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.THREAD_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.NEEDLE_WEAVER_STRAND.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.DNA_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.DNA_ORBITER.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.HELIX_STORM_GRENADE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.HELIX_STRAND.get(),
                ThrownItemRenderer::new);
        // Most crafted spell entities share PickedModelOrItemRenderer. One factory per type still
        // means each of these entity types gets its own renderer instance.
        event.registerEntityRenderer(
                ModEntities.CRAFTED_IMPACT.get(),
                PickedModelOrItemRenderer::new);
        // CRAFTED_BLOCK_BOLT has a dedicated renderer instead of the shared picked renderer used
        // by the crafted types around it.
        event.registerEntityRenderer(
                ModEntities.CRAFTED_BLOCK_BOLT.get(),
                CraftedBlockBoltRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_SPLIT.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_SPLIT_SUB.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_HOMING.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_CHAIN_PULSE.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_STICKY.get(),
                PickedModelOrItemRenderer::new);
        // CRAFTED_BOUNCING uses ScaledThrownItemRenderer rather than the shared picked renderer.
        // CRAFTED_BOUNCING_MODEL below is registered separately with PickedModelRenderer.
        event.registerEntityRenderer(
                ModEntities.CRAFTED_BOUNCING.get(),
                ScaledThrownItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_CLOUD.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_BOLT.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_BARRAGE.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_TRAP.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_CHAIN.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_BOOMERANG.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_TRAJECTORY.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_VORTEX.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_SHOCKWAVE.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_TURRET.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_ZONE.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_LASER_POD.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_SNARE.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_ROULETTE.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_ORBIT.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_AURA.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_STRIKE_CARRIER.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_SPARK.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_MAGMA_ORB.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_HELIX.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_TSUNAMI.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_SLOT_REEL.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_STARFALL.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_STAR_BOLT.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_FRACTURE_POINT.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_COMPLEX_ROOT.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_ROOT_EXTRA_BULLET.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_TETHER_NODE.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_ICE_SPEAR.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_WINTER_ORB.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_BRAND.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_WAVE_BOUNCE.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_TIDAL_WAVE.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_GRAVITY_ANCHOR.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_FORKING.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_HIVE.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_REVENANT_BOLT.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_SINGULARITY_POD.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_SPORE_BOLT.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_TESLA_ROD.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_MIRE_BOLT.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_RING_EMITTER_POD.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_MOLTEN_CORE_BOLT.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_WISP_TRAIL_BOLT.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_FAN_BURST.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_PELLET.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_ARC_PELLET.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_TIMED_BURST.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_ARC_DIVE.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_ENERGY_ORB.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_CIRCLE_BOUNCE.get(),
                PickedModelOrItemRenderer::new);
        // CRAFTED_MODEL and CRAFTED_BOUNCING_MODEL use PickedModelRenderer, not
        // PickedModelOrItemRenderer, so they are drawn without the item path the other crafted
        // types share.
        event.registerEntityRenderer(
                ModEntities.CRAFTED_MODEL.get(),
                PickedModelRenderer::new);
        // SPELL_VISUAL_PROP is registered with the same renderer as the crafted spell entities.
        event.registerEntityRenderer(
                ModEntities.SPELL_VISUAL_PROP.get(),
                PickedModelOrItemRenderer::new);
        event.registerEntityRenderer(
                ModEntities.CRAFTED_BOUNCING_MODEL.get(),
                PickedModelRenderer::new);
    }
}
