// Stand-in for net.minecraftforge.event.server.ServerStartingEvent (Forge), not the real code.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the FORGE bus when a server starts. */
public class ServerStartingEvent extends Event {
}
