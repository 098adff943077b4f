// Stand-in for net.minecraft.client.gui.Font (Minecraft), not the real code.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A fixed-width font: every character is 6 px wide, a line is 9 px high. */
public class Font {
    private static final int CHAR_WIDTH = 6;

    /** Width of a text in pixels. */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** The longest start of the text that fits in the width. */
    public String m_92834_(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width) / CHAR_WIDTH));
    }

    /** Wraps the text into lines no wider than the width, breaking at spaces and at line breaks. */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        int perLine = Math.max(1, width / CHAR_WIDTH);
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    out.add(FormattedCharSequence.of(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
                while (line.length() > perLine) {
                    out.add(FormattedCharSequence.of(line.substring(0, perLine)));
                    line.delete(0, perLine);
                }
            }
            out.add(FormattedCharSequence.of(line.toString()));
        }
        return out;
    }
}
