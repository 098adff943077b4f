package com.example.myspellsaddon.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * A themed, searchable list picker: entries grouped under section headings,
 * shown as a scrolling grid of buttons. Clicking an entry hands its value to
 * {@link #onPicked} and then runs {@link #afterPick}, which by default goes back
 * to the parent screen (re-running its init).
 */
public abstract class ThemedPickerScreen<T> extends Screen {
    /** One pickable value, its button label and its hover text. */
    public record Entry<T>(T value, String label, String description) {
    }

    /** A heading and the entries listed under it. */
    public record Section<T>(String title, List<Entry<T>> entries) {
    }

    private record Heading(String text, int y) {
    }

    private static final int BG = 0xF0101418;
    private static final int COLUMNS = 3;
    /**
     * A 14 px button plus 2 px between rows.
     */
    private static final int ROW_STEP = 16;
    private static final int HEADING_STEP = 14;
    private static final int GAP = 4;
    private static final int SCROLLBAR_W = 4;

    private final Screen parent;
    private List<Section<T>> sections = List.of();
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();
    /** Section headings of the current layout, at their unscrolled y. */
    private final List<Heading> headings = new ArrayList<>();
    private EditBox searchBox;
    private String search = "";
    private int scroll;
    private int maxScroll;
    private int contentHeight;

    protected ThemedPickerScreen(Screen parent, Component title) {
        super(title);
        this.parent = parent;
    }

    /** The sections to list; called on every init. */
    protected abstract List<Section<T>> buildSections();

    /** Receives the clicked entry's value. */
    protected abstract void onPicked(T value);

    /** Runs after a pick; goes back to the parent unless overridden. */
    protected void afterPick() {
        this.f_96541_.m_91152_(this.parent);
    }

    /** Adds buttons right-aligned at {@code right} in the header row; returns the width used. */
    protected int addHeaderButtons(int right, int y, int height) {
        return 0;
    }

    /** The screen this picker returns to. */
    protected Screen parent() {
        return this.parent;
    }

    private int left() {
        return 20;
    }

    private int top() {
        return 8;
    }

    private int panelW() {
        return this.f_96543_ - 40;
    }

    private int panelH() {
        return this.f_96544_ - 16;
    }

    private int viewTop() {
        return top() + 36;
    }

    private int viewBottom() {
        return top() + panelH() - 4;
    }

    @Override
    protected void m_7856_() {
        // Sections are rebuilt on every init, so a subclass can change what it lists and run init
        // again.
        this.sections = buildSections();
        this.contentWidgets.clear();
        int x = left() + 4;
        int y = top() + 16;
        int right = left() + panelW() - 4;
        // Header widgets are added here, not in rebuildContent, so content rebuilds, which remove
        // only contentWidgets, leave them in place.
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Cancel"), b -> this.m_7379_())
                .style(ThemedButton.Style.DANGER).bounds(right - 56, y, 56, 14).build());
        right -= 56 + GAP;
        right -= addHeaderButtons(right, y, 14);
        // The search box takes what the header buttons leave, but never less than 40 px.
        this.searchBox = new ThemedEditBox(this.f_96547_, x, y, Math.max(40, right - x - GAP), 14, Component.m_237113_("Search"));
        this.searchBox.m_94199_(64);
        // The search text lives in a field, so it survives a re-init.
        this.searchBox.m_94144_(this.search);
        this.searchBox.m_257771_(Component.m_237113_("Search..."));
        this.searchBox.m_94151_(value -> {
            this.search = value;
            // A new search starts again at the top.
            this.scroll = 0;
            rebuildContent();
        });
        this.m_142416_(this.searchBox);
        this.m_264313_(this.searchBox);
        rebuildContent();
    }

    private boolean matches(Entry<T> e) {
        // Case-insensitive substring match on label or description; a blank query matches every
        // entry.
        String q = this.search.trim().toLowerCase(Locale.ROOT);
        return q.isEmpty() || e.label().toLowerCase(Locale.ROOT).contains(q)
                || (e.description() != null && e.description().toLowerCase(Locale.ROOT).contains(q));
    }

    /** The first entry the search leaves, or null. */
    private Entry<T> firstMatch() {
        for (Section<T> s : this.sections) {
            for (Entry<T> e : s.entries()) {
                if (matches(e)) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Lays the sections out again at the current scroll, adding only the buttons that fit the view. */
    private void rebuildContent() {
        for (AbstractWidget w : this.contentWidgets) {
            this.m_169411_(w);
        }
        this.contentWidgets.clear();
        this.headings.clear();
        boolean filtering = !this.search.isBlank();
        int x = left() + 4;
        int w = panelW() - 8 - SCROLLBAR_W - GAP;
        // E.g. a 400 px wide screen: panelW 360, w = 360 - 8 - 4 - 4 = 344, colW = (344 - 8) / 3 =
        // 112.
        int colW = (w - GAP * (COLUMNS - 1)) / COLUMNS;
        int y = viewTop();
        for (Section<T> s : this.sections) {
            List<Entry<T>> shown = s.entries().stream().filter(this::matches).toList();
            // Empty sections show as "(0)" unless a search is active, which hides them.
            if (filtering && shown.isEmpty()) {
                continue;
            }
            this.headings.add(new Heading(s.title() + " (" + shown.size() + ")", y));
            y += HEADING_STEP;
            for (int i = 0; i < shown.size(); i++) {
                Entry<T> e = shown.get(i);
                // Entries fill rows left to right: i = 4 is row 1, column 1.
                int by = y + (i / COLUMNS) * ROW_STEP - this.scroll;
                // Buttons not wholly inside the view are never made, so a part-visible row is left
                // out instead of clipped.
                if (by < viewTop() || by + 14 > viewBottom()) {
                    continue;
                }
                ThemedButton.Builder b = ThemedButton.themed(Component.m_237113_(e.label()), btn -> pick(e))
                        .bounds(x + (i % COLUMNS) * (colW + GAP), by, colW, 14);
                if (e.description() != null && !e.description().isBlank()) {
                    b.tooltip(Component.m_237113_(e.description()));
                }
                ThemedButton button = b.build();
                this.contentWidgets.add(button);
                this.m_142416_(button);
            }
            // Rounds rows up: 4 entries in 3 columns take 2 rows, 32 px, plus 2 px before the next
            // heading.
            y += ((shown.size() + COLUMNS - 1) / COLUMNS) * ROW_STEP + 2;
        }
        // Each shown section adds at least its 14 px heading, so 0 means nothing is listed.
        this.contentHeight = y - viewTop();
        this.maxScroll = Math.max(0, this.contentHeight - (viewBottom() - viewTop()));
        // After content shrinks, scroll is clamped and laid out once more; maxScroll does not
        // depend on scroll, so the second pass never recurses.
        if (this.scroll > this.maxScroll) {
            this.scroll = this.maxScroll;
            rebuildContent();
        }
    }

    private void pick(Entry<T> entry) {
        // The value is handed over before afterPick changes the screen.
        onPicked(entry.value());
        afterPick();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.maxScroll <= 0) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        // Each wheel step moves two rows (32 px) whatever the size of delta, kept within 0 to
        // maxScroll.
        this.scroll = Math.max(0, Math.min(this.maxScroll, this.scroll - (int) Math.signum(delta) * ROW_STEP * 2));
        rebuildContent();
        return true;
    }

    /** Enter in the search box picks the first match. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter picks only while the search box has focus and the query is not blank; otherwise
        // the key goes to the default handling.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
                && this.searchBox.m_93696_() && !this.search.isBlank()) {
            Entry<T> first = firstMatch();
            if (first != null) {
                pick(first);
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        drawPanel(g, left(), top(), panelW(), panelH());
        g.m_280653_(this.f_96547_, this.f_96539_, left() + panelW() / 2, top() + 4, 0xFFFFFFFF);
        for (Heading h : this.headings) {
            int y = h.y() - this.scroll;
            // A heading is drawn only when its whole 9 px line fits the view, like the buttons.
            if (y >= viewTop() && y + 9 <= viewBottom()) {
                g.m_280488_(this.f_96547_, h.text(), left() + 4, y + 2, 0xFFFFD27A);
            }
        }
        if (this.contentHeight == 0) {
            String msg = this.search.isBlank() ? "Nothing to pick" : "Nothing matches \"" + this.search + "\"";
            g.m_280137_(this.f_96547_, msg, left() + panelW() / 2, viewTop() + 8, 0xFF9AA4AF);
        }
        drawScrollbar(g, left() + panelW() - 4 - SCROLLBAR_W, viewTop(), viewBottom(), this.scroll, this.maxScroll);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** Draws the themed panel: a dark translucent face with a grey border. */
    public static void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        // BG's F0 alpha leaves the face slightly translucent.
        g.m_280509_(x, y, x + w, y + h, BG);
        g.m_280637_(x, y, w, h, 0xFF454B52);
    }

    /** Draws a 4 px scrollbar from top to bottom at x, when there is anything to scroll. */
    public static void drawScrollbar(GuiGraphics g, int x, int top, int bottom, int scroll, int maxScroll) {
        if (maxScroll <= 0) {
            return;
        }
        int h = bottom - top;
        g.m_280509_(x, top, x + SCROLLBAR_W, bottom, 0xFF1C2026);
        // The thumb's share of the track is the visible share of the content, at least 12 px: h
        // 100, maxScroll 300 gives 100 * 100 / 400 = 25.
        int thumbH = Math.max(12, h * h / (h + maxScroll));
        // E.g. scroll 150 of 300 with h 100 and thumbH 25: thumbY = top + 75 * 150 / 300 = top +
        // 37. The early return keeps maxScroll from being 0 here.
        int thumbY = top + (h - thumbH) * Math.min(scroll, maxScroll) / maxScroll;
        g.m_280509_(x, thumbY, x + SCROLLBAR_W, thumbY + thumbH, 0xFF7A8088);
    }
}
