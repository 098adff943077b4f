/*
 * Carries another particle's id and an int color, and moves them through a codec, a command-style
 * text form and a network buffer. After the type id, the text written by m_5942_ has the shape the
 * string parser reads, so the color survives a text round trip as a decimal integer.
 */
package com.example.myspellsaddon.particle;

import com.example.myspellsaddon.registry.ModParticles;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Particle data naming a registered particle and a color to tint it with.
 */
public record TintedParticleOptions(ResourceLocation particle, int color) implements ParticleOptions {

	/**
	 * The particle id is required, and color falls back to 0xFFFFFF when absent.
	 */
	public static final Codec<TintedParticleOptions> CODEC = RecordCodecBuilder.create(inst -> inst.group(
			ResourceLocation.f_135803_.fieldOf("particle").forGetter(TintedParticleOptions::particle),
			Codec.INT.optionalFieldOf("color", 0xFFFFFF).forGetter(TintedParticleOptions::color)
	).apply(inst, TintedParticleOptions::new));

	public static final ParticleOptions.Deserializer<TintedParticleOptions> DESERIALIZER =
			new ParticleOptions.Deserializer<>() {
				@Override
				public TintedParticleOptions m_5739_(ParticleType<TintedParticleOptions> type, StringReader reader)
						throws CommandSyntaxException {
					// The color must be written in decimal, as in ' minecraft:flame 16711680' for
					// red; if it is left out, it stays 0xFFFFFF.
					reader.expect(' ');
					ResourceLocation particle = ResourceLocation.m_135818_(reader);
					int color = 0xFFFFFF;
					if (reader.canRead() && reader.peek() == ' ') {
						reader.skip();
						color = reader.readInt();
					}
					return new TintedParticleOptions(particle, color);
				}

				@Override
				public TintedParticleOptions m_6507_(ParticleType<TintedParticleOptions> type, FriendlyByteBuf buf) {
					// Reads the id and then the int, in the same order m_7711_ writes them.
					return new TintedParticleOptions(buf.m_130281_(), buf.readInt());
				}
			};

	@Override
	public ParticleType<?> m_6012_() {
		return ModParticles.TINTED.get();
	}

	@Override
	public void m_7711_(FriendlyByteBuf buf) {
		buf.m_130085_(particle);
		buf.writeInt(color);
	}

	@Override
	public String m_5942_() {
		// The color prints in decimal, so 0xFF0000 appears as 16711680, which the parser reads
		// back unchanged.
		return ForgeRegistries.PARTICLE_TYPES.getKey(m_6012_()) + " " + particle + " " + color;
	}
}
