// Stand-in for net.minecraft.client.gui.screens.Screen (Minecraft), not the real code.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * A screen: its children get the input (a click goes to the first child under the mouse, which
 * then takes the focus; keys and typed characters go to the focused child; Escape closes), its
 * renderables are drawn in order. {@link #m_6575_} sets the size and runs {@link #m_7856_} afresh.
 */
public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** init(minecraft, width, height): sets the size, drops the widgets and builds them again. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7522_(null);
        m_7856_();
    }

    /** init(): adds the widgets. */
    protected void m_7856_() {
    }

    /** resize: a new size, built again. */
    public void m_6574_(Minecraft minecraft, int width, int height) {
        m_6575_(minecraft, width, height);
    }

    /** rebuildWidgets. */
    protected void m_232761_() {
        m_169413_();
        m_7522_(null);
        m_7856_();
    }

    /** addRenderableWidget. */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** removeWidget. */
    protected void m_169411_(GuiEventListener widget) {
        if (widget instanceof Renderable r) renderables.remove(r);
        children.remove(widget);
    }

    /** clearWidgets. */
    protected void m_169413_() {
        renderables.clear();
        children.clear();
    }

    /** children: the widgets that take input, in order (the host reads them too). */
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    public GuiEventListener m_7222_() {
        return focused;
    }

    /** setFocused: the old child loses the focus, the new one gets it. */
    public void m_7522_(GuiEventListener listener) {
        if (focused != null) focused.m_93692_(false);
        if (listener != null) listener.m_93692_(true);
        focused = listener;
    }

    /** setInitialFocus. */
    protected void m_264313_(GuiEventListener listener) {
        m_7522_(listener);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : List.copyOf(renderables)) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderBackground: a dark fill over the world. */
    public void m_280273_(GuiGraphics graphics) {
        // A single flat fill always in this stub; Minecraft draws a gradient over a world and a
        // textured backdrop when none is loaded.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : children) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : children) {
            if (child.m_5953_(mouseX, mouseY)) return child.m_6348_(mouseX, mouseY, button);
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : children) {
            if (child.m_5953_(mouseX, mouseY)) return child.m_6050_(mouseX, mouseY, delta);
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        // Tab and arrow keys never move the focus in this stub, unlike Minecraft, which moves it
        // between children.
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }

    /** shouldCloseOnEsc. */
    public boolean m_6913_() {
        return true;
    }

    /** onClose: back to the game. */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** removed: the screen was replaced. */
    public void m_7861_() {
    }

    /** isPauseScreen. */
    public boolean m_7043_() {
        return true;
    }

    /** hasShiftDown. */
    public static boolean m_96638_() {
        return Minecraft.m_91087_().isKeyHeld(340) || Minecraft.m_91087_().isKeyHeld(344);
    }

    /** hasControlDown. */
    public static boolean m_96637_() {
        return Minecraft.m_91087_().isKeyHeld(341) || Minecraft.m_91087_().isKeyHeld(345);
    }
}
