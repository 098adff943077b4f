package com.example.myspellsaddon.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Picks the item an ITEM param draws: every registered item except air, blocks and plain items in
 * separate sections, each sorted by name. The item's id goes to the callback.
 */
public class ItemVisualPickerScreen extends ThemedPickerScreen<ResourceLocation> {

    private final Consumer<ResourceLocation> onPick;

    public ItemVisualPickerScreen(Screen parent, Component title, Consumer<ResourceLocation> onPick) {
        super(parent, title);
        this.onPick = onPick;
    }

    @Override
    protected List<Section<ResourceLocation>> buildSections() {
        List<Entry<ResourceLocation>> blocks = new ArrayList<>();
        List<Entry<ResourceLocation>> items = new ArrayList<>();
        for (Map.Entry<ResourceKey<Item>, Item> e : ForgeRegistries.ITEMS.getEntries()) {
            // The id comes from the registry, so the label and the value passed on are the item's
            // registered id.
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(e.getValue());
            // This skips every id whose path is "air", whatever its namespace.
            if (id.m_135815_().equals("air")) continue;
            // Vanilla ids show their path only; other mods' ids show in full.
            String label = id.m_135827_().equals("minecraft") ? id.m_135815_() : id.toString();
            (e.getValue() instanceof BlockItem ? blocks : items).add(new Entry<>(id, label, id.toString()));
        }
        // Sorting is by label. Vanilla labels are bare paths, so they sort among the full
        // "namespace:path" labels of other mods.
        blocks.sort(Comparator.comparing(Entry::label));
        items.sort(Comparator.comparing(Entry::label));
        return List.of(new Section<>("Blocks", blocks), new Section<>("Items", items));
    }

    @Override
    protected void onPicked(ResourceLocation id) {
        onPick.accept(id);
    }
}
