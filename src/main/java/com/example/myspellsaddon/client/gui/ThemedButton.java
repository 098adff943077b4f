package com.example.myspellsaddon.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * The mod's flat button: a dark face coloured by its {@link Style}, a one pixel
 * border, the label centred (clipped when too wide), an optional tooltip and an
 * optional right-click action.
 */
public class ThemedButton extends Button {
    /** The colour sets: face, hovered face and border. */
    public enum Style {
        /**
         * Colours are ARGB; the FF alpha keeps every face and border opaque.
         */
        DEFAULT(0xFF2A2F36, 0xFF3A414A, 0xFF454B52),
        PRIMARY(0xFF24452B, 0xFF2E5A36, 0xFF3FA34D),
        ACCENT(0xFF1F3A52, 0xFF2A4E6E, 0xFF4C8CC4),
        DANGER(0xFF4A1E1E, 0xFF642828, 0xFFB04040);

        final int face;
        final int hover;
        final int border;

        Style(int face, int hover, int border) {
            this.face = face;
            this.hover = hover;
            this.border = border;
        }
    }

    private final Style style;
    private final Runnable rightClick;

    private ThemedButton(Builder b) {
        super(b.x, b.y, b.width, b.height, b.message, b.onPress, Button.f_252438_);
        this.style = b.style;
        this.rightClick = b.rightClick;
        // A null tooltip leaves the button without hover text.
        if (b.tooltip != null) {
            this.m_257544_(Tooltip.m_257550_(b.tooltip));
        }
    }

    /** Starts a themed button with its label and left-click action. */
    public static Builder themed(Component message, Button.OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** A right click on an active button runs its right-click action when it has one. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 1 is taken, and only with a right-click action, both f_93623_ and f_93624_
        // set and the pointer inside. Every other click goes to the normal handling, so the
        // left-click action is untouched.
        if (button == 1 && this.rightClick != null && this.f_93623_ && this.f_93624_ && this.m_5953_(mouseX, mouseY)) {
            this.rightClick.run();
            // True consumes the click so nothing else handles it.
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = this.m_252754_();
        int y = this.m_252907_();
        int w = this.m_5711_();
        int h = this.m_93694_();
        // With f_93623_ false the face and label use fixed greys whatever the style, and the
        // border never lights.
        boolean hot = this.f_93623_ && this.f_93622_;
        g.m_280509_(x, y, x + w, y + h, this.f_93623_ ? (hot ? this.style.hover : this.style.face) : 0xFF1C2026);
        g.m_280637_(x, y, w, h, hot ? 0xFFFFFFFF : this.style.border);
        Font font = Minecraft.m_91087_().f_91062_;
        int color = this.f_93623_ ? 0xFFFFFFFF : 0xFF8A8F96;
        // Centres an 8 px line of text, e.g. 3 px down in a 14 px button.
        int textY = y + (h - 8) / 2;
        // Keeps 2 px of padding on each side, so the label must fit in w - 4.
        if (font.m_92895_(this.m_6035_().getString()) <= w - 4) {
            g.m_280653_(font, this.m_6035_(), x + w / 2, textY, color);
        } else {
            // Too wide: drawn from the left edge and clipped to the face.
            g.m_280588_(x + 2, y, x + w - 2, y + h);
            g.m_280430_(font, this.m_6035_(), x + 2, textY, color);
            g.m_280618_();
        }
    }

    /** Collects a themed button's settings; each setter returns the same builder. */
    public static class Builder {
        private final Component message;
        private final Button.OnPress onPress;
        private Style style = Style.DEFAULT;
        private Component tooltip;
        private Runnable rightClick;
        private int x;
        private int y;
        /**
         * A button built without bounds sits at 0,0 at 150 by 20.
         */
        private int width = 150;
        private int height = 20;

        private Builder(Component message, Button.OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Sets the colour set. */
        public Builder style(Style style) {
            this.style = style;
            return this;
        }

        /** Sets the hover text. */
        public Builder tooltip(Component tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        /** Sets the position and size. */
        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** Sets what a right click runs. */
        public Builder onRightClick(Runnable action) {
            this.rightClick = action;
            return this;
        }

        /** Makes the button. */
        public ThemedButton build() {
            return new ThemedButton(this);
        }
    }
}
