/*
 * Edits script templates. A side panel lists either the templates saved on the server, as held in
 * `templates`, or the bundled examples. The main area edits one working copy, `def`, through three
 * tabs: an action tree, a param table and raw JSON. Widgets are rebuilt from the fields each time
 * `refresh` runs, so `tab`, the scroll offsets, `selected` and `def` hold the real state. Tree
 * edits work on flattened `Row` lists and insert, remove or move nodes through each row's parent
 * list. Save validates `def`, checks its size and sends it in a `ScriptTemplateSavePacket`; Delete
 * Saved sends the same packet type with the delete flag.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.network.ModNetwork;
import com.example.myspellsaddon.network.ScriptTemplateSavePacket;
import com.example.myspellsaddon.spellmaker.TemplateCategory;
import com.example.myspellsaddon.spellmaker.script.ScriptNode;
import com.example.myspellsaddon.spellmaker.script.ScriptNodeTypes;
import com.example.myspellsaddon.spellmaker.script.ScriptTemplateDef;
import com.example.myspellsaddon.spellmaker.script.ScriptTemplates;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Tree edits change `def` directly and are drawn on the next frame, while list, tab and param
 * changes go through `refresh` because their buttons and boxes must be built again.
 */
public class TemplateCoderScreen extends Screen {

    /**
     * Screen handed to `m_91152_` by `m_7379_`, so Back returns here.
     */
    private final Screen parent;

    /**
     * Local mirror of the saved templates, read once on the first build. Save and Delete Saved
     * change it at once, without waiting for the server, so the side panel and `freeId` see the
     * change straight away.
     */
    private List<ScriptTemplateDef> templates = new ArrayList<>();  // SAVED list
    /**
     * Loaded on the first `buildSide` call, before `savedList` reads it there.
     */
    private List<ScriptTemplateDef> examples;                        // bundled examples (lazy)
    /**
     * Static, so the choice between Saved and Examples carries over to later instances of this
     * screen.
     */
    private static boolean showExamples = false;            // which list the side panel shows
    /**
     * The template being edited. Entries opened from the side panel are copied into it, so editing
     * never changes the list entries until Save stores a fresh copy.
     */
    private ScriptTemplateDef def;

    private enum Tab { ACTIONS, PARAMS, JSON }
    private Tab tab = Tab.ACTIONS;

    // ---- action tree ----
    private static ScriptNode clipboard;
    /**
     * Compared by identity (`==`) everywhere, so it must be a node that is actually inside
     * `def.actions` for the tree operations to find its row.
     */
    private ScriptNode selected;
    /**
     * Index of the first tree row drawn. It is clamped again on every frame by `renderTree`,
     * because folds and removals can shrink the row count.
     */
    private int treeScroll;

    private int listScroll, paramScroll;
    private boolean dirty;
    private String status = "";
    private int statusColor = 0xFFBBBBBB;
    /**
     * Together with `lastClicked`, detects a second click on the same node within 350 ms as a
     * double-click.
     */
    private long lastClick;
    private ScriptNode lastClicked;

    private MultiLineEditBox jsonBox;
    /**
     * Text last written into `jsonBox` from `def`. Comparing the box with it shows whether the
     * user has typed anything since then.
     */
    private String jsonShown;
    private static final int SIDE_W = 150;
    private int mainX, mainW, contentY, contentH;
    /**
     * Decided in `m_7856_` and also read when laying out the toolbar and the content height.
     */
    private boolean twoRowToolbar;
    /**
     * `ROW_H` is the tree row height in pixels; `INDENT` is the horizontal shift for each nesting
     * level.
     */
    private static final int ROW_H = 12, INDENT = 12;

    public TemplateCoderScreen(Screen parent) {
        super(Component.m_237113_("Template Coder"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // `def` is null only on the first build, so later rebuilds through `refresh` keep the
        // working copy and do not reload from `ScriptTemplates`.
        if (def == null) {
            templates = ScriptTemplates.all();
            // With no saved templates, `freeId` finds nothing taken and the starter gets
            // `custom_1`. It is marked dirty because it exists only on this screen.
            def = templates.isEmpty() ? ScriptTemplateDef.starter(freeId()) : templates.get(0).copy();
            if (templates.isEmpty()) dirty = true;
        }
        mainX = SIDE_W + 12;
        mainW = f_96543_ - mainX - 6;
        contentY = 76;
        // Only the Actions tab uses the toolbar row; Params has its own rows lower, so a tight
        // 2-row toolbar there just overlaps them. Don't reserve toolbar space on other tabs.
        twoRowToolbar = tab == Tab.ACTIONS && (mainW - 30) / 11 < 64;
        // Keeps 52 pixels below the content for the toolbar and the bottom buttons, or 70 when the
        // toolbar needs a second row.
        contentH = f_96544_ - contentY - (twoRowToolbar ? 70 : 52);

        buildSide();
        buildHeader();
        switch (tab) {
            case ACTIONS -> buildActionsToolbar();
            case PARAMS -> buildParams();
            case JSON -> buildJson();
        }

        // The bottom row is laid out from the right edge: Save starts 190 pixels in, Back 96, and
        // Add to Tab 296. The status text in `m_88315_` subtracts 296 so it ends before these
        // buttons.
        int bottomY = f_96544_ - 24;
        m_142416_(ThemedButton.themed(Component.m_237113_("Save"), b -> save())
                .style(ThemedButton.Style.PRIMARY)
                .tooltip(Component.m_237113_("Save to the server (operators only); it then appears in the Spell Maker's picker"))
                .bounds(f_96543_ - 6 - 190, bottomY, 90, 20).build());
        m_142416_(ThemedButton.themed(Component.m_237113_("Back"), b -> m_7379_())
                .bounds(f_96543_ - 6 - 96, bottomY, 96, 20).build());

        // Put this template somewhere in the player's custom Add Effect tabs.
        m_142416_(ThemedButton.themed(Component.m_237113_("Add to Tab..."),
                b -> f_96541_.m_91152_(new CustomTabsScreen(this, def.id,
                        def.name == null || def.name.isBlank() ? def.id : def.name)))
                .style(ThemedButton.Style.ACCENT)
                .tooltip(Component.m_237113_("Put this template in one of your custom tabs in the Add Effect picker (or make a new tab)"))
                .bounds(f_96543_ - 6 - 190 - 106, bottomY, 100, 20).build());
    }

    /**
     * Rebuilds every widget from the current fields. Any handler that changes `tab`, a list
     * scroll, the param rows or `def` as a whole calls this.
     */
    private void refresh() {
        // The JSON tab's unapplied text is read before the rebuild and put back into the new box
        // afterwards when the def itself did not change, so scrolling keeps what the user typed.
        String keepJson = tab == Tab.JSON && jsonBox != null ? jsonBox.m_239249_() : null;
        // Both values are read before the rebuild, because `m_7856_` replaces `jsonBox` and, on
        // the JSON tab, resets `jsonShown`.
        String shownBefore = jsonShown;
        m_169413_();
        m_7856_();
        // The typed text goes back only when `def` serialises the same as before. After a
        // successful Apply the new `jsonShown` differs, so the freshly built text stays.
        if (keepJson != null && jsonBox != null && jsonShown.equals(shownBefore)) jsonBox.m_240159_(keepJson);
    }

    /** The Saved list leaves out any template that's an unmodified copy of a bundled example;
     *  those already show under Examples. */
    private List<ScriptTemplateDef> savedList() {
        List<ScriptTemplateDef> out = new ArrayList<>();
        for (ScriptTemplateDef t : templates) {
            boolean isUnmodifiedExample = false;
            for (ScriptTemplateDef e : examples) {
                // A template counts as an unmodified example only when both its id and its full
                // JSON match. A copy saved with the example's id but with changes still appears
                // under Saved.
                if (e.id.equals(t.id) && e.toJsonString().equals(t.toJsonString())) {
                    isUnmodifiedExample = true;
                    break;
                }
            }
            if (!isUnmodifiedExample) out.add(t);
        }
        return out;
    }

    /** Left panel: pick between the templates you've saved on this server and the bundled examples
     *  (which you can open, tweak and save). */
    private void buildSide() {
        if (examples == null) examples = ScriptTemplates.examples();
        // `half` splits the 150-pixel panel into two 73-pixel buttons with a 4-pixel gap, since
        // `150 - 73 - 4 = 73`.
        int x = 6, y = 18, half = 73;
        List<ScriptTemplateDef> saved = savedList();
        m_142416_(ThemedButton.themed(Component.m_237113_("Saved (" + saved.size() + ")"), b -> {
                    showExamples = false;
                    listScroll = 0;
                    refresh();
                }).style(showExamples ? ThemedButton.Style.DEFAULT : ThemedButton.Style.ACCENT)
                .tooltip(Component.m_237113_("Templates saved on this server"))
                .bounds(x, y, half, 16).build());
        m_142416_(ThemedButton.themed(Component.m_237113_("Examples (" + examples.size() + ")"), b -> {
                    showExamples = true;
                    listScroll = 0;
                    refresh();
                }).style(showExamples ? ThemedButton.Style.ACCENT : ThemedButton.Style.DEFAULT)
                .tooltip(Component.m_237113_("Bundled examples to learn from or build on; opening one gives you an unsaved copy"))
                .bounds(x + half + 4, y, SIDE_W - half - 4, 16).build());

        List<ScriptTemplateDef> src = showExamples ? examples : saved;
        int listTop = 40, listBottom = f_96544_ - 56, rowH = 16;
        // For example, with `f_96544_` at 240, `listBottom` is 184 and `(184 - 4 - 40) / 16` gives
        // 8 visible rows. At least 1 row is shown on a very short screen.
        int visible = Math.max(1, (listBottom - 4 - listTop) / rowH);
        // Clamps `listScroll` into `0 .. size - visible`. The mouse wheel only keeps it at or
        // above zero, so this is where too large a value is pulled back.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, src.size() - visible)));
        int ly = listTop;
        for (int i = listScroll; i < Math.min(src.size(), listScroll + visible); i++) {
            ScriptTemplateDef t = src.get(i);
            // Matched by id, so a saved template and an example sharing an id both show as active.
            boolean active = def != null && t.id.equals(def.id);
            m_142416_(ThemedButton.themed(
                            Component.m_237113_(f_96547_.m_92834_(t.name + " (" + t.id + ")", SIDE_W - 8)),
                            b -> {
                                // Opening a row discards the current working copy without asking,
                                // even when it is dirty, and resets the selection, tree scroll and
                                // tab.
                                def = t.copy();
                                selected = null;
                                treeScroll = 0;
                                tab = Tab.ACTIONS;
                                // An opened example starts out unsaved.
                                dirty = showExamples;
                                setStatus(showExamples
                                        ? "Opened the " + t.name + " example. Change it and Save (keep or change the id)."
                                        : "", 0xFFBBBBBB);
                                refresh();
                            }).style(active ? ThemedButton.Style.ACCENT : ThemedButton.Style.DEFAULT)
                    .tooltip(Component.m_237113_(t.description == null || t.description.isBlank() ? t.name : t.description))
                    .bounds(x, ly, SIDE_W, ROW_H + 2).build());
            ly += rowH;
        }
        if (src.isEmpty()) {
            // Uses the `IfEmpty` form so it does not replace a status set earlier, such as the
            // delete notice.
            setStatusIfEmpty(showExamples ? "" : "No saved templates yet: press New, or open one from Examples.");
        }

        // Bottom: new + duplicate + delete
        int by = f_96544_ - 56;
        m_142416_(ThemedButton.themed(Component.m_237113_("New"), b -> {
                    // `freeId` checks only the saved list, so the new id can match an example's
                    // id.
                    def = ScriptTemplateDef.starter(freeId());
                    selected = null;
                    dirty = true;
                    tab = Tab.ACTIONS;
                    refresh();
                }).style(ThemedButton.Style.PRIMARY)
                .tooltip(Component.m_237113_("Start a new template from a small working example"))
                .bounds(x, by, half, 16).build());
        m_142416_(ThemedButton.themed(Component.m_237113_("Duplicate"), b -> {
                    // The duplicate takes a fresh id and has " Copy" added to its name. The
                    // original stays saved as it was, and only the duplicate becomes the working
                    // copy.
                    ScriptTemplateDef d = def.copy();
                    d.id = freeId();
                    d.name = def.name + " Copy";
                    def = d;
                    dirty = true;
                    refresh();
                }).bounds(x + half + 4, by, SIDE_W - half - 4, 16).build());
        m_142416_(ThemedButton.themed(Component.m_237113_("Delete Saved"), b -> {
                    // Deletes by the current `def.id`, which may have been edited in the header.
                    // The working copy stays open and becomes unsaved from the server's point of
                    // view, but `dirty` is left as it was.
                    ModNetwork.CHANNEL.sendToServer(new ScriptTemplateSavePacket(true, def.id));
                    templates.removeIf(t -> t.id.equals(def.id));
                    setStatus("Asked the server to delete " + def.id + ".", 0xFFFFB060);
                    refresh();
                }).style(ThemedButton.Style.DANGER)
                .tooltip(Component.m_237113_("Delete the saved template with this id from the server"))
                .bounds(x, by + 20, SIDE_W, 16).build());
    }

    private void setStatusIfEmpty(String text) {
        // Never overwrites an existing status, and ignores empty text, so switching to an empty
        // Examples list adds nothing.
        if (status.isEmpty() && !text.isEmpty()) setStatus(text, 0xFF9AA4AF);
    }

    /**
     * Returns the first `custom_<n>` not used in `templates`. For example, with `custom_1` and
     * `custom_2` saved it returns `custom_3`. The loop always ends because the list is finite.
     */
    private String freeId() {
        int n = 1;
        while (true) {
            String id = "custom_" + n;
            boolean taken = false;
            // Scans every template without stopping early; `taken` stays true once any id matches.
            for (ScriptTemplateDef t : templates) taken |= t.id.equals(id);
            if (!taken) return id;
            n++;
        }
    }

    private void buildHeader() {
        int y = 20;
        int idW = 130;
        EditBox idBox = new ThemedEditBox(this.f_96547_, mainX + 18, y, idW - 18, 14, Component.m_237113_("Id"));
        idBox.m_94199_(40);
        // The filter only accepts lowercase letters, digits and underscores, and `m_94199_` is
        // given a limit of 40.
        idBox.m_94153_(s -> s.matches("[a-z0-9_]*"));
        idBox.m_94144_(def.id);
        // Every change to the box is written straight into `def` and marks it dirty. No separate
        // apply step exists for header fields.
        idBox.m_94151_(s -> { def.id = s; dirty = true; });
        m_142416_(idBox);
        // The name box takes at least 120 pixels. The category button gets what is left: `mainW -
        // idW - nameW - 4`.
        int nameW = Math.max(120, mainW - idW - 200);
        EditBox nameBox = new ThemedEditBox(this.f_96547_, mainX + idW + 34, y, nameW - 34, 14, Component.m_237113_("Name"));
        nameBox.m_94199_(60);
        nameBox.m_94144_(def.name);
        nameBox.m_94151_(s -> { def.name = s; dirty = true; });
        m_142416_(nameBox);
        TemplateCategory cat = category();
        m_142416_(ThemedButton.themed(
                Component.m_237113_("Category: "
                        + this.f_96547_.m_92834_(cat.displayName(), 170) + "  \u25be"),
                b -> f_96541_.m_91152_(new CategoryPicker(this, c -> {
                    // Stores the enum constant's name. `category()` turns it back into a constant
                    // for the button label.
                    def.category = c.name();
                    dirty = true;
                }))).tooltip(Component.m_237113_("Which section of the Add Effect picker this template is listed under (click to choose)"))
                .bounds(mainX + idW + nameW + 4, y,
                        mainW - idW - nameW - 4, 14).build());

        EditBox descBox = new ThemedEditBox(this.f_96547_, mainX, y + 18, mainW, 14, Component.m_237113_("Description"));
        descBox.m_94199_(300);
        descBox.m_94144_(def.description);
        descBox.m_257771_(Component.m_237113_("Hover description shown in the Spell Maker picker"));
        descBox.m_94151_(s -> { def.description = s; dirty = true; });
        m_142416_(descBox);

        int tabW = 110;
        int tx = mainX;
        for (Tab t : Tab.values()) {
            String label = switch (t) {
                case ACTIONS -> "Actions";
                case PARAMS -> "Params (" + def.params.size() + ")";
                case JSON -> "JSON";
            };
            m_142416_(ThemedButton.themed(Component.m_237113_(label), b -> {
                        // Leaving the JSON tab first applies its text. If parsing fails, the tab
                        // stays on JSON and `applyJson` has already set the error status.
                        if (tab == Tab.JSON && t != Tab.JSON && !applyJson()) return;
                        tab = t;
                        refresh();
                    }).style(tab == t ? ThemedButton.Style.ACCENT : ThemedButton.Style.DEFAULT)
                    .bounds(tx, y + 36, tabW, 16).build());
            // Tabs are 110 pixels wide with a 4-pixel gap, in the order the `Tab` constants are
            // declared.
            tx += tabW + 4;
        }
    }

    /** Themed picker of every {@link TemplateCategory}; picking one hands it to the consumer. */
    private static final class CategoryPicker extends ThemedPickerScreen<TemplateCategory> {
        private final Consumer<TemplateCategory> onPick;

        CategoryPicker(Screen parent, Consumer<TemplateCategory> onPick) {
            super(parent, Component.m_237113_("Pick a Category"));
            this.onPick = onPick;
        }

        @Override
        protected List<Section<TemplateCategory>> buildSections() {
            List<Entry<TemplateCategory>> items = new ArrayList<>();
            for (TemplateCategory c : TemplateCategory.values()) {
                items.add(new Entry<>(c, c.displayName(), "List this template under \"" + c.displayName() + "\""));
            }
            return List.of(new Section<>("Categories", items));
        }

        @Override
        protected void onPicked(TemplateCategory value) {
            onPick.accept(value);
        }
    }

    private TemplateCategory category() {
        // A null or unknown `def.category` falls back to `CUSTOM` for display only; `def.category`
        // itself is not changed here.
        try { return TemplateCategory.valueOf(def.category); }
        catch (IllegalArgumentException | NullPointerException e) { return TemplateCategory.CUSTOM; }
    }

    // ---- Actions tab: tree editor ----

    private void buildActionsToolbar() {
        // The position of each label is the action number passed to `toolbar`, so this array,
        // `tips` and the cases there must keep the same order.
        String[] labels = {"+ Inside", "+ After", "Edit", "Remove", "Up", "Down", "Out", "Copy", "Paste", "Fold All", "Unfold All"};
        // Parallel to `labels`. An empty tip means that button gets no tooltip.
        String[] tips = {
                "Add an action inside the selected one (Sequence, Repeat...)",
                "Add an action after the selected one",
                "Edit the selected action (or double-click it)",
                "Remove the selected action",
                "Move up", "Move down", "Move it out of the action it's inside",
                "Copy (Ctrl+C)", "Paste after the selection (Ctrl+V)",
                "", ""
        };
        // In two-row mode the first row holds 6 buttons and the second holds the remaining 5.
        int perRow = twoRowToolbar ? 6 : labels.length;
        for (int i = 0; i < labels.length; i++) {
            final int a = i;
            int row = i / perRow;
            int n = row == 0 ? Math.min(perRow, labels.length) : labels.length - perRow;
            int col = i % perRow;
            // Button width shares the row among its `n` buttons with 3-pixel gaps. With `mainW` at
            // 700 in two rows, the first row gets `(700 - 15) / 6 = 114` and the second `(700 -
            // 12) / 5 = 137`.
            int w = (mainW - (n - 1) * 3) / n;
            // The toolbar sits 48 pixels above the bottom, or 66 pixels when there are two rows,
            // so the second row lands where a single row would.
            int y = f_96544_ - 48 - (twoRowToolbar ? 18 : 0) + row * 18;
            ThemedButton.Builder bb = ThemedButton
                    .themed(Component.m_237113_(this.f_96547_.m_92834_(labels[i], w - 4)), b -> toolbar(a))
                    .bounds(mainX + col * (w + 3), y, w, 16);
            if (!tips[i].isEmpty()) bb.tooltip(Component.m_237113_(tips[i]));
            // Index 3 is Remove, which gets the danger style.
            if (i == 3) bb.style(ThemedButton.Style.DANGER);
            m_142416_(bb.build());
        }
    }

    /**
     * Runs the toolbar button whose position in `labels` equals `action`; other numbers do
     * nothing.
     */
    private void toolbar(int action) {
        switch (action) {
            case 0 -> addAction(true);
            case 1 -> addAction(false);
            case 2 -> editSelected();
            case 3 -> removeSelected();
            case 4 -> moveSelected(-1);
            case 5 -> moveSelected(1);
            case 6 -> moveOut();
            case 7 -> copySelected();
            case 8 -> paste();
            case 9 -> setFold(def.actions, true);
            case 10 -> setFold(def.actions, false);
            default -> {
            }
        }
    }

    /**
     * Sets the fold flag only on nodes that have children, but still recurses into every child
     * list so nested containers are folded too.
     */
    private void setFold(List<ScriptNode> nodes, boolean collapsed) {
        for (ScriptNode n : nodes) {
            if (!n.children.isEmpty()) n.collapsed = collapsed;
            setFold(n.children, collapsed);
        }
    }

    /** Flattened, possibly collapsed, editor rows with their parent list + depth. */
    private record Row(ScriptNode node, List<ScriptNode> parentList, int depth) {
    }

    /**
     * Only the rows that are drawn: children of collapsed nodes are skipped, so indices here match
     * screen rows and arrow-key steps.
     */
    private List<Row> rows() {
        List<Row> out = new ArrayList<>();
        flatten(def.actions, 0, out);
        return out;
    }

    /**
     * Pre-order: each node comes before its children, one level deeper.
     */
    private void flatten(List<ScriptNode> nodes, int depth, List<Row> out) {
        for (ScriptNode n : nodes) {
            out.add(new Row(n, nodes, depth));
            if (!n.collapsed) flatten(n.children, depth + 1, out);
        }
    }

    /**
     * Searches `allRows` rather than `rows`, so a selected node hidden under a collapsed parent is
     * still found. Returns null for null or for a node not in the tree.
     */
    private Row rowOf(ScriptNode target) {
        if (target == null) return null;
        for (Row r : allRows()) if (r.node == target) return r;
        return null;
    }

    private List<Row> allRows() {
        List<Row> out = new ArrayList<>();
        flattenAll(def.actions, 0, out);
        return out;
    }

    /**
     * Same walk as `flatten` but ignores `collapsed`, covering the whole tree.
     */
    private void flattenAll(List<ScriptNode> nodes, int depth, List<Row> out) {
        for (ScriptNode n : nodes) {
            out.add(new Row(n, nodes, depth));
            flattenAll(n.children, depth + 1, out);
        }
    }

    private ScriptNode parentOf(ScriptNode target) {
        // Returns null for top-level nodes, and also when `target` is null or not in the tree.
        for (Row r : allRows()) if (r.node.children.contains(target)) return r.node;
        return null;
    }

    // ---- Tree edit ops ----

    private void addAction(boolean inside) {
        // The callback runs when the picker returns a type, so the node is placed using the
        // selection as it is at that moment.
        f_96541_.m_91152_(new ScriptActionPickerScreen(this, type -> {
            ScriptNode node = new ScriptNode(type);
            Row selRow = rowOf(selected);
            ScriptNodeTypes.Type selType = selected == null ? null : ScriptNodeTypes.get(selected.type);
            // No selection, or one no longer in the tree, appends the new node at the top level.
            if (selRow == null) {
                def.actions.add(node);
            } else if (inside && selType != null && selType.container()) {
                // Goes in as the last child of a container and unfolds it so the new node is
                // visible.
                selected.children.add(node);
                selected.collapsed = false;
            } else {
                // "+ After", and "+ Inside" on a node that is not a container, both insert right
                // after the selection in its own list.
                selRow.parentList().add(selRow.parentList().indexOf(selected) + 1, node);
            }
            selected = node;
            dirty = true;
            ScriptNodeTypes.Type nt = ScriptNodeTypes.get(type);
            // Types with arguments open the node editor straight away; the rest return to this
            // screen.
            if (nt != null && !nt.args().isEmpty()) {
                // The editor gets `def.params` and a callback that marks the template dirty when
                // the node is changed.
                f_96541_.m_91152_(new ScriptNodeEditScreen(this, node, def.params, () -> dirty = true));
            } else {
                f_96541_.m_91152_(this);
            }
        }));
    }

    private void editSelected() {
        if (selected != null) {
            f_96541_.m_91152_(new ScriptNodeEditScreen(this, selected, def.params, () -> dirty = true));
        }
    }

    private void removeSelected() {
        Row row = rowOf(selected);
        if (row == null) return;
        // Found before the removal, while `selected` is still inside its parent's child list.
        ScriptNode parent = parentOf(selected);
        int i = row.parentList().indexOf(selected);
        row.parentList().remove(selected);
        // The selection moves to the node now at the same index, or to the last one if the removed
        // node was last. With `[A, B, C]` and `C` removed, `min(2, 1) = 1` picks `B`. An emptied
        // list selects the parent, which is null at the top level.
        selected = row.parentList().isEmpty() ? parent : row.parentList().get(Math.min(i, row.parentList().size() - 1));
        dirty = true;
    }

    /**
     * Swaps the selection one place within its own list only. At either end nothing happens and
     * `dirty` stays unchanged.
     */
    private void moveSelected(int delta) {
        Row row = rowOf(selected);
        if (row == null) return;
        List<ScriptNode> list = row.parentList();
        int i = list.indexOf(selected), j = i + delta;
        if (j < 0 || j >= list.size()) return;
        list.remove(i);
        list.add(j, selected);
        dirty = true;
    }

    private void moveOut() {
        // Null for a top-level node or no selection, so those cases do nothing.
        ScriptNode parent = parentOf(selected);
        if (parent == null) return;
        Row parentRow = rowOf(parent);
        parent.children.remove(selected);
        // `parentRow` cannot be null here, because `parentOf` found the parent in `allRows`. The
        // node lands right after its former parent, one level up.
        parentRow.parentList().add(parentRow.parentList().indexOf(parent) + 1, selected);
        dirty = true;
    }

    private void copySelected() {
        if (selected != null) {
            // Stores a copy, so later edits to the selected node do not change what is pasted.
            clipboard = selected.copy();
            setStatus("Copied.", 0xFF80FF80);
        }
    }

    private void paste() {
        if (clipboard == null) return;
        // Each paste inserts a new copy, so the same clipboard can be pasted many times as
        // separate nodes.
        ScriptNode n = clipboard.copy();
        Row row = rowOf(selected);
        // Placement matches "+ After": with no selection the copy goes at the end of the top
        // level, otherwise right after the selection.
        if (row == null) def.actions.add(n);
        else row.parentList().add(row.parentList().indexOf(selected) + 1, n);
        selected = n;
        dirty = true;
    }

    private int visibleRows() {
        // For example, `contentH = 160` gives 13 rows. At least 1 is returned.
        return Math.max(1, contentH / ROW_H);
    }

    /**
     * Returns null on other tabs or outside the tree area.
     */
    private Row rowAt(double mx, double my) {
        if (tab != Tab.ACTIONS || mx < mainX || mx >= mainX + mainW || my < contentY || my >= contentY + contentH) return null;
        // For example, a pointer 30 pixels below `contentY` gives `30 / 12 = 2`, so with
        // `treeScroll` at 5 it hits visible row 7.
        int idx = (int) ((my - contentY) / ROW_H) + treeScroll;
        List<Row> rows = rows();
        return idx >= 0 && idx < rows.size() ? rows.get(idx) : null;
    }

    // ---- Params tab ----

    private void buildParams() {
        // Rows start 14 pixels down, below the column titles drawn in `m_88315_`.
        int y = contentY + 14;
        int rowH = 20;
        // 40 pixels are held back for the header and the Add button.
        int visible = Math.max(1, (contentH - 40) / rowH);
        paramScroll = Math.max(0, Math.min(paramScroll, Math.max(0, def.params.size() - visible)));
        int x = mainX;
        // With `mainW` at 700, `defW = max(120, (700 - 250) / 2) = 225` and `labelW = 700 - 120 -
        // 100 - 225 - 30 = 225`. The last 26 pixels hold the remove button.
        int keyW = 120, typeW = 100, defW = Math.max(120, (mainW - keyW - typeW - 30) / 2);
        int labelW = mainW - keyW - typeW - defW - 30;
        for (int i = paramScroll; i < Math.min(def.params.size(), paramScroll + visible); i++) {
            ScriptTemplateDef.ParamSpec p = def.params.get(i);
            EditBox k = new ThemedEditBox(this.f_96547_, x, y, keyW - 4, 16, Component.m_237113_("Key"));
            k.m_94199_(40);
            k.m_94144_(p.key);
            // As in the header, each box writes into its `ParamSpec` on every change.
            k.m_94151_(s -> { p.key = s; dirty = true; });
            m_142416_(k);
            int tx = x + keyW;
            m_142416_(ThemedButton.themed(Component.m_237113_(p.type), b -> {
                        String[] types = ScriptTemplateDef.PARAM_TYPES;
                        int ix = 0;
                        // If `p.type` is not in `PARAM_TYPES`, `ix` stays 0 and the click moves it
                        // to the second entry.
                        for (int q = 0; q < types.length; q++) if (types[q].equals(p.type)) ix = q;
                        // Wraps from the last type back to the first.
                        p.type = types[(ix + 1) % types.length];
                        dirty = true;
                        refresh();
                    }).tooltip(Component.m_237113_("Kind of setting (click to cycle)"))
                    .bounds(tx, y, typeW - 4, 16).build());
            tx += typeW;
            EditBox d = new ThemedEditBox(this.f_96547_, tx, y, defW - 4, 16, Component.m_237113_("Default"));
            d.m_94199_(120);
            d.m_94144_(p.def);
            d.m_257771_(Component.m_237113_("default value"));
            d.m_94151_(s -> { p.def = s; dirty = true; });
            m_142416_(d);
            tx += defW;
            EditBox l = new ThemedEditBox(this.f_96547_, tx, y, labelW - 4, 16, Component.m_237113_("Label"));
            l.m_94199_(80);
            l.m_94144_(p.label);
            l.m_257771_(Component.m_237113_("label in the Spell Maker"));
            l.m_94151_(s -> { p.label = s; dirty = true; });
            m_142416_(l);
            // Captures the list index at build time. This stays correct because every removal is
            // followed by a rebuild.
            int idx = i;
            m_142416_(ThemedButton.themed(Component.m_237113_("x"), b -> {
                        def.params.remove(idx);
                        dirty = true;
                        refresh();
                    }).style(ThemedButton.Style.DANGER).bounds(tx + labelW, y, 26, 16).build());
            y += rowH;
        }
        m_142416_(ThemedButton.themed(Component.m_237113_("+ Add Param"), b -> {
                    // The key is numbered from the current size. For example, with 2 params the
                    // new one is `value3`.
                    def.params.add(new ScriptTemplateDef.ParamSpec("value" + (def.params.size() + 1), "number", "1", "Value"));
                    // The huge value is clamped in `buildParams` to the last page, so the new row
                    // scrolls into view.
                    paramScroll = Integer.MAX_VALUE;
                    dirty = true;
                    refresh();
                }).style(ThemedButton.Style.PRIMARY)
                .bounds(mainX, f_96544_ - 48, 120, 16).build());
    }

    // ---- JSON tab ----

    private void buildJson() {
        jsonBox = new MultiLineEditBox(this.f_96547_, mainX, contentY, mainW, contentH,
                Component.m_237113_("{ ... }"), Component.m_237113_("Template JSON"));
        jsonBox.m_239313_(262_144);
        // Recorded so `applyJson` and `refresh` can tell untouched text from edited text.
        jsonShown = def.toJsonString();
        jsonBox.m_240159_(jsonShown);
        m_142416_(jsonBox);
        int by = f_96544_ - 48;
        m_142416_(ThemedButton.themed(Component.m_237113_("Apply JSON"), b -> {
                    if (applyJson()) {
                        setStatus("Applied.", 0xFF80FF80);
                        refresh();
                    }
                }).style(ThemedButton.Style.PRIMARY).bounds(mainX, by, 110, 16).build());
        m_142416_(ThemedButton.themed(Component.m_237113_("Copy All"), b -> {
                    // Copies what is in the box, including edits not yet applied.
                    f_96541_.f_91068_.m_90911_(jsonBox.m_239249_());
                    setStatus("Copied to clipboard.", 0xFF80FF80);
                }).bounds(mainX + 114, by, 110, 16).build());
        m_142416_(ThemedButton.themed(Component.m_237113_("Paste (replace)"), b -> {
                    // Only replaces the box text; `def` changes when the text is applied by Apply
                    // JSON, by leaving the tab or by Save.
                    jsonBox.m_240159_(f_96541_.f_91068_.m_90876_());
                }).bounds(mainX + 228, by, 110, 16).build());
    }

    /** Parses the JSON box into the working def. False if it didn't parse. */
    private boolean applyJson() {
        // Returns true without parsing when there is no box, so callers can use it safely.
        if (jsonBox == null) return true;
        // Text left as it was built has nothing new to apply, so header edits are kept.
        if (jsonBox.m_239249_().equals(jsonShown)) return true;
        try {
            ScriptTemplateDef parsed = ScriptTemplateDef.parse(jsonBox.m_239249_());
            // `def` is replaced only if the parsed template serialises differently. Edits that do
            // not change the serialised form keep the current `def` and selection.
            if (!parsed.toJsonString().equals(def.toJsonString())) {
                def = parsed;
                dirty = true;
                selected = null;
            }
            return true;
        } catch (Exception e) {
            // Any parse exception is shown in red with its message and reported as false, so
            // callers stay on the JSON tab.
            setStatus("JSON problem: " + e.getMessage(), 0xFFFF6060);
            return false;
        }
    }

    private void save() {
        // On the JSON tab, typed text is applied first, so unapplied edits are what gets saved. A
        // parse failure stops the save.
        if (tab == Tab.JSON && !applyJson()) return;
        // A non-null result from `problem()` blocks the save and is shown as the status.
        String problem = def.problem();
        if (problem != null) {
            setStatus(problem, 0xFFFF6060);
            return;
        }
        String json = def.toJsonString();
        // The limit is measured in UTF-8 bytes, so characters that take several bytes use up more
        // of it than their count suggests.
        if (json.getBytes(StandardCharsets.UTF_8).length > ScriptTemplateSavePacket.MAX_JSON_BYTES) {
            setStatus("Too long to send: the JSON may be at most " + ScriptTemplateSavePacket.MAX_JSON_BYTES + " bytes.", 0xFFFF6060);
            return;
        }
        ModNetwork.CHANNEL.sendToServer(new ScriptTemplateSavePacket(false, json));
        // Replaces any local entry with the same id by a copy, so the side panel reflects the save
        // and later edits to `def` do not change the stored entry.
        templates.removeIf(t -> t.id.equals(def.id));
        templates.add(def.copy());
        dirty = false;
        // Only the request is sent here; the server's answer is not handled in this screen.
        setStatus("Sent to the server. Check chat for the result.", 0xFF80FF80);
        refresh();
    }

    private void setStatus(String text, int color) {
        status = text;
        statusColor = color;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Widgets get the click first, so tree handling only runs when no button or box took it.
        if (super.m_6375_(mx, my, button)) return true;
        Row row = rowAt(mx, my);
        if (row != null && button == 0) {
            // The fold arrow's hit zone is 10 pixels wide at the row's indentation. Clicking it
            // toggles the fold for any node with children, and also selects that node.
            int arrowX = mainX + 2 + row.depth() * INDENT;
            if (!row.node().children.isEmpty() && mx >= arrowX && mx < arrowX + 10) {
                row.node().collapsed = !row.node().collapsed;
                selected = row.node();
                return true;
            }
            long now = Util.m_137550_();
            // A second click on the same node within 350 ms opens the editor instead of only
            // selecting.
            if (lastClicked == row.node() && now - lastClick < 350) {
                selected = row.node();
                editSelected();
                return true;
            }
            lastClick = now;
            lastClicked = row.node();
            selected = row.node();
            m_7522_(null);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mx, double my, double scrollY) {
        // Anything left of the divider scrolls the side list by one row per wheel step. The list
        // needs a rebuild because its rows are buttons.
        if (mx < SIDE_W + 8) {
            listScroll = Math.max(0, listScroll - (int) Math.signum(scrollY));
            refresh();
            return true;
        }
        if (tab == Tab.ACTIONS) {
            // The tree moves 3 rows per step and is clamped here. No rebuild is needed, because
            // `renderTree` reads `treeScroll` on every frame.
            treeScroll = Math.max(0, Math.min(Math.max(0, rows().size() - visibleRows()),
                    treeScroll - (int) Math.signum(scrollY) * 3));
            return true;
        }
        if (tab == Tab.PARAMS) {
            // Only kept at or above zero here; `buildParams` clamps the upper end during the
            // rebuild.
            paramScroll = Math.max(0, paramScroll - (int) Math.signum(scrollY));
            refresh();
            return true;
        }
        return super.m_6050_(mx, my, scrollY);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Tree keys apply only on the Actions tab, and not while `m_7222_` is an `EditBox`, so
        // typing in the header is left alone.
        if (tab == Tab.ACTIONS && !(m_7222_() instanceof EditBox)) {
            boolean ctrl = m_96637_();
            List<Row> rows = rows();
            int idx = -1;
            // `idx` stays -1 when nothing is selected or the selection is hidden. Down then
            // selects the first visible row, and Up does nothing.
            for (int i = 0; i < rows.size(); i++) if (rows.get(i).node() == selected) idx = i;
            switch (keyCode) {
                case GLFW.GLFW_KEY_UP -> {
                    if (idx > 0) {
                        selected = rows.get(idx - 1).node();
                        keepVisible(idx - 1);
                    }
                    // Arrow keys are consumed even when the selection cannot move, so they never
                    // reach `super` on this tab.
                    return true;
                }
                case GLFW.GLFW_KEY_DOWN -> {
                    if (idx + 1 < rows.size()) {
                        selected = rows.get(idx + 1).node();
                        keepVisible(idx + 1);
                    }
                    return true;
                }
                case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_RIGHT -> {
                    // Left folds and Right unfolds, and only for a node that has children.
                    if (selected != null && !selected.children.isEmpty()) selected.collapsed = keyCode == GLFW.GLFW_KEY_LEFT;
                    return true;
                }
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                    editSelected();
                    return true;
                }
                case GLFW.GLFW_KEY_DELETE -> {
                    removeSelected();
                    return true;
                }
                case GLFW.GLFW_KEY_C -> {
                    // Without Ctrl, this arrow-style case ends without returning and the key goes
                    // on to `super`. V works the same way.
                    if (ctrl) {
                        copySelected();
                        return true;
                    }
                }
                case GLFW.GLFW_KEY_V -> {
                    if (ctrl) {
                        paste();
                        return true;
                    }
                }
                default -> {
                }
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Scrolls just enough to show row `idx`. With `treeScroll` at 0 and 13 visible rows, moving to
     * row 13 sets it to 1.
     */
    private void keepVisible(int idx) {
        if (idx < treeScroll) treeScroll = idx;
        else if (idx >= treeScroll + visibleRows()) treeScroll = idx - visibleRows() + 1;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mx, int my, float partialTick) {
        m_280273_(gfx);
        // Fills the whole screen after `m_280273_`, then draws the title in amber with the unsaved
        // note while `dirty` is set.
        gfx.m_280509_(0, 0, f_96543_, f_96544_, 0xF0101418);
        gfx.m_280488_(this.f_96547_, "Template Coder" + (dirty ? "  - unsaved changes" : ""), 6, 6,
                dirty ? 0xFFFFD27A : 0xFFFFFFFF);
        // side panel divider
        gfx.m_280509_(SIDE_W + 8, 18, SIDE_W + 9, f_96544_ - 6, 0xFF454B52);
        // Labels to the left of the id and name boxes, matching their offsets in `buildHeader`.
        gfx.m_280488_(this.f_96547_, "Id", mainX, 23, 0xFF9AA4AF);
        gfx.m_280488_(this.f_96547_, "Name", mainX + 134, 23, 0xFF9AA4AF);

        if (tab == Tab.ACTIONS) {
            renderTree(gfx, mx, my);
        } else if (tab == Tab.PARAMS) {
            gfx.m_280488_(this.f_96547_,
                    "Key                      Kind                   Default                                     Label",
                    mainX, contentY + 2, 0xFF9AA4AF);
            if (def.params.isEmpty()) {
                gfx.m_280488_(this.f_96547_, "No params yet. Params are the settings players get in the Spell Maker; use their key in any action.",
                        mainX, contentY + 20, 0xFF9AA4AF);
            }
            gfx.m_280488_(this.f_96547_, "Use a param's key in any action setting (e.g. amount = damage). "
                    + "'mainVisual' / item params pick any item, block, model or mob.", mainX + 126, f_96544_ - 44, 0xFF9AA4AF);
        }

        if (!status.isEmpty()) {
            // Status text is cut to fit between `mainX` and the bottom buttons, with a minimum
            // width of 40.
            gfx.m_280488_(this.f_96547_, this.f_96547_.m_92834_(status, Math.max(40, f_96543_ - 6 - 296 - mainX - 8)),
                    mainX, f_96544_ - 18, statusColor);
        }
        // Widgets are drawn after the tree and labels, so buttons and boxes appear above them.
        super.m_88315_(gfx, mx, my, partialTick);

        // The tree tooltip is drawn last so it is not covered by widgets. It stays hidden for
        // nodes whose type is not in `ScriptNodeTypes`.
        if (tab == Tab.ACTIONS) {
            Row hovered = rowAt(mx, my);
            if (hovered != null) {
                ScriptNodeTypes.Type t = ScriptNodeTypes.get(hovered.node().type);
                if (t != null) {
                    List<net.minecraft.util.FormattedCharSequence> tip =
                            new ArrayList<>(this.f_96547_.m_92923_(Component.m_237113_(t.label() + ": " + t.help()), 260));
                    tip.addAll(this.f_96547_.m_92923_(Component.m_237113_("Double-click or Enter to edit."), 260));
                    gfx.m_280245_(this.f_96547_, tip, mx, my);
                }
            }
        }
    }

    private void renderTree(GuiGraphics gfx, int mx, int my) {
        // Darkens the tree area, including a 2-pixel border, before any rows are drawn.
        gfx.m_280509_(mainX - 2, contentY - 2, mainX + mainW + 2, contentY + contentH + 2, 0x66000000);
        List<Row> rows = rows();
        int maxScroll = Math.max(0, rows.size() - visibleRows());
        // Clamped on every frame, because folding or removing nodes can leave `treeScroll` past
        // the new last page.
        treeScroll = Math.max(0, Math.min(maxScroll, treeScroll));
        if (rows.isEmpty()) {
            gfx.m_280488_(this.f_96547_, "No actions yet - press \"+ After\" to add the first one.", mainX + 6, contentY + 4, 0xFF9AA4AF);
            return;
        }
        int visible = visibleRows();
        // Stops at whichever comes first: the visible row count or the end of the rows.
        for (int i = 0; i < visible && i + treeScroll < rows.size(); i++) {
            Row row = rows.get(i + treeScroll);
            int y = contentY + i * ROW_H;
            boolean sel = row.node() == selected;
            boolean hover = mx >= mainX && mx < mainX + mainW && my >= y && my < y + ROW_H;
            if (sel) gfx.m_280509_(mainX, y, mainX + mainW, y + ROW_H, 0xFF2E5A36);
            else if (hover) gfx.m_280509_(mainX, y, mainX + mainW, y + ROW_H, 0x33FFFFFF);
            int x = mainX + 2 + row.depth() * INDENT;
            // indentation guide
            for (int d = 0; d < row.depth(); d++) {
                // One 1-pixel vertical guide per nesting level, 6 pixels into each indent step.
                gfx.m_280509_(mainX + 6 + d * INDENT, y, mainX + 7 + d * INDENT, y + ROW_H, 0x55FFFFFF);
            }
            ScriptNodeTypes.Type t = ScriptNodeTypes.get(row.node().type);
            boolean container = t != null && t.container();
            // A filled arrow shows a container with children, pointing right when folded. A hollow
            // grey arrow marks an empty container, and other nodes get no arrow.
            if (container && !row.node().children.isEmpty()) {
                gfx.m_280488_(this.f_96547_, row.node().collapsed ? "\u25b6" : "\u25bc", x, y + 2, 0xFFFFD27A);
            } else if (container) {
                gfx.m_280488_(this.f_96547_, "\u25b7", x, y + 2, 0xFF777777);
            }
            // Colour follows the type's group. An unknown type is red, and groups not listed here
            // are light grey.
            int color = t == null ? 0xFFFF6060 : switch (t.group()) {
                case "Flow" -> 0xFFFFD27A;
                case "Damage & Status" -> 0xFFFF8A80;
                case "Visuals & Props" -> 0xFF9AD7FF;
                case "Sounds" -> 0xFFC9A0FF;
                case "Entities" -> 0xFFA0FFB0;
                case "Movement" -> 0xFFFFB060;
                default -> 0xFFE0E0E0;
            };
            String summary = ScriptNodeTypes.summary(row.node());
            gfx.m_280488_(this.f_96547_,
                    this.f_96547_.m_92834_(summary, mainX + mainW - x - 14), x + 12, y + 2, color);
        }
        if (rows.size() > visible) {
            int barX = mainX + mainW - 3;
            // The bar height matches the visible fraction, at least 12 pixels. For example,
            // `contentH = 156` with 13 of 26 rows visible gives 78.
            int barH = Math.max(12, contentH * visible / rows.size());
            // The bar moves from top to bottom as `treeScroll` goes from 0 to `maxScroll`.
            // `Math.max` guards the division, though this branch already has `maxScroll` of at
            // least 1.
            int barY = contentY + (contentH - barH) * treeScroll / Math.max(1, maxScroll);
            gfx.m_280509_(barX, contentY, barX + 3, contentY + contentH, 0xFF1C2026);
            gfx.m_280509_(barX, barY, barX + 3, barY + barH, 0xFF7A2020);
        }
    }
}
