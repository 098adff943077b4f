// Stand-in for net.minecraft.network.chat.Component (Minecraft), not the real code.
package net.minecraft.network.chat;

/** A piece of chat text. Translatable texts show their key (no language files are loaded). */
public interface Component {
    /** The plain text, siblings included. */
    String getString();

    Style m_7383_();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key);
    }

    /** A translatable text; without a language file it reads as its key followed by the arguments. */
    static MutableComponent m_237110_(String key, Object... args) {
        StringBuilder text = new StringBuilder(key);
        for (Object a : args) text.append(' ').append(a instanceof Component c ? c.getString() : String.valueOf(a));
        return new MutableComponent(text.toString());
    }
}
