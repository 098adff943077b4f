// Stand-in for net.minecraft.client.KeyMapping (Minecraft), not the real code.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

/**
 * A named key binding. Every mapping made is known to the client, as in the game: a press of its
 * key while no screen is open counts one click, which {@link #m_90859_} takes back.
 */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final int key;
    private int clicks;

    /** A mapping on a keyboard key (a GLFW key code). */
    public KeyMapping(String name, int keyCode, String category) {
        this.key = keyCode;
        synchronized (ALL) {
            // All same-named mappings stay; the game keeps one per name.
            ALL.add(this);
        }
    }

    /** Stand-in helper for the client's key handling: a press of a key clicks its mappings. */
    static void click(int glfwKey) {
        synchronized (ALL) {
            for (KeyMapping m : ALL) {
                if (m.key == glfwKey) m.clicks++;
            }
        }
    }

    /** consumeClick: whether a click was waiting (one is taken). */
    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }
}
