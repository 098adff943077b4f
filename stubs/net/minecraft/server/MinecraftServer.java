// Stand-in for net.minecraft.server.MinecraftServer (Minecraft), not the real code.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The integrated server: one level, its players, and the tick loop. Host entry points: start, joinPlayer, tick. */
public class MinecraftServer {
    private static MinecraftServer current;

    private final ServerLevel overworld;
    private final List<ServerPlayer> players = new ArrayList<>();
    private int tickCount;

    private MinecraftServer() {
        overworld = new ServerLevel(this);
    }

    /** Starts a new world. */
    public static MinecraftServer start() {
        current = new MinecraftServer();
        return current;
    }

    /** The server that runs now, or null. */
    public static MinecraftServer current() {
        return current;
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public List<ServerPlayer> getPlayerList() {
        return players;
    }

    public int m_129921_() {
        return tickCount;
    }

    /** A player joins: the server player enters the level, and the client gets its level and local player. */
    public ServerPlayer joinPlayer(String name) {
        ServerPlayer player = new ServerPlayer(overworld, name);
        overworld.m_7967_(player);
        players.add(player);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, player);
        return player;
    }

    /** One server tick. */
    public void tick() {
        tickCount++;
        overworld.tickEntities();
    }
}
