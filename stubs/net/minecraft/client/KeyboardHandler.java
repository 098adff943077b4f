// Stand-in for net.minecraft.client.KeyboardHandler (Minecraft), not the real code.
package net.minecraft.client;

/** The keyboard side of the client; here only the clipboard, kept in memory. */
public class KeyboardHandler {
    private String clipboard = "";

    /** getClipboard. */
    public String m_90876_() {
        return clipboard;
    }

    /** setClipboard. */
    public void m_90911_(String text) {
        clipboard = text == null ? "" : text;
    }
}
