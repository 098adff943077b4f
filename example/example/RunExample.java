/*
 * Drives the mod outside a real game. It loads mods for the client side, starts a server, joins
 * one player named Dev and ticks once. It then prints the mod's particle types, entity types,
 * items and scripted template ids, followed by a count of its spells.
 */
package example;

import com.example.myspellsaddon.spellmaker.script.ScriptTemplates;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Does the game's part: loads the mod through the Forge stand-in, starts the world, joins one
 * player and prints what the mod registered.
 */
public class RunExample {
    /**
     * Prints only ids whose m_135827_ is myspellsaddon, so entries of the game and of other mods
     * are skipped.
     */
    private static void print(String what, Iterable<ResourceLocation> ids) {
        for (ResourceLocation id : ids) {
            if (id.m_135827_().equals("myspellsaddon")) System.out.println(what + ": " + id);
        }
    }

    public static void main(String[] args) {
        // Loading runs first so that the mod's constructor has attached its deferred registers
        // before the server starts and the registries are read.
        System.out.println("Loaded mods: " + ModLoader.load(Dist.CLIENT).keySet());
        MinecraftServer server = MinecraftServer.start();
        System.out.println("Joined: " + server.joinPlayer("Dev").getScoreboardName());
        server.tick();
        print("Particle type", ForgeRegistries.PARTICLE_TYPES.getKeys());
        print("Entity type", ForgeRegistries.ENTITY_TYPES.getKeys());
        print("Item", ForgeRegistries.ITEMS.getKeys());
        ScriptTemplates.all().forEach(def -> System.out.println("Scripted template: " + def.id));
        // Only the number of the mod's spells is printed, not their ids.
        System.out.println("Spell Maker spells: " + SpellRegistry.REGISTRY.get().getKeys().stream()
                .filter(id -> id.m_135827_().equals("myspellsaddon")).count());
    }
}
