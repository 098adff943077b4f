/*
 * Holds the image particle's data and moves it between three forms: a codec, a command-style text
 * form read by DESERIALIZER and written by m_5942_, and a network buffer read by DESERIALIZER and
 * written by m_7711_. Every path builds the record through the compact constructor, so every
 * instance is clamped.
 */
package com.example.myspellsaddon.particle;

import com.example.myspellsaddon.registry.ModParticles;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Particle data for the image particle: the image name, a render scale and a
 * tint color.
 */
public record ImageParticleOptions(String image, float scale, int color) implements ParticleOptions {

	/**
	 * Path prefix of image particle ids ({@code myspellsaddon:image/<name>}); the image name is
	 * stored without it.
	 */
	public static final String ID_PREFIX = "image/";

	/**
	 * The image field is required, while a missing scale becomes 1.0 and a missing color becomes
	 * 0xFFFFFF.
	 */
	public static final Codec<ImageParticleOptions> CODEC = RecordCodecBuilder.create(inst -> inst.group(
			Codec.STRING.fieldOf("image").forGetter(ImageParticleOptions::image),
			Codec.FLOAT.optionalFieldOf("scale", 1.0f).forGetter(ImageParticleOptions::scale),
			Codec.INT.optionalFieldOf("color", 0xFFFFFF).forGetter(ImageParticleOptions::color)
	).apply(inst, ImageParticleOptions::new));

	public static final ParticleOptions.Deserializer<ImageParticleOptions> DESERIALIZER =
			new ParticleOptions.Deserializer<>() {
				@Override
				public ImageParticleOptions m_5739_(ParticleType<ImageParticleOptions> type, StringReader reader)
						throws CommandSyntaxException {
					// The text form is ' <image> [scale]', so ' fire 2.5' gives image fire and
					// scale 2.5; color cannot be given here and is always 0xFFFFFF.
					reader.expect(' ');
					String image = reader.readUnquotedString();
					float scale = 1.0f;
					if (reader.canRead() && reader.peek() == ' ') {
						reader.skip();
						scale = reader.readFloat();
					}
					return new ImageParticleOptions(image, scale, 0xFFFFFF);
				}

				@Override
				public ImageParticleOptions m_6507_(ParticleType<ImageParticleOptions> type, FriendlyByteBuf buf) {
					// Reads in the order m_7711_ writes: the image with the same 128 limit, then
					// scale, then color; changing one side alone misaligns the buffer.
					return new ImageParticleOptions(buf.m_130136_(128), buf.readFloat(), buf.readInt());
				}
			};

	public ImageParticleOptions {
		// A null image becomes empty; the scale is clamped to [0.05, 16].
		if (image == null) image = "";
		// For example, 20 becomes 16 and 0 becomes 0.05.
		scale = Math.max(0.05f, Math.min(16f, scale));
	}

	@Override
	public ParticleType<?> m_6012_() {
		return ModParticles.IMAGE.get();
	}

	@Override
	public void m_7711_(FriendlyByteBuf buf) {
		buf.m_130072_(image, 128);
		buf.writeFloat(scale);
		buf.writeInt(color);
	}

	@Override
	public String m_5942_() {
		// Locale.ROOT keeps the decimal separator a dot, so 1.5 prints as 1.50; color is left out,
		// just as the text parser never reads it.
		return ForgeRegistries.PARTICLE_TYPES.getKey(m_6012_()) + " " + image + " "
				+ String.format(Locale.ROOT, "%.2f", scale);
	}
}
