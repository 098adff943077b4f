// Stand-in for net.minecraft.network.chat.TextColor (Minecraft), not the real code.
package net.minecraft.network.chat;

/** An RGB text colour. */
public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value;
    }

    public static TextColor m_131266_(int rgb) {
        return new TextColor(rgb & 0xFFFFFF);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor t && t.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
