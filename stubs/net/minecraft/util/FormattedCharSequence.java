// Stand-in for net.minecraft.util.FormattedCharSequence (Minecraft), not the real code.
package net.minecraft.util;

/** One laid-out line of text, as the font's wrapping hands it out; the stand-in keeps its plain text. */
public final class FormattedCharSequence {
    private final String text;

    private FormattedCharSequence(String text) {
        this.text = text;
    }

    /** Stand-in factory: a line holding this plain text. */
    public static FormattedCharSequence of(String text) {
        return new FormattedCharSequence(text);
    }

    /** The plain text of the line. */
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
