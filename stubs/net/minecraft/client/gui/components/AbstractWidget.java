// Stand-in for net.minecraft.client.gui.components.AbstractWidget (Minecraft), not the real code.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * A box on a screen with a message: a left click inside it (while active and visible) runs
 * {@link #m_5716_}; while hovered its tooltip is drawn.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int f_93618_;
    protected int f_93619_;
    private int x;
    private int y;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;
    protected boolean f_93622_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** Draws the widget itself. */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        m_87963_(graphics, mouseX, mouseY, partialTick);
        if (f_93622_ && tooltip != null) {
            graphics.m_280245_(Minecraft.m_91087_().f_91062_,
                    Minecraft.m_91087_().f_91062_.m_92923_(tooltip.message, 170), mouseX, mouseY);
        }
    }

    /** Runs on a left click inside the box. */
    public void m_5716_(double mouseX, double mouseY) {
    }

    /** Whether this mouse button clicks it (the left one). */
    protected boolean m_7972_(int button) {
        return button == 0;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93623_ && f_93624_ && m_7972_(button) && m_5953_(mouseX, mouseY)) {
            // Minecraft plays the click sound before onClick here, but this stub runs the click
            // silently.
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Minecraft calls onRelease before answering true for the left button, but this stub only
        // reports whether the button is the left one.
        return m_7972_(button);
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    public Component m_6035_() {
        return message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public int m_252754_() {
        return x;
    }

    public int m_252907_() {
        return y;
    }

    public void m_252865_(int x) {
        this.x = x;
    }

    public void m_253211_(int y) {
        this.y = y;
    }

    public int m_5711_() {
        return f_93618_;
    }

    public int m_93694_() {
        return f_93619_;
    }
}
