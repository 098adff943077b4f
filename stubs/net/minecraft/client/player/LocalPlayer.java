// Stand-in for net.minecraft.client.player.LocalPlayer (Minecraft), not the real code.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** The player at this client; it mirrors its server player. */
public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getScoreboardName());
        this.serverPlayer = serverPlayer;
    }

    /** The server player this client player stands for. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }
}
