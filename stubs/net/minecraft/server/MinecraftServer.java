// Stand-in for net.minecraft.server.MinecraftServer (Minecraft), not the real code.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;

/**
 * The integrated server: one level, its players, and the tick loop. Host entry points: start,
 * restart, joinPlayer, leavePlayer, tick.
 */
public class MinecraftServer {
    private static MinecraftServer current;

    private final ServerLevel overworld;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<String, ServerPlayer> leftPlayers = new HashMap<>();
    private int tickCount;

    private MinecraftServer(Map<String, CompoundTag> savedData) {
        overworld = new ServerLevel(this, savedData);
    }

    /** Host entry point: starts a new world, makes it current and posts {@code ServerStartingEvent}. */
    public static MinecraftServer start() {
        return open(new MinecraftServer(new HashMap<>()));
    }

    private static MinecraftServer open(MinecraftServer server) {
        current = server;
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        return current;
    }

    /**
     * Host entry point: quits this world and opens it again, as a player reopening a save does.
     * The players leave, the world's saved data is written to tags and the new server loads it
     * from them; each player gets its data back when it joins again.
     */
    public MinecraftServer restart() {
        new ArrayList<>(players).forEach(this::leavePlayer);
        MinecraftServer reopened = new MinecraftServer(overworld.m_8895_().save());
        reopened.leftPlayers.putAll(leftPlayers);
        return open(reopened);
    }

    /** The server that runs now, or null. */
    public static MinecraftServer current() {
        return current;
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public List<ServerPlayer> getPlayerList() {
        // Returns the live list; Minecraft's getPlayerList returns a PlayerList object instead.
        return players;
    }

    /**
     * Host entry point: a player joins. The server player enters the overworld, the client gets
     * its level and local player, then {@code PlayerLoggedInEvent} is posted.
     */
    public ServerPlayer joinPlayer(String name) {
        ServerPlayer player = new ServerPlayer(overworld, name);
        ServerPlayer before = leftPlayers.remove(name);
        if (before != null) {
            // A returning player gets back the data and the inventory saved when it left.
            player.getPersistentData().m_128391_(before.getPersistentData());
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) player.m_150109_().m_6836_(i, before.m_150109_().m_8020_(i));
        }
        overworld.m_7967_(player);
        players.add(player);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, player);
        // The client builds the creative tabs' contents on joining, as the game does.
        CreativeModeTabs.rebuild();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Host entry point: a player leaves; its data is kept for when it joins again. */
    public void leavePlayer(ServerPlayer player) {
        players.remove(player);
        player.m_146870_();
        leftPlayers.put(player.getScoreboardName(), player);
    }

    /** Host entry point: one server tick (the level and its players, between the server tick events), then one client tick. */
    public void tick() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        overworld.tickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        Minecraft.m_91087_().tick();
    }
}
