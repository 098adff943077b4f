// Stand-in for net.minecraft.server.MinecraftServer (Minecraft), not the real code.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;

/** The integrated server: one level, its players, and the tick loop. Host entry points: start, joinPlayer, tick. */
public class MinecraftServer {
    private static MinecraftServer current;

    private final ServerLevel overworld;
    private final List<ServerPlayer> players = new ArrayList<>();
    private int tickCount;

    private MinecraftServer() {
        overworld = new ServerLevel(this);
    }

    /** Host entry point: starts a new world, makes it current and posts {@code ServerStartingEvent}. */
    public static MinecraftServer start() {
        current = new MinecraftServer();
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(current));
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

    /**
     * Host entry point: a player joins. The server player enters the overworld, the client gets
     * its level and local player, then {@code PlayerLoggedInEvent} is posted.
     */
    public ServerPlayer joinPlayer(String name) {
        ServerPlayer player = new ServerPlayer(overworld, name);
        overworld.m_7967_(player);
        players.add(player);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Host entry point: one server tick (the level and its players, between the server tick events), then one client tick. */
    public void tick() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        overworld.tickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        Minecraft.m_91087_().tick();
    }
}
