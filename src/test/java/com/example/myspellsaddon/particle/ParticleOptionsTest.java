package com.example.myspellsaddon.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.ParticleArgument;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

class ParticleOptionsTest {
    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ParticleOptions> T roundTrip(T options) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        options.m_7711_(buf);
        ParticleType<T> type = (ParticleType<T>) options.m_6012_();
        return type.m_123743_().m_6507_(type, buf);
    }

    @Test
    void imageOptionsReadFromCommandTextAndSurviveTheNetwork() throws CommandSyntaxException {
        ImageParticleOptions opts = (ImageParticleOptions) ParticleArgument.readParticle(new StringReader("myspellsaddon:image star 40"));
        assertEquals(new ImageParticleOptions("star", 16f, 0xFFFFFF), opts);
        assertEquals(opts, roundTrip(opts));
        assertEquals("myspellsaddon:image star 16.00", opts.m_5942_());
        assertThrows(CommandSyntaxException.class, () -> ParticleArgument.readParticle(new StringReader("myspellsaddon:image")));
    }

    @Test
    void tintedOptionsReadFromCommandTextAndSurviveTheNetwork() throws CommandSyntaxException {
        TintedParticleOptions opts = (TintedParticleOptions) ParticleArgument.readParticle(new StringReader("myspellsaddon:tinted minecraft:flame 16711680"));
        assertEquals(new TintedParticleOptions(new ResourceLocation("minecraft:flame"), 0xFF0000), opts);
        assertEquals(opts, roundTrip(opts));
        assertEquals("myspellsaddon:tinted minecraft:flame 16711680", opts.m_5942_());
        assertThrows(CommandSyntaxException.class, () -> ParticleArgument.readParticle(new StringReader("myspellsaddon:tinted minecraft:flame red")));
    }
}
