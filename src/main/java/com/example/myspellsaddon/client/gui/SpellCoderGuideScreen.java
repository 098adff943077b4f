/*
 * Shows a paged help overlay on top of the Spell Coder. It keeps a fixed list of pages, a current
 * page index, and Back/Next/Close buttons that are rebuilt whenever the index changes. Each frame
 * it first renders the coder screen passed to the constructor, then dims it and draws the current
 * page's box above it. Arrow keys and buttons both move the index and rebuild the widgets. Closing
 * hands the window back to that same coder instance, not a new one.
 */
package com.example.myspellsaddon.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

/**
 * Paged guide drawn over the Spell Coder, which stays visible underneath.
 * Closing it returns to the coder.
 */
public class SpellCoderGuideScreen extends Screen {

    /**
     * Page text is static. A line starting with "> " is drawn as a one-line code example, an empty
     * string becomes a short blank gap, and any other line is word-wrapped to the box width.
     * Adding a page needs no other change, since the page counter and the last-page check both
     * read PAGES.size().
     */
    private static final List<Page> PAGES = List.of(
            new Page("1. What the Spell Coder is", new String[]{
                    "The Spell Coder shows your whole spell as text. Each effect in the "
                    + "spell is one block.",
                    "Change the text, press Apply, and the Spell Maker rows update to match.",
                    "Nothing is saved until you press Apply, and Cancel throws the changes away.",
                    "",
                    "Fastest start: press Add Effect... on the right and pick an effect. "
                    + "Its block is added for you."}),
            new Page("2. Blocks", new String[]{
                    "A block starts with the effect's id in square brackets:",
                    "> [meteor]",
                    "Under it, only the settings you change, one per line as key = value:",
                    "> damage = 12",
                    "> radius = 4",
                    "Anything not written stays at its default, so blocks stay short.",
                    "To see every setting an effect has, click inside its block and open "
                    + "the Settings tab.",
                    "A # line is a note and is ignored."}),
            new Page("3. Copies and i", new String[]{
                    "Add xN after the id to make N copies of the block:",
                    "> [meteor x5]",
                    "In number settings, i is the copy's number: 0 for the first, 1, 2, 3, 4.",
                    "> delayTicks = 6*i        each meteor 6 ticks after the last",
                    "> dirYaw = -20 + 10*i     spread from -20 to +20 degrees",
                    "You can use + - * / and brackets. The Functions tab has ready-made ones."}),
            new Page("4. Aim and timing (any effect)", new String[]{
                    "Every effect also takes these one-line shorthands (Aim & Timing tab):",
                    "> delay = 10              wait before it starts (20 = 1 second)",
                    "> aim = 30, -20, 0        yaw (right +), pitch (up -), roll",
                    "> offset = 3, 0, 2        cast from 3 ahead, 0 right, 2 up",
                    "> repeat = 5, 4           cast it 5 times, 4 ticks apart",
                    "> repeatStep = 15, 0, 0, 0, 0   each repeat turns 15 (yaw, pitch, fwd, right, up)",
                    "Leave a spot blank to keep its default: aim = , -20. "
                    + "The long names (dirYaw...) still work."}),
            new Page("5. Quick buttons", new String[]{
                    "The panel on the right types code for you. Click where you want it in "
                    + "the text first.",
                    "Add Effect...: opens the effect picker; what you pick is added as a new block.",
                    "Settings: every setting of the block your cursor is in - click to add one.",
                    "Aim & Timing: adds a setting line under your cursor.",
                    "Functions: types math like 6*i right at your cursor.",
                    "Recipes: whole combos (fans, rings, sweeps) to start from.",
                    "Every tab has a search box. Scroll the panel with the mouse wheel."}),
            new Page("6. Name, save and craft", new String[]{
                    "Type the spell's name in the Spell Name box at the top. Icon / Morph "
                    + "next to it pick the",
                    "spell-bar icon and (optional) scroll look; right-click either to clear it.",
                    "Apply: puts the code and name into the Spell Maker and goes back to it.",
                    "Save: saves the spell to a file and keeps you here "
                    + "(Import .json loads it later).",
                    "Save to Creative Tab: adds it to the Custom Spells creative tab.",
                    "Craft Scroll: applies and crafts the scroll straight away. "
                    + "No need to go back first."}),
            new Page("7. Sharing and errors", new String[]{
                    "Copy All puts the code on your clipboard; Paste (replace) loads code "
                    + "someone shared.",
                    "If Apply finds a problem it stays open and shows the line in red at the bottom,",
                    "for example a missing ] or an id that doesn't exist.",
                    "Spell-wide settings (name, icon, animations) are kept when you Apply.",
                    "",
                    "Want brand-new behavior instead of combining effects? Use the Template Coder."}));

    /**
     * The coder this guide sits on. It is rendered underneath every frame, resized along with this
     * screen and restored on close, so whatever was typed in it is still there afterwards.
     */
    private final Screen coder;
    /**
     * Zero-based index into PAGES. The buttons and arrow keys keep it between 0 and PAGES.size() -
     * 1, and the button setup reads it to decide which buttons are enabled and how Next is
     * labelled.
     */
    private int page;

    public SpellCoderGuideScreen(Screen coder) {
        super(Component.m_237113_("Spell Coder Guide"));
        this.coder = coder;
    }

    /**
     * Box width is the screen width minus 40, capped at 460: a 1000-wide window gives 460, and a
     * 300-wide one gives 260.
     */
    private int boxW() {
        return Math.min(this.f_96543_ - 40, 460);
    }

    /**
     * Box height follows the same rule, capped at 220; a 200-high window gives 160.
     */
    private int boxH() {
        return Math.min(this.f_96544_ - 40, 220);
    }

    /**
     * Builds the three buttons for the current page. The Back and Next handlers change page and
     * then rebuild every widget, which runs this method again, so the enabled state and the
     * Next/Got it label are recomputed from the new index.
     */
    @Override
    protected void m_7856_() {
        int x = (this.f_96543_ - boxW()) / 2;
        int y = (this.f_96544_ - boxH()) / 2;
        // The button row sits 26 pixels above the box bottom. The page counter is drawn 21 above
        // the bottom, centred between Back and Next.
        int by = y + boxH() - 26;
        ThemedButton prev = ThemedButton.themed(Component.m_237113_("< Back"), b -> {
            this.page--;
            this.m_232761_();
        }).bounds(x + 10, by, 70, 18).build();
        // Back is still shown on the first page but is inactive there, so the button can never
        // take page below zero.
        prev.f_93623_ = this.page > 0;
        this.m_142416_(prev);
        // Evaluated once per rebuild. On the last page Next becomes Got it, which closes instead
        // of incrementing, so page stays in range.
        boolean last = this.page >= PAGES.size() - 1;
        this.m_142416_(ThemedButton.themed(Component.m_237113_(last ? "Got it" : "Next >"), b -> {
            if (last) this.m_7379_();
            else { this.page++; this.m_232761_(); }
        }).style(ThemedButton.Style.PRIMARY).bounds(x + boxW() - 80, by, 70, 18).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Close"), b -> this.m_7379_())
                .style(ThemedButton.Style.DANGER).bounds(x + boxW() - 60, y + 6, 50, 16).build());
    }

    @Override
    public void m_6574_(Minecraft minecraft, int width, int height) {
        // Keep the screen behind in step with the new window size.
        coder.m_6574_(minecraft, width, height);
        // The super call rebuilds this guide's buttons for the new box position. Because page is a
        // field, the current page is kept across the resize.
        super.m_6574_(minecraft, width, height);
    }

    /**
     * Every close path lands here: the Close button, Got it and the default close handling. Each
     * one switches straight back to the stored coder.
     */
    @Override
    public void m_7379_() {
        f_96541_.m_91152_(coder);
    }

    /**
     * Returning false means opening the guide does not pause the game.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Draws in layers: the coder first, then a translucent full-screen shade, the framed box, the
     * title, the page counter, the page text, and finally this screen's buttons.
     */
    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Draw the coder underneath with the mouse off-screen so none of its widgets show hover.
        coder.m_88315_(gfx, -1, -1, partialTick);
        // Raising z by 400 inside a pushed pose puts everything drawn from here in front of what
        // the coder drew. The matching pop at the end restores the pose.
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);
        gfx.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xAA000000);

        int x = (this.f_96543_ - boxW()) / 2;
        int y = (this.f_96544_ - boxH()) / 2;
        gfx.m_280509_(x, y, x + boxW(), y + boxH(), 0xF0101418);
        gfx.m_280637_(x, y, boxW(), boxH(), 0xFF3FA34D);

        Page p = PAGES.get(page);
        gfx.m_280488_(f_96547_, p.title(), x + 10, y + 10, 0xFFFFD27A);
        gfx.m_280137_(f_96547_, "Page " + (page + 1) + " / " + PAGES.size(),
                x + boxW() / 2, y + boxH() - 21, 0xFF9AA4AF);

        // The body starts 28 pixels below the box top, under the title. The text width is the box
        // width minus a 10-pixel margin on each side.
        int ty = y + 28;
        int innerW = boxW() - 20;
        for (String raw : p.lines()) {
            boolean code = raw.startsWith("> ");
            String line = code ? raw.substring(2) : raw;
            if (code) {
                // Lines starting with "> " are code examples, drawn on a dark strip.
                gfx.m_280509_(x + 12, ty - 2, x + boxW() - 12, ty + 9, 0xFF000000);
                // Code lines are cut rather than wrapped. With a 460-wide box, innerW is 440, so
                // the text is trimmed to 432 pixels, and each code line advances 12 pixels.
                gfx.m_280488_(f_96547_, f_96547_.m_92834_(line, innerW - 8), x + 16, ty, 0xFF7FD4FF);
                ty += 12;
            } else {
                // An empty line gives an empty list, so no rows are drawn and the check below adds
                // a 6-pixel gap. Other lines advance 10 pixels per wrapped row.
                List<FormattedCharSequence> wrapped =
                        line.isEmpty() ? new ArrayList<>() : f_96547_.m_92923_(Component.m_237113_(line), innerW);
                for (FormattedCharSequence l : wrapped) {
                    gfx.m_280648_(f_96547_, l, x + 10, ty, 0xFFE0E0E0);
                    ty += 10;
                }
                if (wrapped.isEmpty()) ty += 6;
            }
        }
        // The buttons are rendered inside the raised pose too, so they sit above the shade rather
        // than under it.
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        gfx.m_280168_().m_85849_();
    }

    /**
     * Right and Left turn the page only when a page exists in that direction. At either end, or
     * for any other key, the key falls through to the default handling, where Escape reaches the
     * close override.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_RIGHT && page < PAGES.size() - 1) {
            this.page++;
            this.m_232761_();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_LEFT && page > 0) {
            this.page--;
            this.m_232761_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * The title is drawn in gold at the top of the box, and the lines are drawn in order beneath
     * it.
     */
    private record Page(String title, String[] lines) {
    }
}
