/*
 * An RGB colour picker that holds a single packed colour, which every control reads and writes.
 * The hex box, the palette buttons and clicks on the three channel bars all change it. setColor
 * also rewrites the hex box so its text matches the colour, and rendering draws the swatch and bar
 * fills from it each frame. The colour reaches the callback only when Done is pressed, so Cancel
 * or Esc leave the caller's colour as it was.
 */
package com.example.myspellsaddon.client.gui;

import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

/**
 * An RGB colour picker: a preview swatch, a hex box, click-to-set red, green and
 * blue bars and a palette of named colours. Done hands the colour (0xRRGGBB, no
 * alpha) to the callback and goes back to the parent; Cancel and Esc just go back.
 */
public class ColorPickerScreen extends Screen {
    /**
     * Each name labels the palette colour at the same index, so both arrays must keep the same
     * length and order.
     */
    private static final String[] NAMES = {"White", "Light Gray", "Gray", "Black", "Red", "Dark Red", "Orange", "Gold",
            "Yellow", "Lime", "Green", "Aqua", "Cyan", "Blue", "Purple", "Pink"};
    private static final int[] PALETTE = {0xFFFFFF, 0xAAAAAA, 0x555555, 0x000000, 0xFF5555, 0xAA0000, 0xFFAA00, 0xFFD700,
            0xFFFF55, 0x55FF55, 0x00AA00, 0x55FFFF, 0x00AAAA, 0x5555FF, 0xAA00AA, 0xFF55FF};
    private static final int PANEL_W = 260;
    private static final int PANEL_H = 196;
    private static final int BAR_X = 100;
    private static final int BAR_W = 128;

    private final Screen parent;
    private final IntConsumer onPicked;
    /**
     * The picked colour as 0xRRGGBB; every write masks or parses it into 24 bits, so alpha is
     * never kept.
     */
    private int rgb;
    private EditBox hexBox;

    public ColorPickerScreen(Screen parent, Component title, int initialRgb, IntConsumer onPicked) {
        super(title);
        this.parent = parent;
        this.onPicked = onPicked;
        // Masking drops any alpha the caller passes, e.g. 0x80FF0000 becomes 0xFF0000.
        this.rgb = initialRgb & 0xFFFFFF;
    }

    private int left() {
        return (this.f_96543_ - PANEL_W) / 2;
    }

    private int top() {
        return (this.f_96544_ - PANEL_H) / 2;
    }

    @Override
    protected void m_7856_() {
        int x = left();
        int y = top();
        this.hexBox = new ThemedEditBox(this.f_96547_, x + 78, y + 22, 70, 14, Component.m_237113_("Hex colour"));
        // Seven characters fit six hex digits plus an optional leading '#'.
        this.hexBox.m_94199_(7);
        this.hexBox.m_94153_(s -> s.matches("#?[0-9a-fA-F]*"));
        this.hexBox.m_94144_(String.format(Locale.ROOT, "%06X", this.rgb));
        // Only a full six-digit value changes the colour, so a half-typed value such as "FF0"
        // leaves the last colour in place.
        this.hexBox.m_94151_(s -> {
            String hex = s.startsWith("#") ? s.substring(1) : s;
            if (hex.length() == 6) {
                this.rgb = Integer.parseInt(hex, 16);
            }
        });
        this.m_142416_(this.hexBox);
        this.m_264313_(this.hexBox);
        // With a 260-wide panel each of the four columns is (260 - 32) / 4 = 57 pixels; index 6
        // lands in column 2, row 1.
        int colW = (PANEL_W - 20 - 12) / 4;
        for (int i = 0; i < PALETTE.length; i++) {
            int color = PALETTE[i];
            this.m_142416_(ThemedButton.themed(Component.m_237113_("\u25a0 ").m_130938_(s -> s.m_131148_(TextColor.m_131266_(color)))
                            .m_7220_(Component.m_237113_(NAMES[i])), b -> setColor(color))
                    .bounds(x + 10 + (i % 4) * (colW + 4), y + 80 + (i / 4) * 16, colW, 14).build());
        }
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Done"), b -> {
                    this.onPicked.accept(this.rgb);
                    this.f_96541_.m_91152_(this.parent);
                })
                .style(ThemedButton.Style.PRIMARY).bounds(x + PANEL_W / 2 - 84, y + PANEL_H - 24, 80, 16).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Cancel"), b -> this.m_7379_())
                .style(ThemedButton.Style.DANGER).bounds(x + PANEL_W / 2 + 4, y + PANEL_H - 24, 80, 16).build());
    }

    private void setColor(int color) {
        // Writing the hex text back keeps the box in step with palette and bar picks.
        this.rgb = color & 0xFFFFFF;
        this.hexBox.m_94144_(String.format(Locale.ROOT, "%06X", this.rgb));
    }

    /** A click on a bar sets that channel from how far along the bar it lands. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int bx = left() + BAR_X;
        for (int c = 0; c < 3; c++) {
            int by = top() + 42 + c * 11;
            if (button == 0 && mouseX >= bx && mouseX < bx + BAR_W && mouseY >= by && mouseY < by + 8) {
                // The bar's last pixel maps to 255, so a click 64 pixels in gives round(64 * 255 /
                // 127) = 129; the min guards the top end.
                int value = (int) Math.round((mouseX - bx) * 255 / (BAR_W - 1));
                // Red is at bit 16, green at 8 and blue at 0; the mask clears only that channel
                // before the new value is put in.
                int shift = 16 - c * 8;
                setColor((this.rgb & ~(0xFF << shift)) | (Math.min(255, value) << shift));
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        int x = left();
        int y = top();
        ThemedPickerScreen.drawPanel(g, x, y, PANEL_W, PANEL_H);
        g.m_280653_(this.f_96547_, this.f_96539_, x + PANEL_W / 2, y + 6, 0xFFFFFFFF);
        // Alpha is forced to opaque so the swatch shows the colour even though rgb carries none.
        g.m_280509_(x + 10, y + 22, x + 58, y + 70, 0xFF000000 | this.rgb);
        g.m_280637_(x + 10, y + 22, 48, 48, 0xFF454B52);
        g.m_280488_(this.f_96547_, "#", x + 68, y + 25, 0xFF9AA4AF);
        String[] names = {"R", "G", "B"};
        int[] tints = {0xFFE04040, 0xFF40C040, 0xFF4070E0};
        for (int c = 0; c < 3; c++) {
            int by = y + 42 + c * 11;
            int value = (this.rgb >> (16 - c * 8)) & 0xFF;
            g.m_280488_(this.f_96547_, names[c] + " " + value, x + 64, by, 0xFFE0E0E0);
            g.m_280509_(x + BAR_X, by, x + BAR_X + BAR_W, by + 8, 0xFF1C2026);
            // The filled part is proportional to the channel, e.g. 255 fills all 128 pixels and
            // 128 fills 64.
            g.m_280509_(x + BAR_X, by, x + BAR_X + value * BAR_W / 255, by + 8, tints[c]);
            g.m_280637_(x + BAR_X, by, BAR_W, 8, 0xFF454B52);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        // The game keeps running while the picker is open.
        return false;
    }
}
