// Stand-in for net.minecraft.client.gui.components.MultilineTextField (Minecraft), not the real code.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * The text behind a {@link MultiLineEditBox}: value, cursor, selection and a character limit.
 * Editing keys: backspace, delete, arrows (up/down move by line), home, end, Enter, Ctrl+A/C/V/X.
 */
public class MultilineTextField {
    private String value = "";
    private int cursor;
    private int select;
    private int limit = Integer.MAX_VALUE;
    private boolean selecting;

    /** cursor: the caret's offset in the text. */
    public int m_239456_() {
        return cursor;
    }

    /** seekCursor: moves the caret, counted from the start, from where it is, or from the end. */
    public void m_239797_(Whence whence, int offset) {
        int base = whence == Whence.ABSOLUTE ? 0 : whence == Whence.RELATIVE ? cursor : value.length();
        cursor = Math.max(0, Math.min(value.length(), base + offset));
        if (!selecting) select = cursor;
    }

    /** insertText: puts the text at the caret in place of the selection, cut to the room left. */
    public void m_240015_(String text) {
        int from = Math.min(cursor, select), to = Math.max(cursor, select);
        int room = limit - value.length() + (to - from);
        String add = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        // Minecraft strips control characters other than line breaks, and section signs, before
        // inserting. This stub inserts the text as given, so pasted text is not cleaned.
        value = value.substring(0, from) + add + value.substring(to);
        cursor = select = from + add.length();
    }

    String value() {
        return value;
    }

    void setValue(String text) {
        value = text.length() > limit ? text.substring(0, limit) : text;
        cursor = select = value.length();
    }

    void setLimit(int limit) {
        this.limit = limit;
        if (value.length() > limit) setValue(value);
    }

    private String selected() {
        return value.substring(Math.min(cursor, select), Math.max(cursor, select));
    }

    private int lineStart(int pos) {
        return value.lastIndexOf('\n', pos - 1) + 1;
    }

    private void moveLine(int dir) {
        // Lines here are split only at newline characters, while Minecraft moves between lines
        // wrapped to the box width.
        int start = lineStart(cursor), col = cursor - start;
        int target;
        if (dir < 0) {
            if (start == 0) return;
            target = lineStart(start - 1);
        } else {
            int nl = value.indexOf('\n', cursor);
            if (nl < 0) return;
            target = nl + 1;
        }
        int end = value.indexOf('\n', target);
        m_239797_(Whence.ABSOLUTE, Math.min(target + col, end < 0 ? value.length() : end));
    }

    boolean keyPressed(int key) {
        selecting = Screen.m_96638_();
        try {
            return edit(key, Screen.m_96637_());
        } finally {
            selecting = false;
        }
    }

    private boolean edit(int key, boolean ctrl) {
        if (ctrl && key == 65) {
            cursor = value.length();
            select = 0;
        } else if (ctrl && (key == 67 || key == 88)) {
            Minecraft.m_91087_().f_91068_.m_90911_(selected());
            if (key == 88) m_240015_("");
        } else if (ctrl && key == 86) {
            m_240015_(Minecraft.m_91087_().f_91068_.m_90876_());
        } else if (key == 257 || key == 335) {
            m_240015_("\n");
        } else if (key == 259 || key == 261) {
            selecting = false;
            if (cursor == select) {
                select = Math.max(0, Math.min(value.length(), cursor + (key == 259 ? -1 : 1)));
            }
            m_240015_("");
        } else if (key == 262 || key == 263) {
            m_239797_(Whence.RELATIVE, key == 262 ? 1 : -1);
        } else if (key == 264 || key == 265) {
            moveLine(key == 264 ? 1 : -1);
        } else if (key == 268) {
            m_239797_(Whence.ABSOLUTE, lineStart(cursor));
        } else if (key == 269) {
            int nl = value.indexOf('\n', cursor);
            m_239797_(Whence.ABSOLUTE, nl < 0 ? value.length() : nl);
        } else {
            return false;
        }
        return true;
    }
}
