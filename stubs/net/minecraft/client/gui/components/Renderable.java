// Stand-in for net.minecraft.client.gui.components.Renderable (Minecraft), not the real code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/** Something a screen draws each frame. */
public interface Renderable {
    /** Draws it. */
    void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
