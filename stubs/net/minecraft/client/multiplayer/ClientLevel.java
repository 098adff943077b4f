// Stand-in for net.minecraft.client.multiplayer.ClientLevel (Minecraft), not the real code.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The client's copy of the world: its blocks, entities and game time are those of the server's overworld. */
public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        MinecraftServer server = MinecraftServer.current();
        // Reads the integrated server's overworld directly in this stub; Minecraft's client keeps
        // its own copy synced by packets.
        return server == null ? super.m_8055_(pos) : server.m_129783_().m_8055_(pos);
    }

    /** The client sees the server's entities themselves (one JVM, both sides). */
    @Override
    public Entity m_6815_(int id) {
        MinecraftServer server = MinecraftServer.current();
        return server == null ? super.m_6815_(id) : server.m_129783_().m_6815_(id);
    }

    /** The entities to draw: the server's own (one JVM, both sides). */
    @Override
    public List<Entity> allEntities() {
        MinecraftServer server = MinecraftServer.current();
        return server == null ? super.allEntities() : server.m_129783_().allEntities();
    }

    @Override
    public long m_46467_() {
        MinecraftServer server = MinecraftServer.current();
        return server == null ? super.m_46467_() : server.m_129783_().m_46467_();
    }
}
