// Stand-in for net.minecraft.client.Minecraft (Minecraft), not the real code.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

/** The client: its level and its player, once a player has joined. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }
}
