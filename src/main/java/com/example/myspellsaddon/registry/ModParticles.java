/*
 * Declares the addon's particle types in one deferred register under the myspellsaddon namespace:
 * six plain types that take no options, plus IMAGE and TINTED, whose options classes supply their
 * deserializer and codec. The RegistryObject fields hold no value until this register has run
 * during mod loading. Their get() calls, including those in the options classes' m_6012_, only
 * work after that.
 */
package com.example.myspellsaddon.registry;

import com.example.myspellsaddon.particle.ImageParticleOptions;
import com.example.myspellsaddon.particle.TintedParticleOptions;
import com.mojang.serialization.Codec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {

    /**
     * Each entry below is added to this register, and its registry name joins this namespace with
     * the id, as in myspellsaddon:image.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "myspellsaddon");

	public static final RegistryObject<SimpleParticleType> CUSTOM_SMOKE = PARTICLE_TYPES
			.register("custom_smoke", () -> new SimpleParticleType(false));

	public static final RegistryObject<SimpleParticleType> SHOCKWAVE = PARTICLE_TYPES
			.register("shockwave", () -> new SimpleParticleType(false));

	public static final RegistryObject<SimpleParticleType> FIERY_SMOKE = PARTICLE_TYPES
			.register("fiery_smoke", () -> new SimpleParticleType(false));

	public static final RegistryObject<SimpleParticleType> TOXIC_GAS = PARTICLE_TYPES
			.register("toxic_gas", () -> new SimpleParticleType(false));

	public static final RegistryObject<SimpleParticleType> CRYO_EXPLOSION = PARTICLE_TYPES
			.register("cryo_explosion", () -> new SimpleParticleType(false));

	public static final RegistryObject<SimpleParticleType> ABYSSAL_SHROUD = PARTICLE_TYPES
			.register("abyssal_shroud", () -> new SimpleParticleType(false));

	/** Image particle; its options carry the image name, scale and tint color. */
	public static final RegistryObject<ParticleType<ImageParticleOptions>> IMAGE = PARTICLE_TYPES
			.register("image", () -> new ParticleType<ImageParticleOptions>(true, ImageParticleOptions.DESERIALIZER) {
				@Override
				public Codec<ImageParticleOptions> m_7652_() {
					return ImageParticleOptions.CODEC;
				}
			});

	/** Tinted particle; its options name another particle and a color. */
	public static final RegistryObject<ParticleType<TintedParticleOptions>> TINTED = PARTICLE_TYPES
			.register("tinted", () -> new ParticleType<TintedParticleOptions>(false, TintedParticleOptions.DESERIALIZER) {
				@Override
				public Codec<TintedParticleOptions> m_7652_() {
					return TintedParticleOptions.CODEC;
				}
			});
}
