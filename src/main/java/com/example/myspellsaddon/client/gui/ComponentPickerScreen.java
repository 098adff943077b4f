/*
 * Lets the player choose one spell template from every available component, shown as button tiles
 * in a centred, scrolling panel, and passes the choice to the supplied callback before returning
 * to the parent screen. The fixed header (Cancel, search box, tag chips and the
 * Expand/Collapse/Clear/Custom Tabs row) is built during setup. rebuildContent discards and
 * re-lays out only the scrolling widgets whenever the search, tags, scroll or a section toggle
 * changes. The content stacks personal sections (favorites, recents, scripted templates,
 * item-and-entity spells, custom tabs) above the per-category groups, and only widgets that lie
 * fully inside the viewport are added. Expansion state, tag filters, sub-filters, scroll and
 * search text are static, so every instance shares them and they persist between opens; only the
 * search text is reset, by the constructor.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.client.PickerPrefs;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamType;
import com.example.myspellsaddon.spellmaker.SpellFamilies;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellTags;
import com.example.myspellsaddon.spellmaker.TemplateCategory;
import com.example.myspellsaddon.spellmaker.script.ScriptTemplate;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Grid picker: each template (or folded variant family) is one button in a
 * 5-column grid, grouped into collapsible sections. Tag chips and a search box
 * filter what is shown.
 */
public class ComponentPickerScreen extends Screen {

    /**
     * Pixel spacing between neighbouring buttons in grids, chip rows and the action row.
     */
    private static final int GAP = 2;
    /**
     * Width of the scrollbar strip reserved at the panel's right edge.
     */
    private static final int SCROLLBAR_W = 4;
    /**
     * ARGB panel fill; the F0 alpha makes it nearly opaque.
     */
    private static final int BG = 0xF0101418;

    /** Which slice of a category's spells is listed while browsing. */
    private enum SubFilter {
        /**
         * Accepts every template, so its count always equals the category size.
         */
        ALL("All", t -> true),
        /**
         * PROJECTILE and SCRIPTED are exact complements, so each template falls in exactly one of
         * them and their counts add up to ALL's.
         */
        PROJECTILE("Projectile / Visual", SpellMakerTemplate::usesVisualOrEntity),
        SCRIPTED("Particle / Scripted", t -> !t.usesVisualOrEntity());

        private final String label;
        private final Predicate<SpellMakerTemplate> test;

        SubFilter(String label, Predicate<SpellMakerTemplate> test) {
            this.label = label;
            this.test = test;
        }
    }

    // Persist across opens for the session.
    private static final Set<TemplateCategory> EXPANDED = EnumSet.noneOf(TemplateCategory.class);
    /**
     * Categories with no entry are read as ALL by layout.
     */
    private static final Map<TemplateCategory, SubFilter> SUB_FILTER =
            new EnumMap<>(TemplateCategory.class);
    /** Tags currently filtering the list (AND-combined). */
    private static final Set<String> ACTIVE_TAGS = new LinkedHashSet<>();

    /**
     * Chip rows come from a ceiling division by this; for example, 14 tags give 3 rows.
     */
    private static final int TAGS_PER_ROW = 6;

    // Which personal tabs are expanded, kept for the session.
    private static boolean favoritesOpen = true;
    /**
     * favoritesOpen and recentsOpen change only through their own headers; Expand All and Collapse
     * All set codedOpen and bothOpen only.
     */
    private static boolean recentsOpen = true;
    private static boolean codedOpen = true;
    private static boolean bothOpen = false;
    /** Custom tabs the player has collapsed (expanded by default). */
    private static final Set<String> CLOSED_TABS = new java.util.HashSet<>();

    /**
     * Pixel offset by which the content is shifted up; rebuildContent and mouse scrolling keep it
     * within 0..maxScroll.
     */
    private static int scroll = 0;
    /**
     * Static and shared with the search box responder, which writes every edit here.
     */
    private static String search = "";

    /**
     * Screen that m_7379_ switches back to.
     */
    private final Screen parent;
    /**
     * Receives the chosen template before the screen switches back to the parent.
     */
    private final Consumer<SpellMakerTemplate> onPick;

    private EditBox searchBox;
    /**
     * Tracks only the scrolling widgets, so rebuildContent can remove them without touching the
     * header.
     */
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();
    /**
     * Keyed by tag text so refreshTagCounts can relabel chips; refilled on each setup because the
     * chips are recreated.
     */
    private final Map<String, ThemedButton> tagButtons = new HashMap<>();

    /**
     * Zero means the content fits; wheel handling then passes to the superclass and no scrollbar
     * is drawn.
     */
    private int maxScroll = 0;
    /**
     * Full laid-out height including the parts scrolled out of view; zero triggers the no-match
     * message.
     */
    private int contentHeight = 0;
    /** First visible button, for Enter-to-select on a narrowed search. */
    private SpellMakerTemplate firstMatch;

    public ComponentPickerScreen(Screen parent, Consumer<SpellMakerTemplate> onPick) {
        super(Component.m_237113_("Add Effect"));
        this.parent = parent;
        this.onPick = onPick;
        // Each picker use starts with an empty search so the list is visible.
        ComponentPickerScreen.search = "";
    }

    // ---- Geometry, computed from the current window size. ----

    private int panelW() {
        // Panel width, capped at 900 and leaving a 10 px margin per side: a width of 1000 gives
        // 900, a width of 600 gives 580.
        return Math.min(this.f_96543_ - 20, 900);
    }

    private int panelH() {
        return this.f_96544_ - 20;
    }

    private int startX() {
        // Centres the panel horizontally; a width of 1000 gives (1000 - 900) / 2 = 50.
        return (this.f_96543_ - panelW()) / 2;
    }

    private int startY() {
        // Since the panel height is always 20 less than the screen height, this is always 10.
        return (this.f_96544_ - panelH()) / 2;
    }

    private int headerY() {
        // The first 16 px of the panel hold the title row.
        return startY() + 16;
    }

    private int tagRows() {
        // Ceiling division: 14 tags give (14 + 5) / 6 = 3 rows; an empty tag list gives 0.
        return (SpellTags.ALL.size() + TAGS_PER_ROW - 1) / TAGS_PER_ROW;
    }

    private int viewportTop() {
        // Search row + tag chip rows + expand/clear row, then a small gap.
        return headerY() + 16 * (2 + tagRows()) + 4;
    }

    private int viewportBottom() {
        // Leaves a 6 px margin at the panel's bottom.
        return startY() + panelH() - 6;
    }

    private int contentW() {
        // Keeps tiles clear of the scrollbar, with another 4 px of space between them.
        return panelW() - SCROLLBAR_W - 4;
    }

    /**
     * Builds the fixed header rows top-down from headerY, then the scrolling content. Chip styles,
     * chip tooltips and the Clear button's state are derived from ACTIVE_TAGS here, and do not
     * change until this runs again.
     */
    @Override
    protected void m_7856_() {
        this.m_169413_();
        // Both lists still refer to the previous build's widgets; emptying them keeps
        // refreshTagCounts and rebuildContent from working on stale widgets.
        contentWidgets.clear();
        tagButtons.clear();

        int px = startX();
        int pw = panelW();
        int cy = headerY();

        // Cancel sits at the right end of the search row and is 56 px wide; the search box fills
        // the remaining width.
        m_142416_(ThemedButton.themed(Component.m_237113_("Cancel"), b -> m_7379_())
                .style(ThemedButton.Style.DANGER).bounds(px + pw - 56, cy, 56, 14).build());
        // The title ("Add Effect") sits at startY + 2 in its own row, so the
        // search box starts in the row below it.
        searchBox = new ThemedEditBox(f_96547_, px + 1, cy + 1, pw - 56 - 6, 12, Component.m_237113_("Search"));
        searchBox.m_94199_(64);
        // Restores the shared search text; it survives a repeated setup of the same instance,
        // since only the constructor clears it.
        searchBox.m_94144_(search);
        searchBox.m_257771_(Component.m_237113_("Search effects...")
                .m_130938_(style -> style.m_178520_(0x808080)));
        // Each edit jumps to the top, relabels chip counts against the new query and re-lays the
        // list, leaving the header widgets in place.
        searchBox.m_94151_(value -> {
            search = value;
            scroll = 0;
            refreshTagCounts();
            rebuildContent();
        });
        m_142416_(searchBox);
        m_264313_(searchBox);

        // Tag chips, wrapped across as many rows as needed.
        int tagW = (pw - GAP * (TAGS_PER_ROW - 1)) / TAGS_PER_ROW;
        // Chips follow the order of SpellTags.ALL, left to right and then row by row.
        for (int i = 0; i < SpellTags.ALL.size(); i++) {
            String tag = SpellTags.ALL.get(i);
            boolean active = ACTIVE_TAGS.contains(tag);
            int col = i % TAGS_PER_ROW;
            int row = i / TAGS_PER_ROW;
            int bx = px + col * (tagW + GAP);
            // Last column takes the division remainder so each row ends flush at the panel edge:
            // with pw 900, tagW = (900 - 10) / 6 = 148, and column 5 starts at 750 and gets 150.
            int bw = (col == TAGS_PER_ROW - 1) ? pw - (bx - px) : tagW;
            ThemedButton chip = ThemedButton.themed(Component.m_237113_(tag), b -> {
                        // remove returns false when the tag was absent, so one click toggles the
                        // tag either way.
                        if (!ACTIVE_TAGS.remove(tag)) {
                            ACTIVE_TAGS.add(tag);
                        }
                        scroll = 0;
                        // Chip styles, tooltips and the Clear button's state are fixed when the
                        // header is built, so a tag change goes through the full rebuild instead
                        // of rebuildContent.
                        m_232761_();
                    })
                    .style(active ? ThemedButton.Style.ACCENT : ThemedButton.Style.DEFAULT)
                    .tooltip(Component.m_237113_(active
                            ? "Click to remove this filter"
                            : "Show only effects tagged \"" + tag + "\""))
                    .bounds(bx, cy + 16 * (1 + row) + 2, bw, 14).build();
            tagButtons.put(tag, chip);
            m_142416_(chip);
        }
        // Newly built chips hold bare tag names until counts are filled in here.
        refreshTagCounts();

        // The action row sits below the last chip row; with cy 26 and 3 chip rows it is at 26 + 64
        // + 2 = 92.
        int actionY = cy + 16 * (1 + tagRows()) + 2;
        // With pw 900, quarter = (900 - 6) / 4 = 223; the fourth button gets 900 - 3 * 225 = 225,
        // absorbing the remainder.
        int quarter = (pw - GAP * 3) / 4;
        m_142416_(ThemedButton.themed(Component.m_237113_("Expand All"), b -> {
                    // Also reopens every custom tab plus the coded and both-kinds sections;
                    // favorites and recents keep their state.
                    EXPANDED.addAll(java.util.List.of(TemplateCategory.values()));
                    CLOSED_TABS.clear();
                    codedOpen = true;
                    bothOpen = true;
                    rebuildContent();
                })
                .bounds(px, actionY, quarter, 14).build());

        m_142416_(ThemedButton.themed(Component.m_237113_("Collapse All"), b -> {
                    EXPANDED.clear();
                    // Closes only the tab names that exist now; a tab created later starts open
                    // because CLOSED_TABS lists names.
                    CLOSED_TABS.addAll(PickerPrefs.tabs().keySet());
                    codedOpen = false;
                    bothOpen = false;
                    // Collapsing shrinks the content, so the view jumps to the top; Expand All
                    // keeps the current offset.
                    scroll = 0;
                    rebuildContent();
                })
                .bounds(px + quarter + GAP, actionY, quarter, 14).build());

        ThemedButton clearTags = ThemedButton.themed(Component.m_237113_("Clear Tag Filters"), b -> {
                    ACTIVE_TAGS.clear();
                    scroll = 0;
                    m_232761_();
                })
                .style(ThemedButton.Style.DANGER)
                .bounds(px + (quarter + GAP) * 2, actionY, quarter, 14).build();
        clearTags.f_93623_ = !ACTIVE_TAGS.isEmpty();
        m_142416_(clearTags);

        // The null argument opens the tab editor without a preselected spell, unlike shift +
        // right-click on a tile.
        m_142416_(ThemedButton.themed(Component.m_237113_("Custom Tabs..."),
                        b -> f_96541_.m_91152_(new CustomTabsScreen(this, null)))
                .style(ThemedButton.Style.ACCENT)
                .tooltip(Component.m_237113_("Make your own tabs and choose which spells go in them.\n"
                        + "Tip: Shift + right-click any spell to put it in a tab."))
                .bounds(px + (quarter + GAP) * 3, actionY,
                        pw - (quarter + GAP) * 3, 14).build());

        // Content comes last because its viewport position depends on the number of chip rows
        // above it.
        rebuildContent();
    }

    /** Refreshes the per tag counts on the chip labels, as the list narrows. */
    private void refreshTagCounts() {
        // Counts cover only templates matching the search, then require the chip's tag plus every
        // active tag. An active chip therefore shows the current list size, and an inactive one
        // shows what the list would shrink to if that tag were added. With ACTIVE_TAGS = {fire}, a
        // template tagged {fire, area} counts towards both chips.
        List<SpellMakerTemplate> searched = HybridSpellTemplate.availableComponents()
                .stream().filter(ComponentPickerScreen::matchesSearch).toList();
        for (Map.Entry<String, ThemedButton> entry : tagButtons.entrySet()) {
            String tag = entry.getKey();
            long count = searched.stream()
                    .filter(t -> {
                        Set<String> tags = SpellTags.of(t);
                        return tags.contains(tag) && tags.containsAll(ACTIVE_TAGS);
                    })
                    .count();
            entry.getValue().m_93666_(Component.m_237113_(tag + " (" + count + ")"));
        }
    }

    /** Search box plus tag filters. ANDed, so more tags means a narrower list. */
    private static boolean matches(SpellMakerTemplate t) {
        if (!matchesSearch(t)) {
            return false;
        }
        Set<String> tags = SpellTags.of(t);
        // With no active tags containsAll is true, so only the search decides.
        return tags.containsAll(ACTIVE_TAGS);
    }

    private static boolean matchesSearch(SpellMakerTemplate t) {
        // Trimmed, case-insensitive query, lower-cased with Locale.ROOT so the result does not
        // depend on the system locale; a blank query matches every template.
        String q = search.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            return true;
        }
        // Plain substring match against name, id or description.
        if (t.displayName().toLowerCase(Locale.ROOT).contains(q)
                || t.id().toLowerCase(Locale.ROOT).contains(q)
                || t.description().toLowerCase(Locale.ROOT).contains(q)) {
            return true;
        }
        // Free text search matches tags too.
        for (String tag : SpellTags.of(t)) {
            if (tag.toLowerCase(Locale.ROOT).contains(q)) {
                return true;
            }
        }
        return false;
    }

    /** True while a search or tag filter is active; categories are then shown expanded. */
    private static boolean isFiltering() {
        // Uses isBlank so a whitespace-only search, which matchesSearch treats as empty, does not
        // count as filtering either.
        return !search.isBlank() || !ACTIVE_TAGS.isEmpty();
    }

    /** Groups the matching templates by category, each group sorted by name. */
    private Map<TemplateCategory, List<SpellMakerTemplate>> grouped() {
        // Categories with no matching template get no entry; layout treats a missing entry as
        // empty.
        Map<TemplateCategory, List<SpellMakerTemplate>> out = new EnumMap<>(TemplateCategory.class);
        for (SpellMakerTemplate t : HybridSpellTemplate.availableComponents()) {
            if (matches(t)) {
                out.computeIfAbsent(t.category(), c -> new ArrayList<>()).add(t);
            }
        }
        // Ordered by String.compareTo on display names, so upper- and lower-case names sort
        // separately.
        out.values().forEach(l -> l.sort(Comparator.comparing(SpellMakerTemplate::displayName)));
        return out;
    }

    /** Personal tabs (favorites/recents), filtered to what still exists + matches. */
    private static java.util.List<SpellMakerTemplate> valid(Iterable<String> ids) {
        // Keeps the order of the given ids and drops ids with no available template or whose
        // template fails the filters. The break stops at the first template with a given id; a
        // repeated id still yields a repeated tile.
        java.util.List<SpellMakerTemplate> out = new java.util.ArrayList<>();
        for (String id : ids) {
            for (SpellMakerTemplate t : HybridSpellTemplate.availableComponents()) {
                if (t.id().equals(id)) {
                    if (matches(t)) {
                        out.add(t);
                    }
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Rebuild only the scrolling content (preserving the search/tag widgets).
     * If the new content height leaves scroll out of range, scroll is clamped
     * and the layout runs a second time.
     */
    private void rebuildContent() {
        // Detaches the previous scrolling widgets from the screen before building new ones.
        for (AbstractWidget w : contentWidgets) {
            m_169411_(w);
        }
        contentWidgets.clear();
        // Cleared so that the first tile placed in this layout, even one outside the viewport,
        // becomes the Enter target.
        firstMatch = null;

        boolean filtering = isFiltering();
        Map<TemplateCategory, List<SpellMakerTemplate>> map = grouped();
        layout(map, filtering);

        int viewportH = viewportBottom() - viewportTop();
        // For example, 500 px of content in a 300 px viewport gives maxScroll 200.
        maxScroll = Math.max(0, contentHeight - viewportH);

        // Collapsing a section while scrolled to 400, with a new maxScroll of 150, clamps to 150.
        // The widgets were placed and clipped using the old offset, so they are discarded and laid
        // out again.
        int clamped = Math.max(0, Math.min(scroll, maxScroll));
        if (clamped != scroll) {
            scroll = clamped;
            for (AbstractWidget w : contentWidgets) {
                m_169411_(w);
            }
            contentWidgets.clear();
            layout(map, filtering);
        }
    }

    private void layout(Map<TemplateCategory, List<SpellMakerTemplate>> map, boolean filtering) {
        int px = startX();
        int w = contentW();
        int viewportTop = viewportTop();
        // Content begins scroll pixels above the viewport top; addContent skips rows that end up
        // above it.
        int y = viewportTop - scroll;

        // Your Favorites and Recently Used, then the Template Coder spells.
        List<SpellMakerTemplate> favTiles = new ArrayList<>(valid(PickerPrefs.favorites()));
        // Favorites are sorted by name, while recents keep the stored order.
        favTiles.sort(Comparator.comparing(SpellMakerTemplate::displayName));
        y = layoutPersonalSection("\u2605 Favorites", favTiles, favoritesOpen,
                () -> favoritesOpen = !favoritesOpen, px, w, y);
        y = layoutPersonalSection("Recently Used", valid(PickerPrefs.recents()),
                recentsOpen, () -> recentsOpen = !recentsOpen, px, w, y);
        // Scripted templates are listed here and again under their own category.
        List<SpellMakerTemplate> codedTiles = new ArrayList<>();
        for (SpellMakerTemplate t : HybridSpellTemplate.availableComponents()) {
            if (t instanceof ScriptTemplate && matches(t)) {
                codedTiles.add(t);
            }
        }
        codedTiles.sort(Comparator.comparing(SpellMakerTemplate::displayName));
        y = layoutPersonalSection("Template Coder Spells", codedTiles,
                codedOpen, () -> codedOpen = !codedOpen, px, w, y);
        // Spells that take both an item and an entity get their own tab.
        List<SpellMakerTemplate> bothTiles = new ArrayList<>();
        for (SpellMakerTemplate t : HybridSpellTemplate.availableComponents()) {
            if (usesItemOrEntity(t) && matches(t)) {
                bothTiles.add(t);
            }
        }
        // These spells also appear in their categories below.
        bothTiles.sort(Comparator.comparing(SpellMakerTemplate::displayName));
        y = layoutPersonalSection("\u21c4 Item / Block or Real Entity (can use both)",
                bothTiles, bothOpen, () -> bothOpen = !bothOpen, px, w, y);
        // The player's own custom tabs.
        for (var entry : PickerPrefs.tabs().entrySet()) {
            String tabName = entry.getKey();
            List<SpellMakerTemplate> tabTiles = new ArrayList<>(valid(entry.getValue()));
            // Empty either because the tab holds no available spells or because the filters hide
            // all of them.
            if (tabTiles.isEmpty()) {
                // An empty tab is only shown when no filter could be hiding
                // what should be in it.
                if (!filtering) {
                    addContent(ThemedButton.themed(Component.m_237113_("\u25b8 " + tabName
                                    + " (empty - click here to add spells)"), b ->
                                    f_96541_.m_91152_(
                                            new CustomTabsScreen(this, null)))
                            .bounds(px, y, w, 14).build());
                    y += 16;
                }
                continue;
            }
            // Tabs are open unless their name was collapsed; the toggle adds or removes that name.
            boolean open = !CLOSED_TABS.contains(tabName);
            y = layoutPersonalSection("\u2691 " + tabName, tabTiles, open,
                    () -> {
                        if (!CLOSED_TABS.remove(tabName)) {
                            CLOSED_TABS.add(tabName);
                        }
                    }, px, w, y);
        }

        for (TemplateCategory category : TemplateCategory.values()) {
            List<SpellMakerTemplate> items = map.get(category);
            if (items == null || items.isEmpty()) {
                continue;
            }
            // Any filter forces every category open; clicking a header then still flips EXPANDED,
            // but the effect only shows once filters are cleared.
            boolean open = filtering || EXPANDED.contains(category);

            String arrow = open ? "\u25be " : "\u25b8 ";
            addContent(ThemedButton.themed(Component.m_237113_(arrow + category.displayName()
                                    + " (" + items.size() + ")"), b -> {
                        if (!EXPANDED.remove(category)) {
                            EXPANDED.add(category);
                        }
                        rebuildContent();
                    })
                    .style(open ? ThemedButton.Style.PRIMARY : ThemedButton.Style.DEFAULT)
                    .bounds(px, y, w, 14).build());
            y += 16;
            if (!open) {
                continue;
            }

            List<SpellMakerTemplate> visible = items;
            // Sub-filter row, only offered when the category mixes visual/entity
            // spells with the rest.
            long visualCount = items.stream().filter(SpellMakerTemplate::usesVisualOrEntity).count();
            // With 10 items of which 4 are visual, the row shows All (10), Projectile / Visual (4)
            // and Particle / Scripted (6). With 0 or 10 visual items the row is omitted and every
            // item is shown, whatever sub-filter was stored.
            if (visualCount > 0 && visualCount < items.size()) {
                SubFilter sub = SUB_FILTER.getOrDefault(category, SubFilter.ALL);
                SubFilter[] subs = SubFilter.values();
                // Three buttons share the width: subW = (w - 4) / 3, and the last button takes the
                // remainder.
                int subW = (w - GAP * (subs.length - 1)) / subs.length;
                for (int i = 0; i < subs.length; i++) {
                    SubFilter s = subs[i];
                    long count = items.stream().filter(s.test).count();
                    int sx = px + i * (subW + GAP);
                    int sw = (i == subs.length - 1) ? w - (sx - px) : subW;
                    addContent(ThemedButton.themed(Component.m_237113_(s.label + " (" + count + ")"), b -> {
                                SUB_FILTER.put(category, s);
                                rebuildContent();
                            })
                            .style(s == sub ? ThemedButton.Style.ACCENT : ThemedButton.Style.DEFAULT)
                            .bounds(sx, y, sw, 14).build());
                }
                y += 16;
                visible = items.stream().filter(sub.test).toList();
            }
            // Families are folded only inside category groups; personal sections always list
            // single tiles.
            y = layoutGrid(visible, true, px, w, y);
            y += GAP;
        }

        // y + scroll is the unscrolled bottom edge; with viewportTop 110, scroll 40 and y ending
        // at 530, the height is 570 - 110 = 460.
        contentHeight = (y + scroll) - viewportTop;
    }

    /**
     * True for spells that take both an Item param and an Entity target (an
     * ENTITY param or a "useEntity" key). Computed from the params.
     */
    private static boolean usesItemOrEntity(SpellMakerTemplate t) {
        // Needs at least one ITEM param and one ENTITY-typed or "useEntity"-keyed param. Because
        // of the else-if, an ITEM param keyed "useEntity" counts only as the item.
        boolean item = false;
        boolean entity = false;
        for (ParamDef def : t.params()) {
            if (def.type() == ParamType.ITEM) {
                item = true;
            } else if (def.type() == ParamType.ENTITY
                    || def.key().equals("useEntity")) {
                entity = true;
            }
        }
        return item && entity;
    }

    /** A collapsible personal tab. Closed, it costs one header row; open, a grid. */
    private int layoutPersonalSection(String label, List<SpellMakerTemplate> items,
                                      boolean open, Runnable onToggle, int px, int w, int y) {
        // An empty section draws no header at all and takes no height.
        if (items.isEmpty()) {
            return y;
        }
        addContent(ThemedButton.themed(
                        Component.m_237113_((open ? "\u25be " : "\u25b8 ") + label + " (" + items.size() + ")"),
                        b -> {
                            onToggle.run();
                            rebuildContent();
                        })
                .style(open ? ThemedButton.Style.ACCENT : ThemedButton.Style.DEFAULT)
                .bounds(px, y, w, 14).build());
        y += 16;
        if (open) {
            // The extra GAP follows only an open section's grid.
            y = layoutGrid(items, false, px, w, y) + GAP;
        }
        return y;
    }

    /**
     * One tile the grid lays out: a single spell, or a whole family collapsed
     * into a launcher.
     */
    private record Tile(SpellMakerTemplate single, String family, List<SpellMakerTemplate> members) {}

    private static final int COLUMNS = 5;
    /**
     * 14 px buttons plus 2 px spacing; also the unit for wheel scrolling.
     */
    private static final int ROW_STEP = 16;

    /**
     * Folds the named variant families (two or more members) out of a flat
     * template list when {@code folds} is set; otherwise every template is its
     * own tile.
     */
    private static List<Tile> tiles(List<SpellMakerTemplate> items, boolean folds) {
        // First pass collects each family's members in list order; the second pass emits one
        // family tile at the position of its first member. For items [A in F, B, C in F] the tiles
        // are [F(A, C), B]. A family with a single member stays a plain tile.
        Map<String, List<SpellMakerTemplate>> families = new HashMap<>();
        if (folds) {
            for (SpellMakerTemplate t : items) {
                String family = SpellFamilies.familyOf(t);
                if (family != null) {
                    families.computeIfAbsent(family, fk -> new ArrayList<>()).add(t);
                }
            }
        }
        List<Tile> tiles = new ArrayList<>();
        Set<String> emitted = new HashSet<>();
        for (SpellMakerTemplate t : items) {
            // With folding off every template is a single tile, even one that belongs to a family.
            String family = folds ? SpellFamilies.familyOf(t) : null;
            List<SpellMakerTemplate> members = family == null ? null : families.get(family);
            if (members != null && members.size() >= 2) {
                // add returns false for the family's later members, so each family appears only
                // once.
                if (emitted.add(family)) {
                    tiles.add(new Tile(null, family, members));
                }
            } else {
                tiles.add(new Tile(t, null, null));
            }
        }
        return tiles;
    }

    /**
     * Lays out a grid. When {@code folds} is set, variants of a family collapse
     * into one tile that opens a picker (used for the big category groups).
     */
    private int layoutGrid(List<SpellMakerTemplate> items, boolean folds, int px, int w, int y) {
        // With w 892, colW = (892 - 8) / 5 = 176; column 4 starts at 712 and gets 892 - 712 = 180.
        int colW = (w - GAP * (COLUMNS - 1)) / COLUMNS;
        List<Tile> tiles = tiles(items, folds);

        for (int i = 0; i < tiles.size(); i++) {
            Tile tile = tiles.get(i);
            int col = i % COLUMNS;
            int row = i / COLUMNS;
            int bx = px + col * (colW + GAP);
            int bw = (col == COLUMNS - 1) ? w - (bx - px) : colW;
            if (tile.single() == null) {
                if (firstMatch == null) {
                    // For a family tile, Enter picks the family's first member in list order.
                    firstMatch = tile.members().get(0);
                }
                List<SpellMakerTemplate> members = tile.members();
                String tip = tile.family() + " - " + members.size() + " variants\n"
                        + SpellFamilies.blurb(tile.family()) + "\nClick to choose a variant";
                addContent(ThemedButton.themed(
                                Component.m_237113_("\u25b8 " + tile.family() + " (" + members.size() + ")"),
                                b -> f_96541_.m_91152_(new FamilyPickerScreen(
                                        this, tile.family(), members, this::pick)))
                        .style(ThemedButton.Style.ACCENT)
                        .tooltip(Component.m_237113_(tip))
                        .bounds(bx, y + row * ROW_STEP, bw, 14).build());
                continue;
            }
            SpellMakerTemplate t = tile.single();
            if (firstMatch == null) {
                firstMatch = t;
            }
            // Favorites get a star prefix here and are marked in the tooltip.
            boolean fav = PickerPrefs.isFavorite(t.id());
            net.minecraft.network.chat.Component tip = PickerTooltips.of(t,
                    SpellFamilies.hintOf(t), fav);
            addContent(ThemedButton.themed(
                            Component.m_237113_((fav ? "\u2605 " : "") + t.displayName()), b -> pick(t))
                    .style(ThemedButton.Style.PRIMARY)
                    .tooltip(tip)
                    // Right-click toggles the favorite star. Shift + right-click
                    // opens the Custom Tabs screen with this spell, so it can be
                    // placed in a custom tab.
                    .onRightClick(() -> {
                        if (net.minecraft.client.gui.screens.Screen.m_96638_()) {
                            f_96541_.m_91152_(new CustomTabsScreen(this, t));
                        } else {
                            PickerPrefs.toggleFavorite(t.id());
                            // Relays out so the star and the Favorites section reflect the toggled
                            // state.
                            rebuildContent();
                        }
                    })
                    .bounds(bx, y + row * ROW_STEP, bw, 14).build());
        }
        // Height is whole rows: 7 tiles give 2 rows, or 32 px; no tiles give 0.
        return y + ((tiles.size() + COLUMNS - 1) / COLUMNS) * ROW_STEP;
    }

    /** Adds a content widget, or skips it if it does not fit fully inside the viewport. */
    private void addContent(AbstractWidget widget) {
        // Partly visible widgets are left out rather than cut, so rows appear and vanish whole at
        // the viewport edges.
        if (widget.m_252907_() < viewportTop() || widget.m_252907_() + widget.m_93694_() > viewportBottom()) {
            return; // clipped, skip
        }
        contentWidgets.add(widget);
        m_142416_(widget);
    }

    private void pick(SpellMakerTemplate chosen) {
        // Remembered for the Recently Used tab.
        PickerPrefs.recordPick(chosen.id());
        onPick.accept(chosen);
        m_7379_();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // When everything fits, the event is left to the superclass and the offset stays 0.
        if (maxScroll <= 0) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        // Only the direction of delta counts, so each event moves 32 px; delta +1 lowers scroll by
        // 32, showing content nearer the top.
        int notch = (int) Math.signum(delta);
        scroll = Math.max(0, Math.min(maxScroll, scroll - notch * ROW_STEP * 2));
        rebuildContent();
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter while typing in the search box picks the first match.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
                && searchBox.m_93696_() && !search.isBlank() && firstMatch != null) {
            pick(firstMatch);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Cancel and pick both close through this, returning to the parent screen.
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        int px = startX();
        int py = startY();
        int pw = panelW();
        int ph = panelH();
        // Background and border reach 4 px beyond the panel on each side.
        g.m_280509_(px - 4, py - 4, px + pw + 4, py + ph + 4, BG);
        g.m_280637_(px - 4, py - 4, pw + 8, ph + 8, 0xFF454B52);
        g.m_280653_(f_96547_, f_96539_, px + pw / 2, py + 2, 0xFFFFFF);

        // Zero height means the layout placed nothing. The message lists the active tags joined by
        // " + " when any exist, and otherwise quotes the search text.
        if (contentHeight == 0) {
            String msg = ACTIVE_TAGS.isEmpty()
                    ? "No effects match \"" + search + "\""
                    : "No effects match the search and tags: " + String.join(" + ", ACTIVE_TAGS);
            g.m_280137_(f_96547_, msg, px + pw / 2, viewportTop() + 8, 0xFF9AA4AF);
        }

        if (maxScroll > 0) {
            int sx = px + pw - SCROLLBAR_W;
            int vTop = viewportTop();
            int vH = viewportBottom() - vTop;
            g.m_280509_(sx, vTop, sx + SCROLLBAR_W, vTop + vH, 0xFF1C2026);
            // Thumb height is proportional to the visible share: vH 300 with maxScroll 200 gives
            // 300 * 300 / 500 = 180, with a 12 px minimum.
            int thumbH = Math.max(12, vH * vH / (vH + maxScroll));
            // The thumb travels over vH - thumbH pixels: scroll 100 of 200 puts it at vTop + 120 *
            // 100 / 200 = vTop + 60.
            int thumbY = vTop + (vH - thumbH) * scroll / maxScroll;
            g.m_280509_(sx, thumbY, sx + SCROLLBAR_W, thumbY + thumbH, 0xFF7A2020);
        }
        // Widgets are drawn after the panel so they appear on top of it.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
