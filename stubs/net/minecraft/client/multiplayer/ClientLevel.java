// Stand-in for net.minecraft.client.multiplayer.ClientLevel (Minecraft), not the real code.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The client's copy of the world: its blocks and game time are those of the server's overworld. */
public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        MinecraftServer server = MinecraftServer.current();
        return server == null ? super.m_8055_(pos) : server.m_129783_().m_8055_(pos);
    }

    @Override
    public long m_46467_() {
        MinecraftServer server = MinecraftServer.current();
        return server == null ? super.m_46467_() : server.m_129783_().m_46467_();
    }
}
