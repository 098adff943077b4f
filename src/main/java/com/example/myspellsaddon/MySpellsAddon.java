/*
 * Sets the mod up when Forge constructs it. Five deferred registers (particles, entities, items,
 * spells, creative tabs) are attached to the mod event bus, and then the network is registered.
 */
package com.example.myspellsaddon;

import com.example.myspellsaddon.network.ModNetwork;
import com.example.myspellsaddon.registry.ModCreativeTabs;
import com.example.myspellsaddon.registry.ModEntities;
import com.example.myspellsaddon.registry.ModItems;
import com.example.myspellsaddon.registry.ModParticles;
import com.example.myspellsaddon.registry.ModSpells;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The mod's start: Forge constructs it and it registers the mod's deferred registers on the mod bus.
 */
@Mod(MySpellsAddon.MODID)
public class MySpellsAddon {
    /**
     * Other classes repeat this id as the literal myspellsaddon, so changing it means changing
     * them too.
     */
    public static final String MODID = "myspellsaddon";

    public MySpellsAddon() {
        // The registers must be attached during construction, before the bus fires its registry
        // events, or their entries are never registered.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModParticles.PARTICLE_TYPES.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModSpells.SPELLS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        ModNetwork.register();
    }
}
