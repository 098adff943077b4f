package com.example.myspellsaddon;

import com.example.myspellsaddon.network.ModNetwork;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.ScrollCrafting;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

/** A fresh stand-in world with the mod loaded as the example loads it, and one player at the origin facing +z. */
public final class TestGame {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    static {
        // Config folders go to a fresh folder, never into the working directory.
        try {
            // Runs once per class load, so every TestGame in one JVM shares this folder. That is
            // why tests delete the pictures they drop.
            System.setProperty("myspellsaddon.gameDir", Files.createTempDirectory("game").toString());
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception.
            throw new UncheckedIOException(e);
        }
    }

    public TestGame() {
        // The mod is loaded before the server starts.
        ModLoader.load(Dist.CLIENT);
        server = MinecraftServer.start();
        level = server.m_129783_();
        player = server.joinPlayer("Dev");
        Minecraft.m_91087_().m_91152_(null);
    }

    /** A zombie standing at x, 0, z. */
    public Zombie zombie(double x, double z) {
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        // The position is set before the zombie is added to the level.
        zombie.m_6034_(x, 0, z);
        level.m_7967_(zombie);
        return zombie;
    }

    /** Sends a packet from the client to the server, as the screens do. */
    public static void sendToServer(Object packet) {
        ModNetwork.CHANNEL.sendToServer(packet);
    }

    /** Hybrid values with one barrage component whose bolts deal the given damage. */
    public static ParamValues barrageHybrid(float boltDamage) {
        // Starts from the template defaults, so every unset param keeps its default.
        ParamValues values = ParamValues.defaultsFor(SpellMakerTemplates.get("hybrid").orElseThrow());
        // Component params are keyed by the returned id plus "__" and the param name.
        String id = HybridSpellTemplate.addComponent(values, "barrage");
        values.setRaw(id + "__boltDamage", String.valueOf(boltDamage));
        return values;
    }

    /** The spell held in slot 0 of a spell container stack. */
    public static String spellIdOn(ItemStack stack) {
        // Reads slot 0 only.
        return ISpellContainer.get(stack).getSpellAtIndex(0).getSpell().getSpellId();
    }

    public void tick(int ticks) {
        // The server runs one tick at a time.
        for (int i = 0; i < ticks; i++) server.tick();
    }

    /** Vertices the client draws in one frame of the world (beams and impacts). */
    public static int drawnVertices() {
        Minecraft mc = Minecraft.m_91087_();
        // Cleared first, so the sum counts only this frame.
        mc.m_91269_().m_110104_().drawn.clear();
        mc.renderLevel(0f);
        return mc.m_91269_().m_110104_().drawn.values().stream().mapToInt(Integer::intValue).sum();
    }

    /** The registered pool spell a template's default configuration casts as. */
    public static AbstractSpell spellFor(SpellMakerTemplate template) {
        // Built from the defaults, so this is the pool spell of an unedited template.
        return SpellRegistry.getSpell(ScrollCrafting.basePoolKey(template, ParamValues.defaultsFor(template).asMap()));
    }
}
