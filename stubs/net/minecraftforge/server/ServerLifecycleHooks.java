// Stand-in for net.minecraftforge.server.ServerLifecycleHooks (Forge), not the real code.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

/** Gives the server that runs now. */
public class ServerLifecycleHooks {
    /** The running server, or null. */
    public static MinecraftServer getCurrentServer() {
        return MinecraftServer.current();
    }
}
