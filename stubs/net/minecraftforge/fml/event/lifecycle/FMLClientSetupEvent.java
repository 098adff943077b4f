// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent (Forge), not the real code.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the MOD bus after common setup when a client runs. */
public class FMLClientSetupEvent extends Event {
    public void enqueueWork(Runnable work) {
        // Runs the work at once; Forge queues it for the main thread.
        work.run();
    }
}
