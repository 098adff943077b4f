// Stand-in for net.minecraft.client.gui.components.MultiLineEditBox (Minecraft), not the real code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A text area over a {@link MultilineTextField}: typed characters and editing keys go to the field
 * while it has the focus; it draws its lines, or its placeholder while empty and unfocused.
 */
public class MultiLineEditBox extends AbstractWidget {
    private final Font font;
    private final Component placeholder;
    private final MultilineTextField textField = new MultilineTextField();

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    /** setCharacterLimit. */
    public void m_239313_(int limit) {
        textField.setLimit(limit);
    }

    /** setValue: the caret goes to the end. */
    public void m_240159_(String text) {
        textField.setValue(text);
    }

    /** getValue. */
    public String m_239249_() {
        return textField.value();
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!f_93624_ || !m_93696_() || c < ' ' || c == 127 || c == '\u00a7') return false;
        textField.m_240015_(String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return f_93624_ && m_93696_() && textField.keyPressed(keyCode);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF000000);
        String text = m_239249_();
        if (text.isEmpty() && !m_93696_()) text = placeholder.getString();
        int x = m_252754_() + 4, y = m_252907_() + 4;
        // Lines are cut at the width and below the box in this stub; Minecraft wraps them and
        // scrolls.
        for (String line : text.split("\n", -1)) {
            if (y + 9 > m_252907_() + f_93619_) break;
            graphics.m_280488_(font, font.m_92834_(line, f_93618_ - 8), x, y, 0xE0E0E0);
            y += 9;
        }
    }
}
