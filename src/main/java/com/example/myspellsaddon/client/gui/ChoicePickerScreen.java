package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.BeamFx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Single-section picker - a lightweight chooser built on ThemedPickerScreen for
 * when there is only one list to pick from. Passes the picked name to the
 * given callback.
 */
public class ChoicePickerScreen extends ThemedPickerScreen<String> {

    private final java.util.List<Entry<String>> choices;
    private final Consumer<String> onPick;

    public ChoicePickerScreen(Screen parent, Component prompt,
                              java.util.List<Entry<String>> choices, Consumer<String> onPick) {
        super(parent, prompt);
        // The list is kept as passed, not copied, so later changes by the caller show up when
        // sections are built.
        this.choices = choices;
        this.onPick = onPick;
    }

    @Override protected List<Section<String>> buildSections() {
        // Only one section is ever shown, so every entry appears under the "Choices" heading.
        return List.of(new Section<>("Choices", choices));
    }

    @Override protected void onPicked(String chosen) { onPick.accept(chosen); }

    // Lists for BeamFx based pickers.
    public static List<Entry<String>> beamStyles() {
        List<Entry<String>> out = new ArrayList<>();
        // Each entry uses the style name as both its key and its label.
        for (String s : BeamFx.STYLES) out.add(new Entry<>(s, s, BeamFx.styleDescription(s)));
        return out;
    }
    public static List<Entry<String>> beamImpacts() {
        List<Entry<String>> out = new ArrayList<>();
        for (String s : BeamFx.IMPACTS) out.add(new Entry<>(s, s, BeamFx.impactDescription(s)));
        return out;
    }
    public static List<Entry<String>> beamPresets() {
        List<Entry<String>> out = new ArrayList<>();
        for (BeamFx.Preset p : BeamFx.PRESETS) out.add(new Entry<>(p.name(), p.name(), p.description()));
        return out;
    }

    /** Look up a preset by name; null if there is none. */
    public static BeamFx.Preset presetNamed(String name) {
        // Linear scan in PRESETS order, matched by exact, case-sensitive name; the first match
        // wins if two presets share a name, and a null name finds nothing.
        for (BeamFx.Preset p : BeamFx.PRESETS) if (p.name().equals(name)) return p;
        return null;
    }
}
