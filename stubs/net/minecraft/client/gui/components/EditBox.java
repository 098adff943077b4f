// Stand-in for net.minecraft.client.gui.components.EditBox (Minecraft), not the real code.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field: its value, a cursor and a selection, a maximum length (32 by default), a
 * filter every new value must pass, and a responder told of each change. Typed characters and
 * editing keys (backspace, delete, arrows, home, end, Ctrl+A/C/V/X) work while it has the focus.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int highlight;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = highlight = value.length();
        changed(text);
    }

    public String m_94155_() {
        return value;
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            changed(value);
        }
        cursor = Math.min(cursor, value.length());
        highlight = Math.min(highlight, value.length());
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** insertText: puts the text at the cursor in place of the selection, cut to the room left. */
    public void m_94164_(String text) {
        int from = Math.min(cursor, highlight), to = Math.max(cursor, highlight);
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) clean.append(c);
        int room = maxLength - value.length() + (to - from);
        String add = clean.length() > room ? clean.substring(0, Math.max(0, room)) : clean.toString();
        String next = value.substring(0, from) + add + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursor = highlight = from + add.length();
        changed(value);
    }

    private static boolean allowed(char c) {
        return c >= ' ' && c != 127 && c != '\u00a7';
    }

    private void changed(String text) {
        if (responder != null) responder.accept(text);
    }

    private void deleteTo(int pos) {
        if (cursor != highlight) {
            m_94164_("");
            return;
        }
        int from = Math.max(0, Math.min(pos, cursor)), to = Math.min(value.length(), Math.max(pos, cursor));
        if (from == to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursor = highlight = from;
        changed(value);
    }

    private void moveTo(int pos) {
        cursor = Math.max(0, Math.min(value.length(), pos));
        if (!Screen.m_96638_()) highlight = cursor;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!f_93624_ || !m_93696_() || !allowed(c)) return false;
        m_94164_(String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93624_ || !m_93696_()) return false;
        boolean ctrl = Screen.m_96637_();
        String selected = value.substring(Math.min(cursor, highlight), Math.max(cursor, highlight));
        switch (keyCode) {
            // Backspace and Delete remove one character even with Ctrl held, and the arrows ignore
            // Ctrl too; in Minecraft, Ctrl makes these act on whole words.
            case 259 -> deleteTo(cursor - 1);
            case 261 -> deleteTo(cursor + 1);
            case 262 -> moveTo(cursor + 1);
            case 263 -> moveTo(cursor - 1);
            case 268 -> moveTo(0);
            case 269 -> moveTo(value.length());
            case 65 -> {
                if (!ctrl) return false;
                cursor = value.length();
                highlight = 0;
            }
            case 67 -> {
                if (!ctrl) return false;
                Minecraft.m_91087_().f_91068_.m_90911_(selected);
            }
            case 86 -> {
                if (!ctrl) return false;
                m_94164_(Minecraft.m_91087_().f_91068_.m_90876_());
            }
            case 88 -> {
                if (!ctrl) return false;
                Minecraft.m_91087_().f_91068_.m_90911_(selected);
                m_94164_("");
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click puts the cursor under the mouse. */
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        // The cursor is measured from the value's first character because this stub never scrolls
        // the text; Minecraft adds its scroll offset.
        cursor = highlight = font.m_92834_(value, (int) mouseX - (m_252754_() + 4)).length();
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF000000);
        int tx = m_252754_() + 4, ty = m_252907_() + (f_93619_ - 8) / 2;
        if (value.isEmpty() && hint != null && !m_93696_()) {
            graphics.m_280430_(font, hint, tx, ty, 0xE0E0E0);
        } else {
            // Only the leading text that fits is drawn, with no caret or selection. Minecraft's
            // box scrolls to keep the cursor in view and draws both.
            graphics.m_280488_(font, font.m_92834_(value, f_93618_ - 8), tx, ty, 0xE0E0E0);
        }
    }
}
