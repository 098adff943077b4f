// Stand-in for net.minecraft.network.chat.Style (Minecraft), not the real code.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** The look of a text; only its colour is kept here. Immutable. */
public final class Style {
    public static final Style f_131099_ = new Style(null);

    private final TextColor color;

    private Style(TextColor color) {
        this.color = color;
    }

    public Style m_131148_(TextColor newColor) {
        return new Style(newColor);
    }

    /** withColor: the same style in this RGB colour. */
    public Style m_178520_(int rgb) {
        return m_131148_(TextColor.m_131266_(rgb));
    }

    /** Applies a colour; formats (bold, italic …) are not kept. */
    public Style m_131157_(ChatFormatting format) {
        Integer rgb = format.m_126665_();
        return rgb == null ? this : m_131148_(TextColor.m_131266_(rgb));
    }
}
