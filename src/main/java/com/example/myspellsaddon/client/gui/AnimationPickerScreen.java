package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.SpellAnimationIds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Picks a cast animation: one of the spellbook mod's player animations, grouped by how they play,
 * or "stop", which cancels the animation playing at that point. The id goes to the callback.
 */
public class AnimationPickerScreen extends ThemedPickerScreen<String> {

    /**
     * Prepended to each path, so picked ids carry the spellbook mod's namespace.
     */
    private static final String NS = "irons_spellbooks:";
    /** Section titles, each followed by the animation paths listed under it. */
    private static final String[][] GROUPS = {
            {"Instant", "instant_projectile", "instant_self", "instant_slash", "touch_ground", "stomp",
                    "horizontal_slash_one_handed", "vertical_slash_one_handed", "self_cast_two_hands"},
            {"Charged", "charged_throw", "charge_arrow", "long_cast", "long_cast_finish", "spit_finish"},
            {"Held / Continuous", "continuous_thrust", "continuous_overhead", "charge_raised_hand", "charge_wavy",
                    "charge_spit", "cast_kneeling_pray", "cast_t_pose"}};

    private final Consumer<String> onPick;

    public AnimationPickerScreen(Screen parent, Consumer<String> onPick) {
        super(parent, Component.m_237113_("Pick Cast Animation"));
        this.onPick = onPick;
    }

    @Override
    protected List<Section<String>> buildSections() {
        List<Section<String>> sections = new ArrayList<>();
        for (String[] group : GROUPS) {
            List<Entry<String>> entries = new ArrayList<>();
            for (int i = 1; i < group.length; i++) {
                // Example: "stomp" becomes "irons_spellbooks:stomp".
                String id = NS + group[i];
                entries.add(new Entry<>(id, SpellAnimationIds.displayName(id), id));
            }
            sections.add(new Section<>(group[0], entries));
        }
        // "stop" has no namespace, so whatever receives the id has to check for it separately. It
        // is always listed last.
        sections.add(new Section<>("Control", List.of(new Entry<>("stop", "Stop Animation",
                "Cancels the animation that is playing at this point"))));
        return sections;
    }

    @Override
    protected void onPicked(String id) {
        onPick.accept(id);
    }
}
