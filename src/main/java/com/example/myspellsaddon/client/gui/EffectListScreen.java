/*
 * A one-section, searchable list of the spell's effect instances, in the order they were passed
 * in. Each entry shows its label and its position, and the effect shown now is marked. Picking one
 * hands its id to the callback.
 */
package com.example.myspellsaddon.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The Spell Maker's "All Effects" list: every effect of the spell in order,
 * searchable; clicking one selects its tab and goes back to the Spell Maker.
 */
public class EffectListScreen extends ThemedPickerScreen<String> {
    private final List<String> instanceIds;
    private final Map<String, String> labels;
    private final String selectedId;
    private final Consumer<String> onSelect;

    public EffectListScreen(Screen parent, List<String> instanceIds, Map<String, String> idToLabel,
                            String selectedId, Consumer<String> onSelect) {
        // The count in the title is taken once here, from the list as it is when the screen opens.
        super(parent, Component.m_237113_("All Effects (" + instanceIds.size() + ")"));
        this.instanceIds = instanceIds;
        this.labels = idToLabel;
        this.selectedId = selectedId;
        this.onSelect = onSelect;
    }

    @Override
    protected List<Section<String>> buildSections() {
        List<Entry<String>> entries = new ArrayList<>();
        for (int i = 0; i < this.instanceIds.size(); i++) {
            String id = this.instanceIds.get(i);
            boolean current = id.equals(this.selectedId);
            // The current effect gets a leading arrow, and an id missing from the label map falls
            // back to the raw id.
            entries.add(new Entry<>(id, (current ? "\u25b6 " : "") + this.labels.getOrDefault(id, id),
                    "Effect " + (i + 1) + " of " + this.instanceIds.size() + (current ? " (shown now)" : "")));
        }
        return List.of(new Section<>("Effects", entries));
    }

    @Override
    protected void onPicked(String id) {
        this.onSelect.accept(id);
    }
}
