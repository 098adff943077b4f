package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.network.ModNetwork;
import com.example.myspellsaddon.network.SpellLibraryListPacket;
import com.example.myspellsaddon.network.SpellLibraryRequestPacket;
import com.example.myspellsaddon.network.SpellLibraryReviewPacket;
import com.example.myspellsaddon.spellmaker.SpellLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The server's Spell Library for one template: the approved spells, a click loads one into the
 * Spell Maker. Operators also see the pending spells; clicking one selects it for the header's
 * Approve and Reject buttons.
 */
public class SpellLibraryScreen extends ThemedPickerScreen<SpellLibrary.Entry> {
    private final String templateId;
    private final Consumer<SpellLibrary.Entry> onLoad;
    private List<SpellLibrary.Entry> entries = List.of();
    private SpellLibrary.Entry selected;
    private boolean requested;

    /** The browser of the server's approved spells for {@code templateId}; a pick goes to {@code onLoad}. */
    public SpellLibraryScreen(Screen parent, String templateId, Consumer<SpellLibrary.Entry> onLoad) {
        super(parent, Component.m_237113_("Spell Library"));
        this.templateId = templateId;
        this.onLoad = onLoad;
    }

    private boolean operator() {
        // False when there is no player; 2 is the level this screen treats as operator for the
        // Pending section and the review buttons.
        return this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_20310_(2);
    }

    @Override
    protected void m_7856_() {
        // The listener is a static field, so only the latest screen to run init gets lists;
        // m_7861_ clears it so it no longer points here.
        SpellLibraryListPacket.listener = list -> {
            this.entries = list;
            // A selection missing from the new list, by equals, is dropped so Approve and Reject
            // never act on it.
            if (this.selected != null && !list.contains(this.selected)) {
                this.selected = null;
            }
            this.m_232761_();
        };
        super.m_7856_();
        // Asked once; a review asks again. The answer rebuilds the screen.
        if (!this.requested) {
            this.requested = true;
            ModNetwork.CHANNEL.sendToServer(new SpellLibraryRequestPacket(this.templateId));
        }
    }

    @Override
    public void m_7861_() {
        SpellLibraryListPacket.listener = null;
    }

    @Override
    protected List<Section<SpellLibrary.Entry>> buildSections() {
        List<Entry<SpellLibrary.Entry>> approved = new ArrayList<>();
        List<Entry<SpellLibrary.Entry>> pending = new ArrayList<>();
        for (SpellLibrary.Entry e : this.entries) {
            if (e.approved()) {
                approved.add(new Entry<>(e, e.name(), "By " + e.submitter() + " - click to load"));
            } else {
                // "> " marks the selected pending entry.
                pending.add(new Entry<>(e, (e.equals(this.selected) ? "> " : "") + e.name(),
                        "By " + e.submitter() + " - click to select, then Approve or Reject"));
            }
        }
        List<Section<SpellLibrary.Entry>> sections = new ArrayList<>();
        sections.add(new Section<>("Approved", approved));
        // Pending entries are still sorted for non-operators but get no section.
        if (operator()) {
            sections.add(new Section<>("Pending", pending));
        }
        return sections;
    }

    /** The header's Approve and Reject, for an operator with a pending spell selected. */
    @Override
    protected int addHeaderButtons(int right, int y, int height) {
        if (this.selected == null || !operator()) {
            return 0;
        }
        // Reject takes the 50 px at the right edge and Approve the 50 px 4 px left of it; 104 + 4
        // px gap gives the 108 returned.
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Reject"), b -> review(false))
                .style(ThemedButton.Style.DANGER)
                .tooltip(Component.m_237113_("Remove \"" + this.selected.name() + "\" from the library"))
                .bounds(right - 50, y, 50, height).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Approve"), b -> review(true))
                .style(ThemedButton.Style.PRIMARY)
                .tooltip(Component.m_237113_("Let every player see and load \"" + this.selected.name() + "\""))
                .bounds(right - 104, y, 50, height).build());
        return 108;
    }

    private void review(boolean approve) {
        ModNetwork.CHANNEL.sendToServer(new SpellLibraryReviewPacket(this.selected.id(), approve));
        // Cleared before asking again, so the header buttons go away until another pending spell
        // is picked.
        this.selected = null;
        ModNetwork.CHANNEL.sendToServer(new SpellLibraryRequestPacket(this.templateId));
    }

    @Override
    protected void onPicked(SpellLibrary.Entry entry) {
        // An approved entry is loaded; a pending one is only selected, and afterPick keeps this
        // screen open for it.
        if (entry.approved()) {
            this.selected = null;
            this.onLoad.accept(entry);
        } else {
            this.selected = entry;
        }
    }

    /** A loaded spell goes back to the Spell Maker; a selected pending one stays here. */
    @Override
    protected void afterPick() {
        if (this.selected == null) {
            super.afterPick();
        } else {
            // Runs only after a pending pick, to show the "> " marker and the review buttons.
            this.m_232761_();
        }
    }
}
