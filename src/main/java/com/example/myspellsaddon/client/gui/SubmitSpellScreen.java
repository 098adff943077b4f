/*
 * Shows a centred confirm panel with the spell's name. Submit sends the trimmed name, template id
 * and params to the server in one packet, then returns to the parent; Cancel and closing only
 * return. Init and render each work out the panel's corner from the current screen size, so the
 * buttons line up with the drawn panel after a resize.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.network.ModNetwork;
import com.example.myspellsaddon.network.SubmitSpellPacket;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A small confirm screen: shows the spell's name; Submit sends the spell to the server's Spell
 * Library for an admin to approve, Cancel does not. Both go back to the parent.
 */
public class SubmitSpellScreen extends Screen {
    private static final int PANEL_W = 280;
    private static final int PANEL_H = 74;

    private final Screen parent;
    private final String name;
    private final String templateId;
    private final Map<String, String> params;

    /** The screen that sends this spell to the server's library for approval. */
    public SubmitSpellScreen(Screen parent, String name, String templateId, Map<String, String> params) {
        super(Component.m_237113_("Submit Spell"));
        this.parent = parent;
        // A null name becomes empty, and the trimmed name is what is shown and sent.
        this.name = name == null ? "" : name.trim();
        this.templateId = templateId;
        this.params = params;
    }

    @Override
    protected void m_7856_() {
        int x = (this.f_96543_ - PANEL_W) / 2;
        // Buttons sit 22 px above the panel's bottom: with a height of 240 the panel top is 83 and
        // the buttons are at 135. Being 16 tall, they end 6 px above the bottom edge at 157.
        int y = (this.f_96544_ - PANEL_H) / 2 + PANEL_H - 22;
        // Two buttons of 134 px each fill the 280 px panel with 4 px margins and a 4 px gap:
        // 4+134+4+134+4.
        int w = (PANEL_W - 12) / 2;
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Submit"), b -> {
                    ModNetwork.CHANNEL.sendToServer(new SubmitSpellPacket(this.name, this.templateId, this.params));
                    this.f_96541_.m_91152_(this.parent);
                })
                .style(ThemedButton.Style.PRIMARY)
                .tooltip(Component.m_237113_("Send this spell to the server's Spell Library for an admin to approve"))
                .bounds(x + 4, y, w, 16).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Cancel"), b -> this.m_7379_())
                .style(ThemedButton.Style.DANGER)
                .bounds(x + PANEL_W - 4 - w, y, w, 16).build());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawing order matters: background, panel, then text, with the buttons drawn last so they
        // sit on top of the panel.
        this.m_280273_(g);
        int x = (this.f_96543_ - PANEL_W) / 2;
        int y = (this.f_96544_ - PANEL_H) / 2;
        ThemedPickerScreen.drawPanel(g, x, y, PANEL_W, PANEL_H);
        int mid = x + PANEL_W / 2;
        g.m_280653_(this.f_96547_, this.f_96539_, mid, y + 6, 0xFFFFFFFF);
        g.m_280137_(this.f_96547_, "\"" + this.name + "\"", mid, y + 22, 0xFFFFD27A);
        g.m_280137_(this.f_96547_, "Others see it once an admin approves it.", mid, y + 36, 0xFF9AA4AF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
