// Stand-in for net.minecraft.server.level.ServerLevel (Minecraft), not the real code.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/** The server's world. */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public List<ServerPlayer> m_6907_() {
        return server.getPlayerList();
    }
}
