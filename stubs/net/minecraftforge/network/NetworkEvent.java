// Stand-in for net.minecraftforge.network.NetworkEvent (Forge), not the real code.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

/** Network events; only the per-message {@link Context} is used. */
public class NetworkEvent {
    /** What a message handler gets: the direction, the sending player (client-to-server only) and a work queue. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** The player who sent a client-to-server message; null for server-to-client messages. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work at once: the receiving side's main thread is the caller's thread here. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }
    }
}
