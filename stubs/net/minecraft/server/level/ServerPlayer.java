// Stand-in for net.minecraft.server.level.ServerPlayer (Minecraft), not the real code.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

/** A player as the server sees it, with a permission level and a game mode the host sets. */
public class ServerPlayer extends Player {
    private int permissionLevel;
    private boolean creative;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** Host entry point: the player's operator level (0 = none, 2 = may use cheats). */
    public void setPermissionLevel(int level) {
        permissionLevel = level;
    }

    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /** Host entry point: puts the player in creative mode, or back in survival (the default). */
    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    @Override
    public boolean m_7500_() {
        return creative;
    }
}
