// Stand-in for net.minecraft.client.multiplayer.ClientLevel (Minecraft), not the real code.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/** The client's copy of the world. */
public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }
}
