// Stand-in for net.minecraft.network.chat.MutableComponent (Minecraft), not the real code.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

/** A text with a style and appended siblings. */
public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        for (Component c : siblings) out.append(c.getString());
        return out.toString();
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_131157_(format);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * Gives the plain text here; in Minecraft, toString gives a debug form of the contents,
     * siblings and style, not the getString text.
     */
    @Override
    public String toString() {
        return getString();
    }
}
