package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.ModelCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Picks how an item draw looks: the plain item icon (""), a model from {@link ModelCatalog}, or
 * any entity type's model ({@code entity:<id>}). The mode string goes to the callback.
 */
public class ModelPickerScreen extends ThemedPickerScreen<String> {

    /**
     * Receives "" for the item icon, a catalogue model's id, or an entity mode from
     * ModelCatalog.entityMode.
     */
    private final Consumer<String> onPick;

    public ModelPickerScreen(Screen parent, Consumer<String> onPick) {
        super(parent, Component.m_237113_("Pick Model"));
        this.onPick = onPick;
    }

    @Override
    protected List<Section<String>> buildSections() {
        List<Entry<String>> models = new ArrayList<>();
        for (ModelCatalog.ModelEntry model : ModelCatalog.all()) {
            // The catalogue id is the mode string handed to the callback.
            models.add(new Entry<>(model.id(), model.displayName(), model.description()));
        }
        List<Entry<String>> entities = new ArrayList<>();
        // A TreeSet sorts the ids by namespace, then path.
        for (ResourceLocation id : new TreeSet<>(ForgeRegistries.ENTITY_TYPES.getKeys())) {
            // Ids in the "minecraft" namespace show only their path, e.g. "zombie"; others keep
            // "namespace:path" so ids from different mods stay apart.
            String label = id.m_135827_().equals("minecraft") ? id.m_135815_() : id.toString();
            entities.add(new Entry<>(ModelCatalog.entityMode(id), label, "Draws the " + id + " model"));
        }
        // The empty mode comes first, under Default, as the plain item icon.
        return List.of(
                new Section<>("Default", List.of(new Entry<>("", "Item Icon", "Draws the picked item itself"))),
                new Section<>("Models", models),
                new Section<>("Entity Models", entities));
    }

    @Override
    protected void onPicked(String mode) {
        onPick.accept(mode);
    }
}
