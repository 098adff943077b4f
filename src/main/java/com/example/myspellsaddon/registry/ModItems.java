package com.example.myspellsaddon.registry;

import com.example.myspellsaddon.item.ClassCoreItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's items under "myspellsaddon"; ITEMS must be registered on the mod event bus. */
public class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "myspellsaddon");

    /**
     * Renaming "class_core" changes the item's id under "myspellsaddon".
     */
    public static final RegistryObject<ClassCoreItem> CLASS_CORE = ITEMS.register("class_core", ClassCoreItem::new);
}
