// Stand-in for net.minecraft.server.level.ServerPlayer (Minecraft), not the real code.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

/** A player as the server sees it. */
public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }
}
