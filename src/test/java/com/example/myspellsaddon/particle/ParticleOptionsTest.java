/*
 * Checks that the two addon particle option types parse from command text, write themselves back
 * as command text, and reject bad input. The tinted kind is also sent through SpellParticles.send
 * and is expected to reach the client particle engine's spawned list. ModLoader.load(Dist.CLIENT)
 * runs once before either test, so both tests read against the same loaded state.
 */
package com.example.myspellsaddon.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.spellmaker.SpellParticles;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.commands.arguments.ParticleArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

class ParticleOptionsTest {
    @BeforeAll
    static void load() {
        // Runs once for the whole class, before any test, because it is a static @BeforeAll
        // method.
        ModLoader.load(Dist.CLIENT);
    }

    @Test
    void imageOptionsReadFromCommandText() throws CommandSyntaxException {
        ImageParticleOptions opts = (ImageParticleOptions) ParticleArgument.readParticle(new StringReader("myspellsaddon:image star 40"));
        // The text gives 40, but the expected options hold 16f, so the reader does not keep the
        // size as written. No colour appears in the text, so the tint is 0xFFFFFF.
        assertEquals(new ImageParticleOptions("star", 16f, 0xFFFFFF), opts);
        // The written form shows the stored size with two decimals, 16.00, not the 40 that was
        // read.
        assertEquals("myspellsaddon:image star 16.00", opts.m_5942_());
        // An image id with no arguments after it must fail to parse.
        assertThrows(CommandSyntaxException.class, () -> ParticleArgument.readParticle(new StringReader("myspellsaddon:image")));
    }

    @Test
    void tintedOptionsReadFromCommandTextAndSurviveTheNetwork() throws CommandSyntaxException {
        TestGame game = new TestGame();
        // 16711680 is 0xFF0000 written in decimal, which is why the colour in the expected options
        // matches.
        TintedParticleOptions opts = (TintedParticleOptions) ParticleArgument.readParticle(new StringReader("myspellsaddon:tinted minecraft:flame 16711680"));
        assertEquals(new TintedParticleOptions(new ResourceLocation("minecraft:flame"), 0xFF0000), opts);
        // The spawned list is read right after this send, so its last entry is taken to be this
        // particle.
        SpellParticles.send(game.level, opts, 0, 1, 0, 1, 0, 0, 0, 0);
        List<ParticleEngine.Spawned> spawned = Minecraft.m_91087_().f_91061_.spawned;
        // The tinted wrapper is expected to arrive as the wrapped type, the same
        // ParticleTypes.f_123744_ instance, with the tint carried as the particle's colour.
        assertSame(ParticleTypes.f_123744_, spawned.get(spawned.size() - 1).options());
        assertEquals(0xFF0000, spawned.get(spawned.size() - 1).particle().color());
        assertEquals("myspellsaddon:tinted minecraft:flame 16711680", opts.m_5942_());
        // A colour written as a word rather than a number must fail.
        assertThrows(CommandSyntaxException.class, () -> ParticleArgument.readParticle(new StringReader("myspellsaddon:tinted minecraft:flame red")));
    }
}
