package com.example.myspellsaddon.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** A text box in the mod's look: the plain box with a grey border that turns blue while focused. */
public class ThemedEditBox extends EditBox {
    public ThemedEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_87963_(g, mouseX, mouseY, partialTick);
        // Drawn after super so it lies over the box's own edge; the blue shows while m_93696_ is
        // true, otherwise the grey matching the themed borders.
        g.m_280637_(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(),
                this.m_93696_() ? 0xFF7FD4FF : 0xFF454B52);
    }
}
