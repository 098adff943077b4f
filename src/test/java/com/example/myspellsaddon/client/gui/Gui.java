package com.example.myspellsaddon.client.gui;

import java.util.List;
import java.util.Optional;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

/** Drives the stand-in client as a player would: finds widgets by their label and clicks or types. */
public final class Gui {
    private Gui() {
    }

    public static Minecraft mc() {
        return Minecraft.m_91087_();
    }

    public static Screen screen() {
        return mc().f_91080_;
    }

    /** The visible, active widget whose label is exactly this text, if any. */
    public static Optional<AbstractWidget> widget(String label) {
        // The first match wins when labels repeat.
        return screen().m_6702_().stream().filter(w -> w instanceof AbstractWidget).map(w -> (AbstractWidget) w)
                .filter(w -> w.f_93624_ && w.m_6035_().getString().equals(label)).findFirst();
    }

    /** Left-clicks the widget with this label. */
    public static void click(String label) {
        // The error lists every label on the screen to show what was there.
        click(widget(label).orElseThrow(() -> new AssertionError("no widget \"" + label + "\" in " + labels())), 0);
    }

    public static void click(AbstractWidget w, int button) {
        // Clicks the widget's centre.
        mc().click(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, button);
    }

    /** The n-th edit box of the screen (0 = the first). */
    public static EditBox box(int n) {
        // Counts in the screen's child order. Throws when the screen has fewer than n + 1 boxes.
        return screen().m_6702_().stream().filter(w -> w instanceof EditBox).map(w -> (EditBox) w)
                .skip(n).findFirst().orElseThrow();
    }

    /** Clicks into a box, selects all and deletes it (Ctrl+A, Backspace), then types the text. */
    public static void typeInto(EditBox box, String text) {
        click(box, 0);
        // Control is held only for A. Backspace then deletes the selection, so the text replaces
        // the old content.
        mc().holdKey(GLFW.GLFW_KEY_LEFT_CONTROL, true);
        mc().pressKey(GLFW.GLFW_KEY_A);
        mc().holdKey(GLFW.GLFW_KEY_LEFT_CONTROL, false);
        mc().pressKey(GLFW.GLFW_KEY_BACKSPACE);
        mc().type(text);
    }

    public static List<String> labels() {
        // Unlike widget, this also lists widgets that are not visible.
        return screen().m_6702_().stream().filter(w -> w instanceof AbstractWidget)
                .map(w -> ((AbstractWidget) w).m_6035_().getString()).toList();
    }

    /** Every text the screen draws in one frame. */
    public static List<String> texts() {
        return mc().renderScreen().texts().stream().map(GuiGraphics.DrawnText::text).toList();
    }
}
