// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent (Forge), not the real code.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the MOD bus once registries are filled. */
public class FMLCommonSetupEvent extends Event {
    public void enqueueWork(Runnable work) {
        // Runs the work at once; Forge queues it for the main thread.
        work.run();
    }
}
