// Stand-in for net.minecraft.client.player.LocalPlayer (Minecraft), not the real code.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** The player at this client; it mirrors its server player (inventory, position, facing). */
public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getScoreboardName());
        this.serverPlayer = serverPlayer;
        syncFromServer();
    }

    /** The server player this client player stands for. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** The server player's inventory: both sides see the same one. */
    @Override
    public Inventory m_150109_() {
        // Returns the server player's own inventory object, unlike Minecraft, where the client
        // keeps a separate copy.
        return serverPlayer.m_150109_();
    }

    /** hasPermissions: the operator level the server gave this player (its server player's). */
    public boolean m_20310_(int level) {
        return serverPlayer.m_20310_(level);
    }

    /** Takes the server player's position and facing (the client does this each tick and frame). */
    public void syncFromServer() {
        m_6034_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_());
        m_146922_(serverPlayer.m_146908_());
        m_146926_(serverPlayer.m_146909_());
    }
}
