// Stand-in for net.minecraft.client.gui.components.Tooltip (Minecraft), not the real code.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The text a widget shows while the mouse is over it. */
public class Tooltip {
    final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }
}
