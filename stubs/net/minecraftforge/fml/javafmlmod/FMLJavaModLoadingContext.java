// Stand-in for net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext (Forge), not the real code.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** Gives a mod under construction its own MOD bus. */
public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    /**
     * All mods share this one bus here; Forge gives each mod its own.
     */
    private final IEventBus modBus = new EventBus();

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    public IEventBus getModEventBus() {
        return modBus;
    }
}
