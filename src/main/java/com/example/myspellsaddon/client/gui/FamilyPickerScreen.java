package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lists the variants of one family that the Add Effect grid folded into a single tile. The picked
 * template goes to the callback, which also decides the next screen.
 */
public class FamilyPickerScreen extends ThemedPickerScreen<SpellMakerTemplate> {

    private final String family;
    private final List<SpellMakerTemplate> members;
    private final Consumer<SpellMakerTemplate> onPick;

    public FamilyPickerScreen(Screen parent, String family, List<SpellMakerTemplate> members,
                              Consumer<SpellMakerTemplate> onPick) {
        super(parent, Component.m_237113_(family + " - choose a variant"));
        this.family = family;
        this.members = members;
        this.onPick = onPick;
    }

    @Override
    protected List<Section<SpellMakerTemplate>> buildSections() {
        List<Entry<SpellMakerTemplate>> entries = new ArrayList<>();
        for (SpellMakerTemplate t : members) {
            entries.add(new Entry<>(t, t.displayName(), t.description()));
        }
        // Sorted by label, so the order doesn't depend on the order the members were passed in.
        entries.sort(Comparator.comparing(Entry::label));
        // A single section titled after the family.
        return List.of(new Section<>(family + " variants", entries));
    }

    @Override
    protected void onPicked(SpellMakerTemplate template) {
        onPick.accept(template);
    }

    /** Left empty: the callback (the Add Effect picker's pick) already moves on to its parent. */
    @Override
    protected void afterPick() {
    }
}
