package example;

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
    public static void main(String[] args) {
        System.out.println("Loaded mods: " + ModLoader.load(Dist.CLIENT).keySet());
        MinecraftServer server = MinecraftServer.start();
        System.out.println("Joined: " + server.joinPlayer("Dev").getScoreboardName());
        server.tick();
        for (ResourceLocation id : ForgeRegistries.PARTICLE_TYPES.getKeys()) {
            if (id.m_135827_().equals("myspellsaddon")) System.out.println("Particle type: " + id);
        }
    }
}
