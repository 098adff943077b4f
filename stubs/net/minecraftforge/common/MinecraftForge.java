// Stand-in for net.minecraftforge.common.MinecraftForge (Forge), not the real code.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** Holds the game-wide (FORGE) event bus. */
public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus();
}
