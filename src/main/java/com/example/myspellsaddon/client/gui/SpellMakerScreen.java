/*
 * Edits one spell built on the "hybrid" template: a ParamValues map holds every setting, and
 * widgets read from it and write back to it through setRaw. The layout has a fixed sidebar with
 * the name, file, library and coder buttons, school, level, icons, Craft and Close. Beside it is a
 * main area with a tab strip, a header, and a scrolling body for either one active component's
 * sections or the cast-animation stack. Any change calls rebuild() (sidebar and main) or
 * rebuildMain() (main only); both tear down and recreate widgets from the current values.
 * Main-area widgets are culled to the viewport on each layout, so scrolling also recreates them.
 * Library, import, coder and held-scroll loads replace the values, and Craft sends everything to
 * the server in a CraftSpellPacket and closes the screen.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.network.CraftSpellPacket;
import com.example.myspellsaddon.network.ModNetwork;
import com.example.myspellsaddon.spellmaker.BeamFx;
import com.example.myspellsaddon.spellmaker.CastAnimationStack;
import com.example.myspellsaddon.spellmaker.CastDirection;
import com.example.myspellsaddon.spellmaker.ClientSpellIconCache;
import com.example.myspellsaddon.spellmaker.CraftedSpellData;
import com.example.myspellsaddon.spellmaker.ModelCatalog;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamType;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SchoolIds;
import com.example.myspellsaddon.spellmaker.SpellAnimationIds;
import com.example.myspellsaddon.spellmaker.SpellIconUtil;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.SplitPatterns;
import com.example.myspellsaddon.spellmaker.TrajectoryPatterns;
import com.example.myspellsaddon.spellmaker.VisualTransform;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Screen state is the param map plus a few sidebar fields (name, level, icons, editing hand);
 * selectedTab and scroll decide what the main area shows, and every widget is derived from these
 * on rebuild.
 */
public class SpellMakerScreen extends Screen {

    /**
     * Fixed pixel width of the left column; mainX() and mainWidth() both subtract it, so changing
     * it shifts the whole main area.
     */
    private static final int SIDEBAR_WIDTH = 150;
    /**
     * Height of ordinary rows (buttons, edit boxes); edit boxes are drawn 2 px smaller and offset
     * by 1 to sit inside the row.
     */
    private static final int ROW_HEIGHT = 16;
    /**
     * Vertical distance between consecutive rows: 16 px row plus a 2 px gap, so rows land 18 px
     * apart.
     */
    private static final int ROW_STEP = ROW_HEIGHT + 2;
    /**
     * Height of tab-strip buttons and section headers, shorter than a normal row.
     */
    private static final int TAB_HEIGHT = 14;
    /**
     * Vertical distance between tab rows and below section headers: 14 + 2 = 16 px.
     */
    private static final int TAB_STEP = TAB_HEIGHT + 2;
    /**
     * Spacing unit used between columns, between buttons in a row and at panel edges.
     */
    private static final int GAP = 4;
    /**
     * Width of the strip at the main area's right edge where the scrollbar is drawn;
     * contentWidth() keeps widgets out of it.
     */
    private static final int SCROLLBAR_WIDTH = 4;
    /**
     * Opaque ARGB colour used for labels added through addScrolledLabel.
     */
    private static final int LABEL_COLOR = 0xFFE0E0E0;
    // Pseudo-tab id for the cast-animation stack header
    // (selectedTab holds a component id or this sentinel).
    private static final String ANIMATIONS_TAB = "__animations";

    /**
     * Order of this array is the cycling order for both the sidebar School button and SCHOOL
     * parameter cells (see nextSchool).
     */
    private static final String[] SCHOOLS = SchoolIds.ALL;

    /**
     * Groups of parameters inside an effect tab; buildEffectSections iterates values(), so
     * declaration order is the on-screen order. The title is shown in the collapsible header.
     */
    private enum Section {
        GENERAL("General"),
        CAST_DIRECTION("Cast Direction & Repeat"),
        SOUNDS("Sounds: On Cast"),
        HIT_SOUNDS("Sounds: On Hit"),
        KILL_SOUNDS("Sounds: On Kill"),
        BUILTIN_SOUNDS("Sounds: Built-in"),
        VISUALS("Visuals"),
        BEAMS("Beams"),
        VFX("Extra VFX (Trails & Impacts)"),
        DOT("Damage Over Time"),
        ON_HIT("On-Hit Effects"),
        PARTICLES("Particles"),
        STEPS("Step Pattern"),
        OUTCOMES("Roulette Outcomes"),
        BOUND_SPELL("Bound Spell");

        private final String title;
        Section(String title) { this.title = title; }
    }

    // Sections currently folded; these start folded, everything else open.
    private static final Set<Section> COLLAPSED = new HashSet<>(Set.of(
            Section.PARTICLES, Section.BOUND_SPELL, Section.BEAMS, Section.VFX,
            Section.HIT_SOUNDS, Section.KILL_SOUNDS, Section.BUILTIN_SOUNDS));

    /**
     * Resolved once in the constructor; its id goes into every export, submission and craft
     * packet, and its params() supply defaults when loaded maps are incomplete.
     */
    private final SpellMakerTemplate template;

    /**
     * Whole parameter set being edited, keyed by full param key (component params carry a
     * "<componentId>__" prefix). It is replaced outright by applyCode, applyLoaded and
     * loadHeldScroll. Callbacks read the field on each call, so they act on whichever set is
     * current.
     */
    private ParamValues values;
    /**
     * Updated on every keystroke by the name box's responder, so no rebuild is needed to keep it
     * current.
     */
    private String customName = "";
    /**
     * Always 1..5: the Level button wraps 5 back to 1, and loadHeldScroll clamps the held scroll's
     * level into that range.
     */
    private int spellLevel = 1;
    /**
     * Mirrored into the "__scrollIcon" param whenever it is set, so exports and the coder see the
     * same value; empty means the default look.
     */
    private String scrollIconItemId = "";
    /**
     * Mirrored into the "__spellIcon" param in the same way; empty means no custom icon.
     */
    private String spellIconItemId = "";
    /**
     * Null means Craft makes a new scroll. loadHeldScroll sets it to the hand that held the loaded
     * scroll, applyLoaded clears it, and onCraft encodes it as -1/0/1.
     */
    private InteractionHand editingHand = null;

    // Tab state: id of the active component tab.
    private String selectedTab;
    // Main-area scroll offset in pixels and its maximum (0 = no scrolling).
    private int scroll = 0;
    /**
     * Largest allowed scroll, recomputed by each layoutMain as content height minus viewport
     * height, never below 0.
     */
    private int maxScroll = 0;
    /**
     * Screen-space y range of the scrolling body, recomputed in layoutMain right below the tab
     * strip and header. addScrolled and addScrolledLabel cull against these bounds, and the
     * scrollbar is drawn between them.
     */
    private int viewportTop;
    /**
     * Bottom of the viewport: 4 px above the panel's bottom edge.
     */
    private int viewportBottom;

    /**
     * Every widget the main area added, fixed or scrolled, tracked separately so clearMain can
     * remove exactly these and leave the sidebar's widgets in place.
     */
    private final List<AbstractWidget> mainWidgets = new ArrayList<>();
    /**
     * Sidebar text drawn each frame by the render override; cleared only by rebuild().
     */
    private final List<Label> sidebarLabels = new ArrayList<>();
    /**
     * Main-area text (headers, row labels) drawn each frame; cleared by clearMain on every main
     * relayout.
     */
    private final List<Label> mainLabels = new ArrayList<>();

    // Tab strip is capped at two rows; more components open the searchable
    // effect list instead of overflowing the panel.
    private static final int MAX_TAB_ROWS = 2;

    /** A text label, scaled down when drawn so it fits its maxWidth. */
    private record Label(String text, int x, int y, int maxWidth, int color) {}

    /**
     * Fails with IllegalStateException when no "hybrid" template is registered. Otherwise the
     * screen starts with that template's default values and no components selected.
     */
    public SpellMakerScreen() {
        super(Component.m_237113_("Spell Maker"));
        this.template = SpellMakerTemplates.get("hybrid")
                .orElseThrow(() -> new IllegalStateException("HybridSpellTemplate must be registered"));
        this.values = ParamValues.defaultsFor(template);
    }

    /**
     * Panel is the screen width less a 10 px margin each side, capped at 960. For example, a width
     * of 1200 gives 960 and a width of 640 gives 620.
     */
    private int panelWidth() { return Math.min(this.f_96543_ - 20, 960); }
    /**
     * Panel height is the screen height less 20 px, centred vertically by startY().
     */
    private int panelHeight() { return this.f_96544_ - 20; }
    /**
     * Left edge that centres the panel horizontally; with 1200 and a 960 panel it is 120.
     */
    private int startX() { return (this.f_96543_ - panelWidth()) / 2; }
    private int startY() { return (this.f_96544_ - panelHeight()) / 2; }
    /**
     * Main area begins after the sidebar and two gaps (8 px), leaving room for the divider line
     * drawn in render.
     */
    private int mainX() { return startX() + SIDEBAR_WIDTH + GAP * 2; }
    /**
     * Remaining panel width after the sidebar and two gaps; for a 960 panel that is 960 - 150 - 8
     * = 802.
     */
    private int mainWidth() { return panelWidth() - SIDEBAR_WIDTH - GAP * 2; }
    // Layout width of the main area, reserving the gap and scrollbar strip
    // at its right edge.
    private int contentWidth() { return mainWidth() - GAP - SCROLLBAR_WIDTH; }

    /**
     * Overridden hook that rebuilds all widgets from the current state, so returning to this
     * screen from a picker shows what the picker changed.
     */
    @Override
    protected void m_7856_() {
        rebuild();
    }

    /** Rebuilds sidebar + main area; used when the set of components changes. */
    private void rebuild() {
        // Drops every widget registered on the screen, sidebar included, before both halves are
        // rebuilt; mainLabels are cleared later by clearMain inside rebuildMain.
        this.m_169413_();
        mainWidgets.clear();
        sidebarLabels.clear();
        // Must run before building so that the tab strip and sidebar counts use a tab id that
        // still exists.
        validateSelectedTab();
        buildSidebar();
        rebuildMain();
    }

    /**
     * Keeps the animations pseudo-tab unconditionally. Otherwise, a missing or removed component
     * id falls back to the first active component, or to null when the spell has none, and scroll
     * resets because the content is different.
     */
    private void validateSelectedTab() {
        List<String> ids = HybridSpellTemplate.activeComponentIds(values);
        if (ANIMATIONS_TAB.equals(selectedTab)) {
            return;
        }
        if (selectedTab == null || !ids.contains(selectedTab)) {
            selectedTab = ids.isEmpty() ? null : ids.get(0);
            scroll = 0;
        }
    }

    /**
     * Stacks sidebar controls top-down with a y cursor, while Craft and Close are anchored to the
     * panel bottom. Paired buttons split the 150 px width as halfW = (150 - 4) / 2 = 73 on the
     * left, and 150 - 73 - 4 = 73 on the right.
     */
    private void buildSidebar() {
        int x = startX();
        int w = SIDEBAR_WIDTH;
        int halfW = (w - GAP) / 2;
        int y = startY() + 16;

        sidebarLabels.add(new Label("Spell Name", x, y, w, 0xFF9AA4AF));
        y += 10;
        // Name box limited to 64 characters; its responder writes straight into customName, so a
        // later rebuild re-seeds it with the same text.
        EditBox nameBox = new ThemedEditBox(this.f_96547_, x + 1, y + 1, w - 2, ROW_HEIGHT - 2, Component.m_237113_("Name"));
        nameBox.m_94199_(64);
        nameBox.m_94144_(customName);
        nameBox.m_257771_(Component.m_237113_("Name your spell...").m_130938_(s -> s.m_178520_(0x808080)));
        nameBox.m_94151_(v -> customName = v);
        this.m_142416_(nameBox);
        y += 20;

        this.m_142416_(ThemedButton.themed(Component.m_237113_("Load Held Scroll (edit)"), b -> loadHeldScroll())
                .tooltip(Component.m_237113_("Load the crafted scroll in your main hand (or offhand) to edit it; Craft then overwrites that scroll"))
                .bounds(x, y, w, ROW_HEIGHT).build());
        y += ROW_STEP;

        // Exports a copy of the param map with the current name and level. The chat message is
        // only sent when a player exists, and a null file means the write failed.
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Export .json"), b -> {
                    File f = SpellJsonIO.export(template.id(), customName, new HashMap<>(values.asMap()), spellLevel);
                    if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                        this.f_96541_.f_91074_.m_5661_(f != null
                                ? Component.m_237113_("Exported to config/cc spells lib/" + f.getName())
                                : Component.m_237113_("Export failed (couldn't write the file)."), false);
                    }
                })
                .bounds(x, y, halfW, ROW_HEIGHT).build());
        // Import passes the loaded params and name to applyLoaded, which replaces the whole spell
        // and clears editing mode.
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Import .json"),
                        b -> SpellJsonIO.importSpell(this, template, spell -> applyLoaded(spell.params(), spell.customName())))
                .bounds(x + halfW + GAP, y, w - halfW - GAP, ROW_HEIGHT).build());
        y += ROW_STEP;

        // The server's spell library: approved spells built by players.
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Spell Library"),
                        b -> this.f_96541_.m_91152_(new SpellLibraryScreen(this, template.id(), entry ->
                                applyLoaded(entry.params(), entry.name()))))
                .style(ThemedButton.Style.ACCENT)
                .tooltip(Component.m_237113_("Browse approved spells made by other players and load one to craft"))
                .bounds(x, y, halfW, ROW_HEIGHT).build());
        // Hands a copy of the current params and name to the submission screen, so later edits
        // here do not change what is being submitted.
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Submit"),
                        b -> this.f_96541_.m_91152_(new SubmitSpellScreen(this, customName, template.id(),
                                new HashMap<>(values.asMap()))))
                .tooltip(Component.m_237113_("Send this spell to the server's Spell Library for an admin to approve"))
                .bounds(x + halfW + GAP, y, w - halfW - GAP, ROW_HEIGHT).build());
        y += ROW_STEP;

        // The text coder: edit the whole spell as one [header] + key = value buffer.
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Spell Coder"),
                        b -> this.f_96541_.m_91152_(new SpellCoderScreen(this, values, coderHost())))
                .style(ThemedButton.Style.ACCENT)
                .tooltip(Component.m_237113_("Edit the whole spell as text: [template_id] blocks with key = value lines, [meteor x5] for copies"))
                .bounds(x, y, halfW, ROW_HEIGHT).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Template Coder"),
                b -> this.f_96541_.m_91152_(new TemplateCoderScreen(this)))
                .style(ThemedButton.Style.ACCENT)
                .tooltip(Component.m_237113_("Make your own spell templates from actions (props, arcs, explosions, beams, entities, loops...). Saving needs operator."))
                .bounds(x + halfW + GAP, y, w - halfW - GAP, ROW_HEIGHT).build());
        y += ROW_STEP;

        // Same export as above, but into the creative-tab folder; success or failure is reported
        // in chat when a player exists.
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Add to Custom Spells Tab"), b -> {
                    File f = SpellJsonIO.exportToCustomTab(template.id(), customName,
                            new HashMap<>(values.asMap()), spellLevel);
                    if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                        this.f_96541_.f_91074_.m_5661_(f != null
                                ? Component.m_237113_("Saved to config/cc spells tab/" + f.getName()
                                        + " - it appears in the Custom Spells creative tab next time you join a world.")
                                : Component.m_237113_("Couldn't save to the Custom Spells tab folder."), false);
                    }
                })
                .tooltip(Component.m_237113_("Save this spell into the modpack's Custom Spells creative tab (config/cc spells tab/)"))
                .bounds(x, y, w, ROW_HEIGHT).build());
        y += ROW_STEP + 6;

        // Label shows the school id without its namespace. A click moves to the next entry in
        // SCHOOLS (or the first when the current one is unknown), then a rebuild redraws the
        // label.
        this.m_142416_(ThemedButton.themed(Component.m_237113_("School: " + shortName(HybridSpellTemplate.getSchool(values))), b -> {
                    values.setRaw("school", nextSchool(HybridSpellTemplate.getSchool(values)));
                    rebuild();
                })
                .tooltip(Component.m_237113_("Click to cycle the spell's school"))
                .bounds(x, y, w, ROW_HEIGHT).build());
        y += ROW_STEP;

        this.m_142416_(ThemedButton.themed(Component.m_237113_("Level: " + spellLevel), b -> {
                    // Cycles 1→2→3→4→5→1.
                    spellLevel = spellLevel >= 5 ? 1 : spellLevel + 1;
                    rebuild();
                })
                .tooltip(Component.m_237113_("Click to cycle the spell level (1-5)"))
                .bounds(x, y, w, ROW_HEIGHT).build());
        y += ROW_STEP + 6;

        // Width of the small clear buttons; the picker button beside each takes 150 - 18 - 4 = 128
        // px.
        int clearW = 18;
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Morph: " + (scrollIconItemId.isBlank() ? "Default" : shortName(scrollIconItemId))), b ->
                        this.f_96541_.m_91152_(new RegistryPickerScreen(this, Component.m_237113_("Pick a Scroll Morph"),
                                ForgeRegistries.ITEMS, location -> {
                                    // Stored both in the field and in the "__scrollIcon" param, so
                                    // the packet fields and the params map agree.
                                    scrollIconItemId = location.toString();
                                    values.setRaw("__scrollIcon", scrollIconItemId);
                                    rebuild();
                                }, true)))
                .tooltip(Component.m_237113_("Make the scroll item itself look like another item, or a picture from config/cc spell icons/ (new pictures need F3+T)"))
                .bounds(x, y, w - clearW - GAP, ROW_HEIGHT).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("x"), b -> {
                    // Clearing writes empty strings to both places, which the label then shows as
                    // "Default".
                    scrollIconItemId = "";
                    values.setRaw("__scrollIcon", "");
                    rebuild();
                })
                .style(ThemedButton.Style.DANGER)
                .tooltip(Component.m_237113_("Clear scroll morph"))
                .bounds(x + w - clearW, y, clearW, ROW_HEIGHT).build());
        y += ROW_STEP;

        this.m_142416_(ThemedButton.themed(Component.m_237113_("Icon: " + (spellIconItemId.isBlank() ? "Default" : shortName(spellIconItemId))), b ->
                        this.f_96541_.m_91152_(new RegistryPickerScreen(this, Component.m_237113_("Pick a Spell Icon"),
                                ForgeRegistries.ITEMS, location -> {
                                    spellIconItemId = location.toString();
                                    values.setRaw("__spellIcon", spellIconItemId);
                                    rebuild();
                                }, true)))
                .tooltip(Component.m_237113_("The spell's icon in the spell-select bar / Class Core display: any item, or a picture from config/cc spell icons/"))
                .bounds(x, y, w - clearW - GAP, ROW_HEIGHT).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("x"), b -> {
                    spellIconItemId = "";
                    values.setRaw("__spellIcon", "");
                    rebuild();
                })
                .style(ThemedButton.Style.DANGER)
                .tooltip(Component.m_237113_("Clear spell icon"))
                .bounds(x + w - clearW, y, clearW, ROW_HEIGHT).build());
        y += ROW_STEP + 6;

        // Counts shown under the icon buttons; they are refreshed on every rebuild because add and
        // remove actions all call rebuild().
        int tabCount = HybridSpellTemplate.activeComponentIds(values).size();
        int animCount = CastAnimationStack.instanceKeys(values).size();
        sidebarLabels.add(new Label(tabCount + " effect" + (tabCount == 1 ? "" : "s")
                + ", " + animCount + " animation" + (animCount == 1 ? "" : "s"), x, y, w, 0xFF9AA4AF));
        // Shown only while a held scroll is loaded, because Craft will then overwrite that scroll
        // instead of making a new one.
        if (editingHand != null) {
            sidebarLabels.add(new Label("Editing held scroll", x, y + 10, w, 0xFF56C767));
        }

        // Craft sits at bottomY - 40 with a 20 px height, leaving a 4 px gap above Close, which
        // fills the last 16 px of the panel.
        int bottomY = startY() + panelHeight();
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Craft"), b -> onCraft())
                .style(ThemedButton.Style.PRIMARY)
                .bounds(x, bottomY - (ROW_HEIGHT + 4) - GAP - ROW_HEIGHT, w, ROW_HEIGHT + 4).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Close"), b -> this.m_7379_())
                .style(ThemedButton.Style.DANGER)
                .bounds(x, bottomY - ROW_HEIGHT, w, ROW_HEIGHT).build());
    }

    // ---- Main area: scrolling tabs + active component ------------------------

    private void rebuildMain() {
        clearMain();
        layoutMain();
        // A smaller layout (after removing an effect, or a narrower tab
        // strip) must pull the scroll position back into range.
        int clamped = Math.max(0, Math.min(scroll, maxScroll));
        if (clamped != scroll) {
            scroll = clamped;
            clearMain();
            layoutMain();
        }
    }

    /** Removes every scrolled main-area widget and label (sidebar untouched). */
    private void clearMain() {
        // Drops focus first when it is on a widget about to be removed, so keyboard input does not
        // keep going to a widget that is no longer on screen.
        Object focused = this.m_7222_();
        if (focused instanceof AbstractWidget aw && mainWidgets.contains(aw)) {
            this.m_7522_(null);
        }
        for (AbstractWidget w : mainWidgets) {
            this.m_169411_(w);
        }
        mainWidgets.clear();
        mainLabels.clear();
    }

    /** Main-area widget that must ignore the scroll offset (tab buttons). */
    private void addFixed(AbstractWidget widget) {
        mainWidgets.add(widget);
        this.m_142416_(widget);
    }

    /** Adds a scrolled widget only when fully inside the viewport; returns
     *  whether it was created (culled widgets never hit the screen). */
    private boolean addScrolled(AbstractWidget widget) {
        if (widget.m_252907_() < viewportTop
                || widget.m_252907_() + widget.m_93694_() > viewportBottom) {
            return false;
        }
        mainWidgets.add(widget);
        this.m_142416_(widget);
        return true;
    }

    /** Label that scrolls with the content; culled when outside the viewport. */
    private void addScrolledLabel(String text, int x, int y, int maxWidth) {
        // Treats a label as 8 px tall and drops it unless that whole height fits in the viewport.
        if (y < viewportTop || y + 8 > viewportBottom) {
            return;
        }
        mainLabels.add(new Label(text, x, y, maxWidth, LABEL_COLOR));
    }

    /**
     * Builds the tab strip, then the header for the chosen tab, then fixes the viewport just below
     * them. Content starts at viewportTop - scroll, and maxScroll is content height minus viewport
     * height. For example, 600 px of rows in a 400 px viewport allows scrolling by 200.
     */
    private void layoutMain() {
        int x = mainX();
        int w = mainWidth();
        int y = startY() + 16;

        y = buildTabs(x, y, w);

        // The header varies by tab type: the animations pseudo-tab gets an add button and hint, a
        // component gets its name and Remove button, and null gets none.
        if (ANIMATIONS_TAB.equals(selectedTab)) {
            y = buildAnimationsHeader(x, y, w);
        } else if (selectedTab != null) {
            y = buildEffectHeader(x, y, w, selectedTab);
        }

        viewportTop = y + 2;
        viewportBottom = startY() + panelHeight() - 4;

        int cy = viewportTop - scroll;
        int contentStart = cy;
        if (ANIMATIONS_TAB.equals(selectedTab)) {
            cy = buildAnimationRows(x, cy, contentWidth());
        } else if (selectedTab != null) {
            cy = buildEffectSections(x, cy, contentWidth(), selectedTab);
        } else {
            // Placeholder shown only when the spell has no components and the animations tab is
            // not selected.
            addScrolledLabel("No effects yet \u2014 click \"+ Add Effect\" above to start building a spell.",
                    x, cy + 4, w);
            cy += ROW_STEP;
        }
        maxScroll = Math.max(0, (cy - contentStart) - (viewportBottom - viewportTop));
    }

    /** The tab strip: one button per active component + "Animations", then
     *  an "+ Add Effect" button. The strip is height-capped at two rows —
     *  once more buttons than that would fit (each is held at least ~110px
     *  wide), the strip collapses to a selector row: < name > opening a
     *  searchable list of every effect. Returns the y below the strip. */
    private int buildTabs(int x, int y, int w) {
        // Builds display names in active order, numbering repeats: two components of the same
        // template become "Fireball" and "Fireball #2".
        List<String> active = HybridSpellTemplate.activeComponentIds(values);
        Map<String, String> entries = new LinkedHashMap<>();
        Map<String, Integer> nameSeen = new HashMap<>();
        for (String id : active) {
            String base = componentName(id);
            int n = nameSeen.merge(base, 1, Integer::sum);
            entries.put(id, n > 1 ? base + " #" + n : base);
        }

        // One column per 110 px with at least 2. For w = 802 that gives 7 columns, each (802 - 24)
        // / 7 = 111 px wide.
        int cols = Math.max(2, w / 110);
        int tabW = (w - GAP * (cols - 1)) / cols;
        // Counts the two extra buttons; for example, 5 components make 7 slots, which fit 1 row of
        // 7, while 13 components make 15 slots, which need 3 rows and switch to the compact strip.
        int tabSlots = entries.size() + 2; // + "Animations" + "+ Add Effect"
        int totalRows = (tabSlots + cols - 1) / cols;
        if (totalRows > MAX_TAB_ROWS) {
            return buildCompactTabs(x, y, w, active, entries);
        }
        for (int i = 0; i < tabSlots; i++) {
            int col = i % cols;
            int bx = x + col * (tabW + GAP);
            int by = y + (i / cols) * TAB_STEP;
            // The last column takes whatever width remains up to the strip's right edge, absorbing
            // the rounding left over from the integer tabW.
            int bw = col == cols - 1 ? w - (bx - x) : tabW;
            if (i < entries.size()) {
                String id = active.get(i);
                boolean selected = id.equals(selectedTab);
                addFixed(ThemedButton.themed(Component.m_237113_(entries.get(id)), b -> selectTab(id))
                        .style(selected ? ThemedButton.Style.ACCENT : ThemedButton.Style.DEFAULT)
                        .tooltip(Component.m_237113_(entries.get(id)))
                        .bounds(bx, by, bw, TAB_HEIGHT).build());
            } else if (i == entries.size()) {
                boolean selected = ANIMATIONS_TAB.equals(selectedTab);
                int animCount = CastAnimationStack.instanceKeys(values).size();
                addFixed(ThemedButton.themed(Component.m_237113_("Animations (" + animCount + ")"),
                                b -> selectTab(ANIMATIONS_TAB))
                        .style(selected ? ThemedButton.Style.ACCENT : ThemedButton.Style.DEFAULT)
                        .tooltip(Component.m_237113_("Cast animation stack"))
                        .bounds(bx, by, bw, TAB_HEIGHT).build());
            } else {
                // The picker returns a template; addComponentLikeExisting adds it to values and
                // returns the new component id, which becomes the selected tab at scroll 0.
                addFixed(ThemedButton.themed(Component.m_237113_("+ Add Effect"), b ->
                                this.f_96541_.m_91152_(new ComponentPickerScreen(this, tpl -> {
                                    selectedTab = HybridSpellTemplate.addComponentLikeExisting(values, tpl.id());
                                    scroll = 0;
                                    rebuild();
                                })))
                        .style(ThemedButton.Style.PRIMARY)
                        .bounds(bx, by, bw, TAB_HEIGHT).build());
            }
        }
        // Next free y: all used tab rows plus a 4 px gap before the header.
        return y + totalRows * TAB_STEP + 4;
    }

    /** Compact strip for many effects: [<] current [>] [All Effects] [Animations] [+ Add Effect]
     *  on a single row. "All Effects" opens EffectListScreen (search + jump-to). */
    private int buildCompactTabs(int x, int y, int w, List<String> active, Map<String, String> entries) {
        // Compact strip layout: two 22 px arrows, three list-width buttons clamped to 90..120 px,
        // and a centre button that takes the rest. For w = 802, listW = 114 and centerW = 802 - 44
        // - 342 - 20 = 396.
        int navW = 22;
        int listW = Math.min(120, Math.max(90, w / 7));
        int centerW = w - navW * 2 - listW * 3 - GAP * 5;
        // -1 when the animations tab or nothing is selected; the arrows and the centre label both
        // handle that case.
        int idx = active.indexOf(selectedTab);

        // Opens the searchable list with the current names and selection; picking an entry comes
        // back through selectTab.
        Runnable openList = () -> this.f_96541_.m_91152_(new EffectListScreen(this, active, entries, selectedTab, this::selectTab));

        int cx = x;
        addFixed(ThemedButton.themed(Component.m_237113_("<"), b -> {
                    // Steps back with wrap-around: from the first, or from a non-component tab
                    // (idx -1), it goes to the last component.
                    int prev = idx <= 0 ? active.size() - 1 : idx - 1;
                    selectTab(active.get(prev));
                })
                .tooltip(Component.m_237113_("Previous effect"))
                .bounds(cx, y, navW, TAB_HEIGHT).build());
        cx += navW + GAP;

        // Centre text such as "3/14  Meteor" for a component; otherwise it shows "Animations" or a
        // prompt.
        String current = idx >= 0 ? (idx + 1) + "/" + active.size() + "  " + entries.get(selectedTab)
                : ANIMATIONS_TAB.equals(selectedTab) ? "Animations" : "Pick an effect...";
        addFixed(ThemedButton.themed(Component.m_237113_(current), b -> openList.run())
                .style(idx >= 0 ? ThemedButton.Style.ACCENT : ThemedButton.Style.DEFAULT)
                .tooltip(Component.m_237113_("Click to pick from every effect in this spell"))
                .bounds(cx, y, centerW, TAB_HEIGHT).build());
        cx += centerW + GAP;

        addFixed(ThemedButton.themed(Component.m_237113_(">"), b -> {
                    // Steps forward with wrap-around: from the last component, or from idx -1, it
                    // goes to the first.
                    int next = idx >= 0 && idx < active.size() - 1 ? idx + 1 : 0;
                    selectTab(active.get(next));
                })
                .tooltip(Component.m_237113_("Next effect"))
                .bounds(cx, y, navW, TAB_HEIGHT).build());
        cx += navW + GAP;

        addFixed(ThemedButton.themed(Component.m_237113_("All Effects (" + active.size() + ")"), b -> openList.run())
                .tooltip(Component.m_237113_("Searchable list of every effect in this spell"))
                .bounds(cx, y, listW, TAB_HEIGHT).build());
        cx += listW + GAP;

        int animCount = CastAnimationStack.instanceKeys(values).size();
        addFixed(ThemedButton.themed(Component.m_237113_("Animations (" + animCount + ")"), b -> selectTab(ANIMATIONS_TAB))
                .style(ANIMATIONS_TAB.equals(selectedTab) ? ThemedButton.Style.ACCENT : ThemedButton.Style.DEFAULT)
                .tooltip(Component.m_237113_("Cast animation stack"))
                .bounds(cx, y, listW, TAB_HEIGHT).build());
        cx += listW + GAP;

        addFixed(ThemedButton.themed(Component.m_237113_("+ Add Effect"), b ->
                        this.f_96541_.m_91152_(new ComponentPickerScreen(this, tpl -> {
                            selectedTab = HybridSpellTemplate.addComponentLikeExisting(values, tpl.id());
                            scroll = 0;
                            rebuild();
                        })))
                .style(ThemedButton.Style.PRIMARY)
                .bounds(cx, y, x + w - cx, TAB_HEIGHT).build());
        return y + TAB_STEP + 4;
    }

    /**
     * Scroll resets only when the tab actually changes; re-selecting the same tab keeps the
     * position but still rebuilds everything, including sidebar counts.
     */
    private void selectTab(String id) {
        if (!id.equals(selectedTab)) {
            selectedTab = id;
            scroll = 0;
        }
        rebuild();
    }

    /** Display name of a component, looked up from its bundled template id. */
    private String componentName(String compId) {
        return SpellMakerTemplates.get(HybridSpellTemplate.templateIdOf(compId))
                .map(SpellMakerTemplate::displayName)
                .orElse(compId);
    }

    /** Title row: effect name, category, and the remove button. */
    private int buildEffectHeader(int x, int y, int w, String compId) {
        int removeW = 110;
        String category = SpellMakerTemplates.get(HybridSpellTemplate.templateIdOf(compId))
                .map(t -> t.category().displayName()).orElse("");
        mainLabels.add(new Label(componentName(compId) + (category.isEmpty() ? "" : "  -  " + category),
                x, y + 4, w - removeW - GAP, 0xFFFFFFFF));

        addFixed(ThemedButton.themed(Component.m_237113_("Remove Effect"), b -> {
                    HybridSpellTemplate.removeComponent(values, compId);
                    selectedTab = null;
                    rebuild();
                })
                .style(ThemedButton.Style.DANGER)
                .tooltip(Component.m_237113_("Remove " + componentName(compId) + " from this spell"))
                .bounds(x + w - removeW, y, removeW, TAB_HEIGHT + 2).build());
        // Header height is one row plus 2 px, so the viewport starts 20 px below the header's top.
        return y + ROW_STEP + 2;
    }

    /** Parameter key with the "<componentId>__" prefix stripped, so it can
     *  be matched on the raw parameter name. */
    private static String rawKey(String compId, ParamDef def) {
        String prefix = compId + "__";
        return def.key().startsWith(prefix) ? def.key().substring(prefix.length()) : def.key();
    }

    /** Label without the redundant "<Component>: " prefix the bundled
     *  templates use (the tab already names the component). */
    private String shortLabel(String compId, ParamDef def) {
        String prefix = componentName(compId) + ": ";
        return def.label().startsWith(prefix) ? def.label().substring(prefix.length()) : def.label();
    }

    /** Classifies a raw hybrid parameter into its section of the effect tab. */
    private static Section sectionOf(String key, ParamType type) {
        if (key.startsWith("castSound")) {
            return Section.SOUNDS;
        }
        if (key.startsWith("hitSound")) {
            return Section.HIT_SOUNDS;
        }
        if (key.startsWith("killSound")) {
            return Section.KILL_SOUNDS;
        }
        if (key.startsWith("sfx_") || key.startsWith("builtinSounds")) {
            return Section.BUILTIN_SOUNDS;
        }
        if (type == ParamType.SOUND) {
            return Section.BUILTIN_SOUNDS;
        }
        if (CastDirection.KEYS.contains(key)) {
            return Section.CAST_DIRECTION;
        }
        // Trail sparkle particles are grouped with the other particles;
        // the rest of the vfx keys keep the Extra VFX section.
        if (key.startsWith("vfxTrailSparkle") || key.equals("vfxTrailParticle")) {
            return Section.PARTICLES;
        }
        if (key.startsWith("vfx")) {
            return Section.VFX;
        }
        if (key.startsWith("beam") || type == ParamType.BEAM_STYLE) {
            return Section.BEAMS;
        }
        if (key.startsWith("applyOnHitEffect") || key.startsWith("onHitEffect")) {
            return Section.ON_HIT;
        }
        if (type == ParamType.PARTICLE || key.startsWith("particle")) {
            return Section.PARTICLES;
        }
        if (key.matches("step\\d+.*")) {
            return Section.STEPS;
        }
        if (key.matches("outcome\\d+.*")) {
            return Section.OUTCOMES;
        }
        if (key.equals("spellId") || key.equals("spellLevel")) {
            return Section.BOUND_SPELL;
        }
        if (key.equals("damageOverTime") || key.startsWith("dot")) {
            return Section.DOT;
        }
        if (type == ParamType.FACING || key.matches(".*Rot(Pitch|Yaw|Roll)")) {
            return Section.VISUALS;
        }
        if (type == ParamType.ITEM || type == ParamType.MODEL || type == ParamType.ENTITY
                || type == ParamType.SOUND || key.startsWith("entity") || key.equals("useEntity")
                || key.endsWith("Scale")) {
            return Section.VISUALS;
        }
        return Section.GENERAL;
    }

    /**
     * Groups this component's params by section, keeping their original order within each group.
     * Empty sections are skipped entirely, folded sections show only their header, and each
     * section is followed by 4 px of space.
     */
    private int buildEffectSections(int x, int y, int w, String compId) {
        Map<Section, List<ParamDef>> grouped = new LinkedHashMap<>();
        for (Section s : Section.values()) {
            grouped.put(s, new ArrayList<>());
        }
        for (ParamDef def : HybridSpellTemplate.componentParams(compId, values)) {
            grouped.get(sectionOf(rawKey(compId, def), def.type())).add(def);
        }
        for (Map.Entry<Section, List<ParamDef>> entry : grouped.entrySet()) {
            Section section = entry.getKey();
            List<ParamDef> defs = entry.getValue();
            if (defs.isEmpty()) {
                continue;
            }
            boolean open = !COLLAPSED.contains(section);
            y = buildSectionHeader(x, y, w, compId, section, defs.size(), open);
            if (open) {
                y = buildParamGrid(x, y, w, compId, defs);
            }
            y += 4;
        }
        return y;
    }

    /** Collapsible header for one section; repeatable sections also get
     *  slot +/- buttons, and Beams gets a presets button. */
    private int buildSectionHeader(int x, int y, int w, String compId, Section section, int paramCount, boolean open) {
        List<ThemedButton> slotButtons = new ArrayList<>();
        int btnW = 22;
        switch (section) {
            case PARTICLES -> {
                // Particle slots can only be added or removed for components that have a primary
                // particle; otherwise the section gets no buttons.
                if (HybridSpellTemplate.hasPrimaryParticle(compId)) {
                    slotButtons.add(slotButton("+", "Add a particle slot", () -> HybridSpellTemplate.addParticleSlot(values, compId), btnW));
                    slotButtons.add(slotButton("-", "Remove the last particle slot", () -> HybridSpellTemplate.removeParticleSlot(values, compId), btnW));
                }
            }
            case HIT_SOUNDS -> {
                String prefix = "hitSound";
                slotButtons.add(slotButton("+", "Stack another on-hit sound",
                        () -> HybridSpellTemplate.addHookSoundSlot(values, compId, prefix), btnW));
                slotButtons.add(slotButton("-", "Remove the last on-hit sound",
                        () -> HybridSpellTemplate.removeHookSoundSlot(values, compId, prefix), btnW));
            }
            case KILL_SOUNDS -> {
                String prefix = "killSound";
                slotButtons.add(slotButton("+", "Stack another on-kill sound",
                        () -> HybridSpellTemplate.addHookSoundSlot(values, compId, prefix), btnW));
                slotButtons.add(slotButton("-", "Remove the last on-kill sound",
                        () -> HybridSpellTemplate.removeHookSoundSlot(values, compId, prefix), btnW));
            }
            case SOUNDS -> {
                slotButtons.add(slotButton("+", "Stack another cast sound", () -> HybridSpellTemplate.addCastSoundSlot(values, compId), btnW));
                slotButtons.add(slotButton("-", "Remove the last cast sound", () -> HybridSpellTemplate.removeCastSoundSlot(values, compId), btnW));
            }
            case STEPS -> {
                if (HybridSpellTemplate.hasStepPattern(compId)) {
                    slotButtons.add(slotButton("+", "Add a step", () -> HybridSpellTemplate.addStepSlot(values, compId), btnW));
                }
            }
            case OUTCOMES -> {
                if (HybridSpellTemplate.hasRouletteOutcomes(compId)) {
                    slotButtons.add(slotButton("+", "Add an outcome", () -> HybridSpellTemplate.addOutcomeSlot(values, compId), btnW));
                    slotButtons.add(slotButton("-", "Remove the last outcome", () -> HybridSpellTemplate.removeOutcomeSlot(values, compId), btnW));
                }
            }
            case ON_HIT -> {
                if (HybridSpellTemplate.hasOnHitEffect(compId)) {
                    slotButtons.add(slotButton("+", "Add another effect on hit", () -> HybridSpellTemplate.addOnHitEffectSlot(values, compId), btnW));
                    slotButtons.add(slotButton("-", "Remove the last effect on hit", () -> HybridSpellTemplate.removeOnHitEffectSlot(values, compId), btnW));
                }
            }
            // Preset picker; applying a preset writes the beam keys under this component's prefix
            // and unfolds Beams so the result can be seen.
            case BEAMS -> slotButtons.add(ThemedButton.themed(Component.m_237113_("Presets..."), b ->
                            this.f_96541_.m_91152_(new ChoicePickerScreen(this,
                                    Component.m_237113_("Pick a Beam Preset"),
                                    ChoicePickerScreen.beamPresets(), name -> {
                                BeamFx.Preset preset = ChoicePickerScreen.presetNamed(name);
                                if (preset != null) {
                                    BeamFx.applyPreset(values, compId + "__", preset);
                                    COLLAPSED.remove(Section.BEAMS);
                                }
                            })))
                    .style(ThemedButton.Style.ACCENT)
                    .tooltip(Component.m_237113_("Pick a ready-made beam look (Energy Slash, Lightning Bolt, Void Beam...). You can still tweak every row after."))
                    .bounds(0, 0, 90, TAB_HEIGHT).build());
            default -> { }
        }
        // Total width of the slot buttons, each counted with its trailing gap.
        int slotsW = 0;
        for (ThemedButton slot : slotButtons) {
            slotsW += slot.m_5711_() + GAP;
        }
        int headerW = w - slotsW;
        addScrolled(ThemedButton.themed(Component.m_237113_((open ? "\u25be " : "\u25b8 ") + section.title + " (" + paramCount + ")"), b -> {
                    // Toggles the fold. remove returns true when the section was folded (it now
                    // opens); otherwise it gets folded. COLLAPSED is static, so the fold state
                    // carries over to later screens in the same session. Only the main area is
                    // relaid out.
                    if (!COLLAPSED.remove(section)) {
                        COLLAPSED.add(section);
                    }
                    rebuildMain();
                })
                .style(open ? ThemedButton.Style.PRIMARY : ThemedButton.Style.DEFAULT)
                .bounds(x, y, headerW, TAB_HEIGHT).build());
        // Places each slot button after the header with a GAP between them, then adds it with the
        // same viewport culling as the header.
        int sx = x + headerW + GAP;
        for (ThemedButton slot : slotButtons) {
            slot.m_252865_(sx);
            slot.m_253211_(y);
            addScrolled(slot);
            sx += slot.m_5711_() + GAP;
        }
        // Next content starts one tab step plus 2 px below the header.
        return y + TAB_STEP + 2;
    }

    /**
     * Builds a header action button; "+" is drawn as primary and anything else as danger. The
     * action mutates values and then rebuilds everything, because slot changes alter the param
     * list and the sidebar counts.
     */
    private ThemedButton slotButton(String label, String tooltip, Runnable action, int w) {
        return ThemedButton.themed(Component.m_237113_(label), b -> {
                    action.run();
                    rebuild();
                })
                .style(label.equals("+") ? ThemedButton.Style.PRIMARY : ThemedButton.Style.DANGER)
                .tooltip(Component.m_237113_(tooltip))
                .bounds(0, 0, w, TAB_HEIGHT).build();
    }

    /**
     * Uses two columns when the width is at least 440, otherwise one; columns are separated by 2 ×
     * GAP. For w = 600: cellW = (600 - 8) / 2 = 296, and the second column starts 304 px in.
     */
    private int buildParamGrid(int x, int y, int w, String compId, List<ParamDef> defs) {
        int cols = w >= 440 ? 2 : 1;
        int cellW = (w - GAP * 2 * (cols - 1)) / cols;
        int col = 0;
        for (ParamDef def : defs) {
            // A SPELL_ID row always starts on a fresh row and uses the full width, so a
            // half-filled row is closed first.
            boolean wide = def.type() == ParamType.SPELL_ID; // bind/spell-id rows take the full width
            if (wide && col != 0) {
                col = 0;
                y += ROW_STEP;
            }
            addParamCell(x + col * (cellW + GAP * 2), y, wide ? w : cellW, compId, def);
            if (wide || ++col >= cols) {
                col = 0;
                y += ROW_STEP;
            }
        }
        // Closes a final half row so the next section starts below it.
        if (col != 0) {
            y += ROW_STEP;
        }
        return y;
    }

    /** One parameter, inside a section grid. Widgets are clipped against
     *  the viewport so scrolled content never lands on the title row. */
    private void addParamCell(int x, int y, int cellW, String compId, ParamDef def) {
        String label = shortLabel(compId, def);
        Tooltip tip = Tooltip.m_257550_(Component.m_237113_(label));
        switch (def.type()) {
            case FLOAT, INT: {
                // Label width is half the cell, or the cell less 70 px, whichever is smaller, but
                // at least 60 when half allows. For cellW 296 that is 148; for cellW 120 it is 60.
                int labelW = Math.min(cellW / 2, Math.max(60, cellW - 70));
                EditBox box = new ThemedEditBox(this.f_96547_, x + labelW + 1, y + 1, cellW - labelW - 2, ROW_HEIGHT - 2, Component.m_237113_(label));
                // Accepts partial numbers such as "-", "." or "3." so typing is not blocked. An
                // emptied box stores the default value rather than an empty string.
                box.m_94153_(s -> s.isEmpty() || s.matches("-?[0-9]*\\.?[0-9]*"));
                box.m_94144_(values.getRaw(def.key(), def.defaultValue()));
                box.m_94151_(v -> values.setRaw(def.key(), v.isEmpty() ? def.defaultValue() : v));
                box.m_257544_(tip);
                // The label is only added when the box itself survived culling, so a culled row
                // leaves no stray text.
                if (addScrolled(box)) {
                    addScrolledLabel(label, x, y + 4, labelW - GAP);
                }
                break;
            }
            case PATTERN:
                // Cycles through the split patterns; a stored value not in the list jumps to the
                // first entry.
                addCellButton(x, y, cellW, label + ": " + raw(def), label + " (click to cycle)", b -> {
                    values.setRaw(def.key(), nextInArray(SplitPatterns.ALL, raw(def)));
                    rebuildMain();
                });
                break;
            case FLIGHT_PATTERN:
                addCellButton(x, y, cellW, label + ": " + raw(def), label + " (click to cycle)", b -> {
                    values.setRaw(def.key(), nextInArray(TrajectoryPatterns.ALL, raw(def)));
                    rebuildMain();
                });
                break;
            case COLOR: {
                // Unparseable colours show as white (0xFFFFFF); the text shows the value as six
                // uppercase hex digits, for example "#FF8000".
                int rgb = BeamFx.parseColor(raw(def), 0xFFFFFF);
                String hex = String.format(Locale.ROOT, "#%06X", rgb);
                addScrolled(ThemedButton.themed(
                        Component.m_237113_("\u25a0 ").m_130938_(s -> s.m_131148_(TextColor.m_131266_(rgb)))
                                .m_7220_(Component.m_237113_(label + ": " + hex)), b ->
                                this.f_96541_.m_91152_(new ColorPickerScreen(this,
                                        Component.m_237113_("Pick " + label), rgb, picked -> {
                                    // The picked colour is stored as "#RRGGBB" and a full rebuild
                                    // shows the new swatch.
                                    values.setRaw(def.key(), String.format(Locale.ROOT, "#%06X", picked));
                                    rebuild();
                                })))
                        .tooltip(Component.m_237113_(label + " (click to open the color picker)"))
                        .bounds(x, y, cellW, ROW_HEIGHT).build());
                break;
            }
            case FACING:
                addCellButton(x, y, cellW, label + ": " + raw(def),
                        label + " (click to cycle): Auto = default, Billboard = faces you, Flat = lies on the ground, Follow Motion = points where it flies, Fixed = only the rotation rows", b -> {
                            values.setRaw(def.key(), nextInArray(VisualTransform.FACING_LABELS, raw(def)));
                            rebuildMain();
                        });
                break;
            case SCHOOL:
                addCellButton(x, y, cellW, label + ": " + shortName(raw(def)), label + " (click to cycle)", b -> {
                    values.setRaw(def.key(), nextSchool(raw(def)));
                    rebuildMain();
                });
                break;
            case BEAM_STYLE:
                // Keys ending in "Impact" pick from the impact choices; other beam-style keys pick
                // from the beam styles.
                if (def.key().endsWith("Impact")) {
                    addCellButton(x, y, cellW, label + ": " + raw(def) + "  \u25be",
                            label + " (click to choose): a hit effect drawn where the beam lands \u2014 flash, rings, rays, sparks, a rune circle...", b ->
                                    this.f_96541_.m_91152_(new ChoicePickerScreen(this,
                                            Component.m_237113_("Pick an Impact Effect"),
                                            ChoicePickerScreen.beamImpacts(),
                                            v -> values.setRaw(def.key(), v))));
                } else {
                    addCellButton(x, y, cellW, label + ": " + raw(def) + "  \u25be",
                            label + " (click to choose): Particles = the normal particle line, "
                                    + "Smooth Beam = glowing laser, Lightning = jagged crackling bolt, "
                                    + "Light Pillar = shoots out and fades toward the end, "
                                    + "Item Texture = the Beam Texture item stretched along it. The Beams header's Presets... button sets a whole look at once.", b ->
                                    this.f_96541_.m_91152_(new ChoicePickerScreen(this,
                                            Component.m_237113_("Pick a Beam Style"),
                                            ChoicePickerScreen.beamStyles(),
                                            v -> values.setRaw(def.key(), v))));
                }
                break;
            case BOOLEAN: {
                // The state is read when the cell is built; a click writes its opposite as "true"
                // or "false" and relays out, so the captured value matches what is displayed.
                boolean on = values.getBoolean(def.key(), Boolean.parseBoolean(def.defaultValue()));
                addScrolled(ThemedButton.themed(Component.m_237113_(label + ": " + (on ? "ON" : "OFF")), b -> {
                            values.setRaw(def.key(), String.valueOf(!on));
                            rebuildMain();
                        })
                        .style(on ? ThemedButton.Style.PRIMARY : ThemedButton.Style.DEFAULT)
                        .tooltip(Component.m_237113_(label + " (click to toggle)"))
                        .bounds(x, y, cellW, ROW_HEIGHT).build());
                break;
            }
            case ITEM:
                addCellButton(x, y, cellW, label + ": " + shortName(raw(def)), label, b -> openItemVisualPicker(def));
                break;
            case SPELL_ID: {
                // Label gets at most a third of the row (150 max), with room left for a 70 px Bind
                // button at the right. For w = 600 the box is 600 - 150 - 70 - 4 - 2 = 374 px
                // wide.
                int labelW = Math.min(150, cellW / 3);
                int bindW = 70;
                EditBox box = new ThemedEditBox(this.f_96547_, x + labelW + 1, y + 1, cellW - labelW - bindW - GAP - 2, ROW_HEIGHT - 2, Component.m_237113_(label));
                box.m_94199_(128);
                box.m_94144_(values.getRaw(def.key(), def.defaultValue()));
                box.m_257771_(Component.m_237113_("e.g. irons_spellbooks:firebolt"));
                box.m_94151_(v -> values.setRaw(def.key(), v));
                box.m_257544_(tip);
                if (addScrolled(box)) {
                    addScrolledLabel(label, x, y + 4, labelW - GAP);
                }
                addScrolled(ThemedButton.themed(Component.m_237113_("Bind Offhand"), b -> bindOffhandSpell(def))
                        .tooltip(Component.m_237113_("Copy the spell from the scroll/spellbook in your offhand"))
                        .bounds(x + cellW - bindW, y, bindW, ROW_HEIGHT).build());
                break;
            }
            case ENTITY:
                addCellButton(x, y, cellW, label + ": " + shortName(raw(def)), label, b -> openPicker(ForgeRegistries.ENTITY_TYPES, def));
                break;
            case PARTICLE:
                addCellButton(x, y, cellW, label + ": " + shortName(raw(def)), label, b -> openPicker(ForgeRegistries.PARTICLE_TYPES, def));
                break;
            case MOB_EFFECT:
                addCellButton(x, y, cellW, label + ": " + shortName(raw(def)), label, b -> openPicker(ForgeRegistries.MOB_EFFECTS, def));
                break;
            case SOUND:
                addCellButton(x, y, cellW, label + ": " + soundLabel(raw(def)), label, b -> openPicker(ForgeRegistries.SOUND_EVENTS, def));
                break;
            case MODEL:
                addCellButton(x, y, cellW, label + ": " + modelLabel(raw(def)), label, b -> openModelPicker(def));
                break;
            default:
                break;
        }
    }

    /**
     * Current stored string for a param, or its default when unset.
     */
    private String raw(ParamDef def) {
        return values.getRaw(def.key(), def.defaultValue());
    }

    /** A full-cell button that scrolls with the content. */
    private void addCellButton(int x, int y, int cellW, String text, String tooltip, Button.OnPress onPress) {
        addScrolled(ThemedButton.themed(Component.m_237113_(text), onPress)
                .tooltip(Component.m_237113_(tooltip))
                .bounds(x, y, cellW, ROW_HEIGHT).build());
    }

    // ---- Cast Animations tab ----------------------------------------------

    private int buildAnimationsHeader(int x, int y, int w) {
        addFixed(ThemedButton.themed(Component.m_237113_("+ Add Animation"), b ->
                        this.f_96541_.m_91152_(new AnimationPickerScreen(this, id -> {
                            CastAnimationStack.add(values, id);
                            rebuild();
                        })))
                .style(ThemedButton.Style.PRIMARY)
                .bounds(x, y, w, ROW_HEIGHT).build());
        y += ROW_STEP;
        mainLabels.add(new Label("#1 plays when the cast starts; later entries replay after their Delay. Stop At 0 = play out.",
                x, y + 2, w, 0xFF9AA4AF));
        return y + 14;
    }

    /**
     * One row per stack entry: step number, animation button, Delay and Stop At fields, and a
     * remove button. For w = 600: body = 600 - 20 - 18 - 12 = 550, animW = 220, each field 161,
     * and the box inside each field 161 - 42 = 119.
     */
    private int buildAnimationRows(int x, int y, int w) {
        List<CastAnimationStack.Entry> entries = CastAnimationStack.entries(values);
        if (entries.isEmpty()) {
            addScrolledLabel("No animations \u2014 the spell uses its default cast animation.", x, y + 4, w);
            return y + ROW_STEP;
        }

        int stepW = 20;
        int removeW = 18;
        int tagW = 42;
        int body = (w - stepW - removeW - GAP * 3);
        int animW = body * 2 / 5;
        int fieldW = (body - animW - GAP * 2) / 2;
        int editW = fieldW - tagW;

        for (int i = 0; i < entries.size(); i++) {
            CastAnimationStack.Entry entry = entries.get(i);
            // Rows refer to entries by instance key, not by position, so setters and remove act on
            // the right entry.
            String key = entry.instanceKey();
            String animName = SpellAnimationIds.displayName(entry.animationId());

            int cx = x;
            addScrolledLabel("#" + (i + 1), cx, y + 4, stepW - 2);
            cx += stepW + GAP;

            addScrolled(ThemedButton.themed(Component.m_237113_(animName), b ->
                            this.f_96541_.m_91152_(new AnimationPickerScreen(this, id -> {
                                CastAnimationStack.setAnimation(values, key, id);
                                rebuild();
                            })))
                    .tooltip(Component.m_237113_("Animation: " + animName + " (click to change)"))
                    .bounds(cx, y, animW, ROW_HEIGHT).build());
            cx += animW + GAP;

            EditBox delayBox = new ThemedEditBox(this.f_96547_, cx + tagW + 1, y + 1, editW - 2, ROW_HEIGHT - 2, Component.m_237113_("Delay (ticks)"));
            delayBox.m_94199_(6);
            delayBox.m_94153_(s -> s.isEmpty() || s.matches("[0-9]*"));
            delayBox.m_94144_(String.valueOf(entry.delayTicks()));
            // The digit-only filter and 6-character limit keep values at or below 999999, so
            // parseInt cannot overflow; an empty box stores 0.
            delayBox.m_94151_(v -> CastAnimationStack.setDelay(values, key, v.isEmpty() ? 0 : Integer.parseInt(v)));
            delayBox.m_257544_(Tooltip.m_257550_(Component.m_237113_("Delay before this animation plays (ticks, 20 = 1s)")));
            if (addScrolled(delayBox)) {
                addScrolledLabel("Delay", cx, y + 4, tagW - GAP);
            }
            cx += fieldW + GAP;

            EditBox stopBox = new ThemedEditBox(this.f_96547_, cx + tagW + 1, y + 1, editW - 2, ROW_HEIGHT - 2, Component.m_237113_("Stop At (ticks)"));
            stopBox.m_94199_(6);
            stopBox.m_94153_(s -> s.isEmpty() || s.matches("[0-9]*"));
            stopBox.m_94144_(String.valueOf(entry.stopAtTick()));
            // 0 means the animation is never force-stopped (see the tooltip); an empty box stores
            // 0.
            stopBox.m_94151_(v -> CastAnimationStack.setStopAtTick(values, key, v.isEmpty() ? 0 : Integer.parseInt(v)));
            stopBox.m_257544_(Tooltip.m_257550_(Component.m_237113_("Force-stop this animation at this tick (0 = play out)")));
            if (addScrolled(stopBox)) {
                addScrolledLabel("Stop At", cx, y + 4, tagW - GAP);
            }

            // Removes this entry by key and rebuilds, which renumbers the rows and updates the tab
            // and sidebar counts.
            addScrolled(ThemedButton.themed(Component.m_237113_("x"), b -> {
                        CastAnimationStack.remove(values, key);
                        rebuild();
                    })
                    .style(ThemedButton.Style.DANGER)
                    .tooltip(Component.m_237113_("Remove this animation"))
                    .bounds(x + w - removeW, y, removeW, ROW_HEIGHT).build());

            y += ROW_STEP;
        }
        return y;
    }

    /**
     * Without scrollable content the event goes to the superclass handler. Otherwise each notch
     * moves 36 px (2 rows) against the sign of scrollDelta, clamped to 0..maxScroll, and the main
     * area is relaid out. For example, scroll 0 with delta -1 gives 36.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollDelta) {
        if (maxScroll <= 0) {
            return super.m_6050_(mouseX, mouseY, scrollDelta);
        }
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(scrollDelta) * ROW_STEP * 2));
        rebuildMain();
        return true;
    }

    /** Copies the spell bound in the offhand scroll/spellbook into a
     *  spell-id field. */
    private void bindOffhandSpell(ParamDef def) {
        LocalPlayer player = this.f_96541_.f_91074_;
        if (player == null) {
            return;
        }
        ItemStack off = player.m_21206_();
        try {
            if (!ISpellContainer.isSpellContainer(off)) {
                return;
            }
            var spell = ISpellContainer.get(off).getSpellAtIndex(0);
            if (spell != null && spell.getSpell() != null) {
                values.setRaw(def.key(), spell.getSpell().getSpellId());
                rebuildMain();
            }
        } catch (Throwable ignored) {
            // Unreadable spell container — nothing to bind.
        }
    }

    /** Swaps in a whole parameter set (used by the Spell Coder): values are
     *  completed with template defaults, sidebar state re-read, and the
     *  first effect tab selected. */
    private void applyCode(Map<String, String> code) {
        // Copies the incoming map, so later edits here do not change the coder's map.
        values = new ParamValues(new HashMap<>(code));
        values.fillMissingDefaults(template.params());
        // Icons absent from the code keep their current values. The name and editingHand are left
        // as they are, unlike applyLoaded.
        scrollIconItemId = values.getRaw("__scrollIcon", scrollIconItemId);
        spellIconItemId = values.getRaw("__spellIcon", spellIconItemId);
        selectedTab = null;
        scroll = 0;
        rebuild();
    }

    /**
     * Adapter for the coder screen. Its reads return this screen's current fields, and its writes
     * update those fields (and the matching "__spellIcon"/"__scrollIcon" params) before
     * rebuilding. Saves reuse the same SpellJsonIO exports as the sidebar, and craft() sends and
     * closes exactly like the Craft button.
     */
    private SpellCoderScreen.Host coderHost() {
        return new SpellCoderScreen.Host() {
            @Override public String spellName() { return customName; }
            // Null names become empty so customName is never null.
            @Override public void setSpellName(String name) { customName = name == null ? "" : name; }
            @Override public void applyCode(Map<String, String> code) { SpellMakerScreen.this.applyCode(code); }
            @Override public String saveJson() {
                File f = SpellJsonIO.export(template.id(), customName, new HashMap<>(values.asMap()), spellLevel);
                return f != null ? "Saved to config/cc spells lib/" + f.getName() + " (Import .json loads it back)." : "Couldn't save the file.";
            }
            @Override public String saveToCreativeTab() {
                File f = SpellJsonIO.exportToCustomTab(template.id(), customName, new HashMap<>(values.asMap()), spellLevel);
                return f != null ? "Saved to the Custom Spells creative tab (" + f.getName() + ") - shows next time you join a world."
                        : "Couldn't save to the Custom Spells tab folder.";
            }
            @Override public void craft() { onCraft(); }
            @Override public String spellIcon() { return spellIconItemId; }
            @Override public String scrollMorph() { return scrollIconItemId; }
            @Override public void setIcons(String spellIcon, String scrollMorph) {
                spellIconItemId = spellIcon;
                scrollIconItemId = scrollMorph;
                values.setRaw("__spellIcon", spellIcon);
                values.setRaw("__scrollIcon", scrollMorph);
                SpellMakerScreen.this.rebuild();
            }
        };
    }

    /** Applies a spell fetched from the library/import into this maker. */
    private void applyLoaded(Map<String, String> map, String name) {
        values = new ParamValues(new HashMap<>(map));
        values.fillMissingDefaults(template.params());
        customName = name == null ? "" : name;
        editingHand = null;
        scrollIconItemId = values.getRaw("__scrollIcon", "");
        spellIconItemId = values.getRaw("__spellIcon", "");
        selectedTab = null;
        rebuild();
    }

    /** Loads the Spell Maker data off the crafted scroll in your hands so
     *  its effects can be edited; Craft then writes over that scroll. */
    private void loadHeldScroll() {
        LocalPlayer player = this.f_96541_.f_91074_;
        if (player == null) {
            return;
        }
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = player.m_21205_();
        if (!CraftedSpellData.hasData(stack)) {
            hand = InteractionHand.OFF_HAND;
            stack = player.m_21206_();
        }
        if (!CraftedSpellData.hasData(stack)) {
            return;
        }
        String held = CraftedSpellData.readTemplateId(stack);
        if (!template.id().equals(held)) {
            // Not made with this template; leave as-is.
            return;
        }
        // Reads the held scroll's values directly, without filling defaults as the other loaders
        // do.
        values = CraftedSpellData.readValues(stack);
        // Name comes from m_41786_ only when m_41788_ is true; otherwise it is empty.
        customName = stack.m_41788_() ? stack.m_41786_().getString() : "";
        // Scroll icon prefers the stored "__scrollIcon" param and falls back to what SpellIconUtil
        // reads from the stack.
        scrollIconItemId = values.getRaw("__scrollIcon", SpellIconUtil.getIconItem(stack));
        editingHand = hand;
        spellIconItemId = "";
        selectedTab = null;

        // Match the held scroll's spell level / spell-select icon.
        try {
            var container = ISpellContainer.get(stack);
            if (container != null && container.getActiveSpellCount() > 0) {
                // Level comes from the first spell slot, clamped to 1..5, so 7 becomes 5 and 0
                // becomes 1.
                spellLevel = Math.max(1, Math.min(5, container.getSpellAtIndex(0).getLevel()));
                SpellData slot = container.getSpellAtIndex(0);
                String spellId = slot.getSpell().getSpellId();
                String cachedIcon = ClientSpellIconCache.get(spellId);
                // Spell icon prefers the stored param, then the client cache for that spell id,
                // then empty. Any error in this block keeps the defaults set above.
                spellIconItemId = values.getRaw("__spellIcon",
                        cachedIcon == null ? "" : cachedIcon);
            }
        } catch (Throwable ignored) {
            // Non-spell container — nothing to sync.
        }
        // Writes the resolved icons into the params map so they are present when crafting or
        // exporting.
        SpellIconUtil.bindToParams(values.asMap(), scrollIconItemId, spellIconItemId);
        rebuild();
    }

    /**
     * Generic registry picker; the chosen id is stored as a full "namespace:path" string, followed
     * by a full rebuild.
     */
    private void openPicker(IForgeRegistry<?> registry, ParamDef def) {
        this.f_96541_.m_91152_(new RegistryPickerScreen(this, Component.m_237113_("Pick " + def.label()), registry,
                location -> {
                    values.setRaw(def.key(), location.toString());
                    rebuild();
                }));
    }

    private void openItemVisualPicker(ParamDef def) {
        this.f_96541_.m_91152_(new ItemVisualPickerScreen(this, Component.m_237113_("Pick " + def.label()), location -> {
            values.setRaw(def.key(), location.toString());
            rebuild();
        }));
    }

    private void openModelPicker(ParamDef def) {
        this.f_96541_.m_91152_(new ModelPickerScreen(this, value -> {
            values.setRaw(def.key(), value);
            rebuild();
        }));
    }

    private String nextSchool(String current) {
        return nextInArray(SCHOOLS, current);
    }

    /**
     * Returns the entry after current, wrapping the last back to the first; an unknown current
     * gives the first entry. The array must not be empty, since choices[0] is read.
     */
    private String nextInArray(String[] choices, String current) {
        for (int i = 0; i < choices.length; i++) {
            if (choices[i].equals(current)) {
                return choices[(i + 1) % choices.length];
            }
        }
        return choices[0];
    }

    /**
     * Drops the namespace up to the first colon, so "minecraft:stone" becomes "stone"; ids without
     * a colon are returned unchanged.
     */
    private String shortName(String id) {
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    /**
     * Blank ids show as "(none)" instead of an empty label.
     */
    private String soundLabel(String id) {
        return id.isBlank() ? "(none)" : shortName(id);
    }

    /**
     * Blank means the item icon is used. Entity-backed modes show "Entity " plus m_135815_ of the
     * entity type; other modes show the catalog's display name, or the raw mode when the catalog
     * has no entry.
     */
    private String modelLabel(String mode) {
        if (mode.isBlank()) {
            return "Item Icon";
        }
        ResourceLocation entityType = ModelCatalog.entityTypeOf(mode);
        if (entityType != null) {
            return "Entity " + entityType.m_135815_();
        }
        return ModelCatalog.get(mode).map(ModelCatalog.ModelEntry::displayName).orElse(mode);
    }

    private void onCraft() {
        // Hand is encoded for the packet as -1 (new scroll), 0 (main hand) or 1 (offhand).
        int hand = editingHand == null ? -1 : (editingHand == InteractionHand.MAIN_HAND ? 0 : 1);
        // Sends the template id, the live values, name, hand, level and both icon ids; the screen
        // closes right after sending.
        ModNetwork.CHANNEL.sendToServer(new CraftSpellPacket(template.id(), values, customName, hand, spellLevel, scrollIconItemId, spellIconItemId));
        this.m_7379_();
    }

    /**
     * Draw order: background, panel, centred title, the 1 px divider at the sidebar's edge, both
     * label lists, and the scrollbar. The super call comes last so widgets are drawn over the
     * labels.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        int x = startX();
        int y = startY();
        int w = panelWidth();
        int h = panelHeight();

        ThemedPickerScreen.drawPanel(graphics, x, y, w, h);
        graphics.m_280137_(this.f_96547_, "Spell Maker", x + w / 2, y + 2, 0xFFFFFF);
        // Sidebar | main divider
        graphics.m_280509_(x + SIDEBAR_WIDTH + GAP - 1, y + 14, x + SIDEBAR_WIDTH + GAP, y + h, 0xFF454B52);

        for (Label label : sidebarLabels) {
            drawFittedLabel(graphics, label);
        }
        for (Label label : mainLabels) {
            drawFittedLabel(graphics, label);
        }
        // Scrollbar sits in the strip reserved at the main area's right edge and spans the current
        // viewport.
        ThemedPickerScreen.drawScrollbar(graphics, mainX() + mainWidth() - SCROLLBAR_WIDTH,
                viewportTop, viewportBottom, scroll, maxScroll);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** Draws a label scaled (only when wider than its slot) so it never
     *  spills beyond maxWidth into the neighbouring sidebar/column cell. */
    private void drawFittedLabel(GuiGraphics graphics, Label label) {
        int w = this.f_96547_.m_92895_(label.text());
        if (w <= label.maxWidth()) {
            graphics.m_280056_(this.f_96547_, label.text(), label.x(), label.y(), label.color(), false);
            return;
        }
        float scale = (float) label.maxWidth() / w;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(label.x(),
                label.y() + (8.0f - 8.0f * scale) / 2f, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1f);
        graphics.m_280056_(this.f_96547_, label.text(), 0, 0, label.color(), false);
        graphics.m_280168_().m_85849_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
