// Stand-in for net.minecraft.network.chat.Component (Minecraft), not the real code.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

/**
 * A piece of chat text. Translatable texts are translated when made, through the language files
 * ({@code Language}); a key without a text shows as the key followed by the arguments.
 */
public interface Component {
    /** The plain text, siblings included. */
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(Language.m_128107_().m_6834_(key));
    }

    /** A translatable text; without a language file it reads as its key followed by the arguments. */
    static MutableComponent m_237110_(String key, Object... args) {
        // Translated once, when made; Minecraft translates on each read and shows a key with no
        // text without its arguments.
        if (Language.m_128107_().m_6722_(key)) {
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
            return new MutableComponent(String.format(Language.m_128107_().m_6834_(key), shown));
        }
        StringBuilder text = new StringBuilder(key);
        for (Object a : args) text.append(' ').append(a instanceof Component c ? c.getString() : String.valueOf(a));
        return new MutableComponent(text.toString());
    }
}
