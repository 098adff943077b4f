package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.BeamFx;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamType;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.SplitPatterns;
import com.example.myspellsaddon.spellmaker.TrajectoryPatterns;
import com.example.myspellsaddon.spellmaker.VisualTransform;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.MultilineTextField;
import net.minecraft.client.gui.components.Whence;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * a text-based way to build spells straight from the spell maker. you write
 * out which spell effects to use, with how many copies, and then little
 * instructions for each one. the little instructions can use letters and
 * maths like <code>i</code> that turn into numbers when the code is applied.
 */
public class SpellCoderScreen extends Screen {

    /** The spell maker screen that opens the coder and receives its result. */
    public interface Host {
        String spellName();

        void setSpellName(String name);

        /** Applies the value set built from the code. */
        void applyCode(Map<String, String> values);

        /** Saves the spell as a file and returns an info message. */
        String saveJson();

        /** Saves the spell into the Custom Spells creative tab and returns an info message. */
        String saveToCreativeTab();

        /** Crafts the scroll with the host's current values. */
        void craft();

        // appearance: the spell's icon in the spell bar, and what the scroll itself looks
        // like; empty = default.
        String spellIcon();

        String scrollMorph();

        void setIcons(String spellIcon, String scrollMorph);
    }

    /** Key that lists which components are on; it is rebuilt from the code's blocks,
     *  so the old one is not carried over when parsing. */
    private static final String ACTIVE_KEY = "activeComponents";

    private final Screen parent;
    private final Host host;
    private final ParamValues values;

    private String spellName;
    private EditBox nameBox;
    // appearance picks (registry ids); empty = default.
    private String spellIcon = "";
    private String scrollMorph = "";
    private MultiLineEditBox editor;
    private String error = "";
    private String initialText;

    /** The reference panel is split into tabs: each shows a different kind of help. */
    private enum Tab {
        EFFECTS("Add Effect...", "Opens the Add Effect picker; the effect you pick is added as a new block."),
        /** Settings of the spell effect the cursor is sitting in. */
        SETTINGS("Settings", "Every setting of the effect your cursor is in. Click one to add it."),
        DIRECTION("Aim & Timing", "Click to add a setting line under the effect your cursor is in."),
        FUNCTIONS("Functions", "Click to type it where your cursor is. i = the copy number (0, 1, 2...)."),
        RECIPES("Recipes", "Click to add a ready-made combo you can tweak.");

        final String label;
        final String help;

        Tab(String label, String help) {
            this.label = label;
            this.help = help;
        }
    }

    /** A snippet you can add. <code>line</code> says whether clicking puts it on its
     *  own line; <code>options</code> is set when clicking should show a list of values
     *  to pick instead. */
    private record Snip(String label, String insert, String desc, boolean line, String[] options) {
        Snip(String label, String insert, String desc, boolean line) {
            this(label, insert, desc, line, null);
        }
    }

    private static String[] optionsFor(ParamType t) {
        return switch (t) {
            case BEAM_STYLE -> BeamFx.STYLES;
            case PATTERN -> SplitPatterns.ALL;
            case FLIGHT_PATTERN -> TrajectoryPatterns.ALL;
            case FACING -> VisualTransform.FACING_LABELS;
            case BOOLEAN -> new String[] {"true", "false"};
            default -> null;
        };
    }

    /** The tab shown when the screen opens. Static, so it is remembered between
     *  openings (not saved to disk). */
    private static Tab tab = Tab.RECIPES;
    /** set by the "Add Effect..." button opening the component picker; the kept id is
     *  added as a new block the next time the screen initialises. */
    private String pendingEffect;

    /** Filters the reference panel's list. */
    private EditBox searchBox;
    private String search = "";
    private int panelX;
    private int panelScroll;
    private int panelContentHeight;
    private List<Snip> shown = List.of();

    /** One wrapped row of the reference panel: the insert-text line, the description
     *  lines, and the row's total pixel height. Rebuilt only when the inputs change
     *  (tab / search / cursor block / width). */
    private record Row(String code, List<FormattedCharSequence> desc, int height) {}

    private final List<Row> layout = new ArrayList<>();
    private String layoutKey;
    private final List<int[]> hits = new ArrayList<>(); // {top, bottom, entryIndex} of each row
    // y of the top row (name box, icon buttons, tabs).
    private static final int TOP = 20;

    public SpellCoderScreen(Screen parent, ParamValues values, Host host) {
        super(Component.m_237113_("Spell Coder"));
        this.parent = parent;
        this.values = values;
        this.host = host;
        this.spellName = host.spellName();
        this.spellIcon = host.spellIcon();
        this.scrollMorph = host.scrollMorph();
    }

    // top of the reference list, below the tabs, the search box and the help lines.
    private int panelTop() { return 98; }

    private int panelBottom() { return this.f_96544_ - 34; }

    @Override
    protected void m_7856_() {
        // The panel takes a third of the screen width, but never less than 180 or more than 280
        // pixels. The editor gets whatever width is left.
        int panelWidth = Math.min(280, Math.max(180, this.f_96543_ / 3));
        int margin = 8;
        int gap = 8;
        int coderWidth = this.f_96543_ - panelWidth - margin * 2 - gap;
        this.panelX = margin + coderWidth + gap + 2;

        // Icon/Morph row above: pick an item as the spell's bar icon, or make the scroll
        // itself look like another item (right-click either button to reset to default).
        int iconBtnW = 110;
        this.nameBox = new ThemedEditBox(this.f_96547_, margin + 64, TOP, coderWidth - 64 - (iconBtnW + 4) * 2, 16, Component.m_237113_("Spell Name"));

        this.m_142416_(iconButton("Icon", this.spellIcon, margin + coderWidth - iconBtnW * 2 - 4, TOP, iconBtnW,
                "The spell's icon in the spell bar: any item, or a picture from config/cc spell icons/. Right-click to clear.",
                v -> this.spellIcon = v));
        this.m_142416_(iconButton("Morph", this.scrollMorph, margin + coderWidth - iconBtnW, TOP, iconBtnW,
                "Optional: make the scroll item itself look like another item or picture. Right-click to clear.",
                v -> this.scrollMorph = v));
        this.nameBox.m_94199_(64);
        this.nameBox.m_94144_(this.spellName == null ? "" : this.spellName);
        this.nameBox.m_257771_(Component.m_237113_("Name your spell (shown on the scroll)..."));
        this.nameBox.m_94151_(value -> this.spellName = value);
        this.m_142416_(this.nameBox);

        int textTop = TOP + 20;
        int textHeight = this.f_96544_ - textTop - 64;
        // keep what's been typed if the screen restarts (e.g. when the window
        // resizes); only start from the spell's values the first time it opens.
        // also keep the cursor where it was, since a new edit box starts with it
        // at the beginning.
        MultilineTextField oldField = this.editor == null ? null : textField(this.editor);
        int oldCursor = oldField == null ? -1 : oldField.m_239456_();
        String current = this.editor != null ? this.editor.m_239249_()
                : (this.initialText != null ? this.initialText : SpellCoderScreen.write(this.values));
        this.initialText = current;
        this.editor = new MultiLineEditBox(this.f_96547_, margin, textTop, coderWidth, textHeight,
                Component.m_237113_("Empty spell. Press Add Effect... on the right, or type e.g.\n[meteor x5]\ndelay = 6*i\naim = -20 + 10*i\n\nNew here? Press ? Guide."), Component.m_237113_("Spell code"));
        this.editor.m_239313_(200000);
        this.editor.m_240159_(current);
        this.m_142416_(this.editor);
        // put the cursor back, clamped to the text's length.
        MultilineTextField field = textField(this.editor);
        if (field != null && oldCursor >= 0) {
            field.m_239797_(Whence.ABSOLUTE, Math.min(oldCursor, current.length()));
        }

        int panelInnerW = this.f_96543_ - panelX - 8;
        int third = (panelInnerW - 4) / 3;

        Tab[] tabs = Tab.values();
        for (int i = 0; i < tabs.length; i++) {
            Tab t = tabs[i];
            int row = i / 3;
            int col = i % 3;
            // The third column takes whatever width is left, so rounding in the thirds doesn't
            // leave a gap at the right edge.
            int w = col == 2 ? panelInnerW - 2 * (third + 2) : third;
            // "Add Effect..." is an action, not a list: it opens the picker instead of
            // switching the panel.
            this.m_142416_(ThemedButton.themed(Component.m_237113_(t.label), b -> {
                if (t == Tab.EFFECTS) {
                    // the picked id is kept until init() runs again after the picker
                    // closes, then added as an "[id]" block.
                    this.f_96541_.m_91152_(new ComponentPickerScreen(this, c -> this.pendingEffect = c.id()));
                    return;
                }
                SpellCoderScreen.tab = t;
                this.panelScroll = 0;
                // Re-initialising rebuilds the buttons, so the new tab shows as selected.
                this.m_232761_();
            }).style(t == Tab.EFFECTS ? ThemedButton.Style.ACCENT : t == SpellCoderScreen.tab ? ThemedButton.Style.PRIMARY : ThemedButton.Style.DEFAULT)
                    .tooltip(Component.m_237113_(t.help))
                    .bounds(panelX + col * (third + 2), TOP + row * 18, w, 16).build());
        }

        // the search box under the tabs.
        this.searchBox = new ThemedEditBox(this.f_96547_, panelX, TOP + 2 * 18 + 2, panelInnerW, 16, Component.m_237113_("Search"));
        this.searchBox.m_94199_(60);
        this.searchBox.m_94144_(this.search);
        this.searchBox.m_257771_(Component.m_237113_("Search " + tab.label + "..."));
        this.searchBox.m_94151_(v -> {
            this.search = v;
            this.panelScroll = 0;
        });
        this.m_142416_(this.searchBox);

        int primaryY = this.f_96544_ - 46;
        int quarter = (coderWidth - 12) / 4;
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Apply"), b -> {
            // This goes back to the parent only if the code parsed, so a parse error stays on
            // screen.
            if (applyToSpell()) this.f_96541_.m_91152_(parent);
        }).style(ThemedButton.Style.PRIMARY)
                .tooltip(Component.m_237113_("Put this code and name into the Spell Maker and go back to it"))
                .bounds(margin, primaryY, quarter, 20).build());
        // save hands the spell to the host to write as a file, then keeps editing.
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Save"), b -> {
            if (applyToSpell()) this.error = host.saveJson();
        }).style(ThemedButton.Style.PRIMARY)
                .tooltip(Component.m_237113_("Save the spell to a file (config/cc spells lib/) and keep editing. Load it later with Import .json."))
                .bounds(margin + quarter + 4, primaryY, quarter, 20).build());
        // save to creative tab adds the spell to the Custom Spells creative tab, then
        // keeps editing.
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Save to Creative Tab"), b -> {
            if (applyToSpell()) this.error = host.saveToCreativeTab();
        })
                .tooltip(Component.m_237113_("Save it into the Custom Spells creative tab (config/cc spells tab/)"))
                .bounds(margin + quarter * 2 + 8, primaryY, quarter, 20).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Craft Scroll"), b -> {
            if (applyToSpell()) host.craft();
        }).style(ThemedButton.Style.ACCENT).tooltip(Component.m_237113_("Apply and craft the scroll right now"))
                .bounds(margin + quarter * 3 + 12, primaryY, coderWidth - (quarter * 3 + 12), 20).build());

        int secondY = this.f_96544_ - 24;
        this.m_142416_(ThemedButton.themed(Component.m_237113_("? Guide"), b -> {
            this.f_96541_.m_91152_(new SpellCoderGuideScreen(this));
        }).style(ThemedButton.Style.ACCENT).tooltip(Component.m_237113_("A step-by-step guide to the Spell Coder"))
                .bounds(margin, secondY, quarter, 20).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Copy All"), b -> {
            this.f_96541_.f_91068_.m_90911_(this.editor.m_239249_());
            this.error = "Copied to clipboard.";
        }).bounds(margin + quarter + 4, secondY, quarter, 20).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Paste (replace)"), b -> {
            this.editor.m_240159_(this.f_96541_.f_91068_.m_90876_());
            this.error = "";
        }).bounds(margin + quarter * 2 + 8, secondY, quarter, 20).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Cancel"), b -> {
            this.m_7379_();
        }).style(ThemedButton.Style.DANGER).tooltip(Component.m_237113_("Go back without applying"))
                .bounds(margin + quarter * 3 + 12, secondY, coderWidth - (quarter * 3 + 12), 20).build());

        this.m_7522_(this.editor);

        // a value picked in a picker screen is written here, once the editor exists.
        if (this.pendingChoice != null) applyPendingChoice();
        // a freshly added effect block: insert its header line now the editor is live.
        if (this.pendingEffect != null) {
            String id = this.pendingEffect;
            this.pendingEffect = null;
            String name = SpellMakerTemplates.get(id)
                    .map(SpellMakerTemplate::displayName).orElse(id);
            insert(new Snip(name, blockFor(id), "", true));
        }
    }

    /** a button that opens an item picker for the spell's bar icon / scroll morph:
     *  the picked id becomes the new value, a right click resets it, and the label
     *  shows the current one. */
    private ThemedButton iconButton(String what, String current, int x, int y, int w, String tip,
                                    Consumer<String> set) {
        return ThemedButton.themed(
                Component.m_237113_(what + ": " + (current == null || current.isBlank() ? "Default" : current.substring(current.indexOf(':') + 1))),
                b -> {
                    this.f_96541_.m_91152_(new RegistryPickerScreen(this, Component.m_237113_("Pick the Spell " + what),
                            ForgeRegistries.ITEMS, id -> set.accept(id.toString()), true));
                })
                .tooltip(Component.m_237113_(tip))
                .onRightClick(() -> { set.accept(""); this.m_232761_(); })
                .bounds(x, y, w, 16).build();
    }

    // ---- curated reference content ----
    //
    // each entry has a line of plain words saying what it does. the aim & timing
    // list holds only the generic direction, repeat and delay keys any effect takes.
    private static final List<Snip> DIRECTION = List.of(
            new Snip("Delay", "delay = 10", "Wait before this effect starts (20 ticks = 1 second).", true),
            new Snip("Aim (yaw, pitch, roll)", "aim = 30, -10, 0",
                    "Turn right 30, tilt up 10. Shorthand for dirYaw / dirPitch / dirRoll.", true),
            new Snip("Offset (forward, right, up)", "offset = 3, 0, 2",
                    "Cast from 3 ahead and 2 up. Shorthand for dirForward / dirRight / dirUp.", true),
            new Snip("Repeat (copies, ticks between)", "repeat = 5, 4",
                    "Cast it 5 times, 4 ticks apart.", true),
            new Snip("Repeat Step (yaw, pitch, forward, right, up)", "repeatStep = 15, 0, 0, 0, 0", "How much each repeat turns / moves.", true),
            new Snip("Turn Left / Right", "dirYaw = 30",
                    "Casts this effect turned sideways (degrees, + = right).", true),
            new Snip("Tilt Up / Down", "dirPitch = -20",
                    "Casts it aimed higher (-) or lower (+).", true),
            new Snip("Roll", "dirRoll = 15", "Tilts the effect's sideways offsets.", true),
            new Snip("Ignore Looking Up / Down", "dirFromLevel = true",
                    "Pitch counts from level ground, not your view.", true),
            new Snip("Start Ahead", "dirForward = 3", "Casts from 3 blocks in front of you.", true),
            new Snip("Start to the Right", "dirRight = 2",
                    "Casts from 2 blocks to your right (- = left).", true),
            new Snip("Start Above", "dirUp = 5", "Casts from 5 blocks up.", true),
            new Snip("Repeat", "dirRepeat = 5", "Casts this effect 5 times in a row.", true),
            new Snip("Repeat: Ticks Between", "dirRepeatDelay = 4", "Gap between repeats.", true),
            new Snip("Repeat: Turn Each Time", "dirRepeatYaw = 15", "Each repeat turns 15 degrees more (a sweep).", true),
            new Snip("Repeat: Tilt Each Time", "dirRepeatPitch = -5", "Each repeat tilts a little more.", true),
            new Snip("Repeat: Step Forward", "dirRepeatForward = 2", "Each repeat starts 2 blocks further ahead (a march).", true),
            new Snip("Repeat: Step Right", "dirRepeatRight = 1.5", "Each repeat starts further right (a wall).", true),
            new Snip("Repeat: Step Up", "dirRepeatUp = 1", "Each repeat starts higher (a tower).", true));

    private static final List<Snip> FUNCTIONS = List.of(
            new Snip("Copies  x5", " x5", "Put after a template id in [ ] to make 5 copies: [meteor x5].", false),
            new Snip("Copy Number  i", "i", "0 for the first copy, 1 for the next...", false),
            new Snip("Stagger", "6*i", "Delay: each copy 6 ticks after the last.", false),
            new Snip("Fan (5 copies)", "-20 + 10*i", "Yaw: spreads 5 copies from -20 to +20 degrees.", false),
            new Snip("Full Circle (8 copies)", "45*i", "Yaw: 8 copies all the way around you.", false),
            new Snip("Full Circle (any count N)", "360/N*i", "Replace N with the copy count.", false),
            new Snip("Grow", "(i+1)*2", "2, 4, 6, 8... bigger each copy.", false),
            new Snip("Shrink", "10 - 2*i", "10, 8, 6... smaller each copy.", false),
            new Snip("Speed Up", "i*i", "0, 1, 4, 9... gaps that grow faster.", false),
            new Snip("Alternate Sides", "-3 + 6*i", "With x2: one copy left, one right.", false),
            new Snip("Rise", "2*i", "Up / forward offset climbing each copy.", false),
            new Snip("Half", "i/2", "0, 0.5, 1, 1.5...", false),
            new Snip("Note", "# ", "A # line is a note and is ignored.", true));

    /** Generic copy-and-aim combos using template ids and the aim / timing keys.
     *  Lines starting with [ are block headers; 'i' is the copy number.
     *  {@link #templatesExist} drops any recipe that names a template that isn't
     *  registered. */
    private static final List<Snip> RECIPES = List.of(
            new Snip("Meteor Fan",
                    "[meteor x5]\ndirYaw = -20 + 10*i\ndelayTicks = 6*i",
                    "Five meteors fanning out one after another.", true),
            new Snip("Meteor Ring",
                    "[meteor x8]\ndirYaw = 45*i\ndelayTicks = 3*i",
                    "Eight meteors in a circle around you.", true),
            new Snip("Lightning March",
                    "[lightning x6]\ndirForward = 2 + 3*i\ndelayTicks = 4*i",
                    "Strikes walking away from you.", true),
            new Snip("Laser Sweep",
                    "[laser x7]\ndirYaw = -30 + 10*i\ndelayTicks = 2*i",
                    "A laser sweeping left to right.", true),
            new Snip("Shockwave Pulse",
                    "[shockwave x3]\ndelayTicks = 10*i",
                    "Three shockwaves in a row.", true),
            new Snip("Dash Then Blast",
                    "[dash]\n\n[shockwave]\ndelayTicks = 8",
                    "Dash forward, then a shockwave where you land.", true),
            new Snip("Sky Barrage",
                    "[meteor x6]\ndirUp = 6\ndirRight = -5 + 2*i\ndelayTicks = 5*i",
                    "A line of meteors dropped from above.", true),
            new Snip("Crossfire",
                    "[laser x2]\ndirRight = -3 + 6*i\ndirYaw = 12 - 24*i",
                    "Two lasers from your sides crossing at the target.", true),
            new Snip("Meteor Cross",
                    "[meteor x4]\ndirYaw = 90*i\ndirForward = 4\ndelayTicks = 4*i",
                    "Four meteors in a plus shape around your aim.", true),
            new Snip("Meteor Rain Line",
                    "[meteor x8]\ndirUp = 8\ndirForward = 2*i\ndelayTicks = 3*i",
                    "Meteors dropping in a line walking away from you.", true),
            new Snip("Lightning Ring",
                    "[lightning x8]\ndirYaw = 45*i\ndirForward = 5\ndelayTicks = 2*i",
                    "Bolts striking in a circle around you.", true),
            new Snip("Lightning Fan",
                    "[lightning x6]\ndirYaw = -30 + 12*i\ndirForward = 6\ndelayTicks = 3*i",
                    "Strikes sweeping across in front of you.", true),
            new Snip("Chain Storm",
                    "[arc_lightning x3]\ndirYaw = -15 + 15*i\ndelayTicks = 5*i",
                    "Three arcs of lightning fanning out.", true),
            new Snip("Laser Spin",
                    "[laser x12]\ndirYaw = 30*i\ndelayTicks = i",
                    "A laser spinning a full circle around you.", true),
            new Snip("Laser Cage",
                    "[laser x4]\ndirYaw = 90*i\ndirUp = 1",
                    "Four lasers at once, one each way.", true),
            new Snip("Rising Lasers",
                    "[laser x5]\ndirPitch = 10 - 8*i\ndelayTicks = 3*i",
                    "A laser sweeping from low to high.", true),
            new Snip("Sunbeam Barrage",
                    "[sunbeam x5]\ndirRight = -4 + 2*i\ndelayTicks = 4*i",
                    "Beams of light falling left to right.", true),
            new Snip("Ice Spear Fan",
                    "[ice_spear x7]\ndirYaw = -30 + 10*i",
                    "Seven ice spears thrown in a wide fan at once.", true),
            new Snip("Frozen Orb Spread",
                    "[frozen_orb x3]\ndirYaw = -20 + 20*i\ndelayTicks = 6*i",
                    "Three frozen orbs, left, middle, right.", true),
            new Snip("Arrow Storm Waves",
                    "[rain_of_arrows x3]\ndirForward = 3 + 4*i\ndelayTicks = 15*i",
                    "Waves of arrows moving further out each time.", true),
            new Snip("Homing Swarm",
                    "[homing x6]\ndirYaw = -50 + 20*i\ndirPitch = -15\ndelayTicks = 2*i",
                    "Homing shots fanning out, then curving in.", true),
            new Snip("Volley Burst",
                    "[volley x3]\ndirPitch = -5*i\ndelayTicks = 5*i",
                    "Three volleys, each aimed a little higher.", true),
            new Snip("Shockwave Ripple",
                    "[shockwave x4]\ndirForward = 3*i\ndelayTicks = 6*i",
                    "Shockwaves rippling outward in front of you.", true),
            new Snip("Shockwave Ring Pulse",
                    "[shockwave_ring x3]\ndelayTicks = 12*i",
                    "Three ring pulses around you.", true),
            new Snip("Ground Slam Combo",
                    "[ground_slam]\n\n[shockwave_ring]\ndelayTicks = 6\n\n[shockwave_ring]\ndelayTicks = 16",
                    "A slam followed by two rings.", true),
            new Snip("Spike Path",
                    "[popup_spikes x6]\ndirForward = 2 + 2*i\ndelayTicks = 3*i",
                    "Spikes bursting up in a line toward your aim.", true),
            new Snip("Pillar Wall",
                    "[spike_pillars x5]\ndirForward = 4\ndirRight = -4 + 2*i",
                    "A wall of pillars in front of you.", true),
            new Snip("Stalactite Storm",
                    "[stalactite_fall x6]\ndirRight = -5 + 2*i\ndirForward = 4\ndelayTicks = 2*i",
                    "Stalactites dropping in a row.", true),
            new Snip("Fire Ring Nest",
                    "[fire_ring x3]\ndelayTicks = 10*i",
                    "Rings of fire one after another.", true),
            new Snip("Tidal Double",
                    "[tidal_wave x2]\ndirYaw = -20 + 40*i",
                    "Two tidal waves angled in a V.", true),
            new Snip("Nova Pulse",
                    "[nova_burst x3]\ndelayTicks = 10*i",
                    "Three novas pulsing out from you.", true),
            new Snip("Blink Strike Chain",
                    "[blink_strike x3]\ndelayTicks = 12*i",
                    "Blink strike three times in a row.", true),
            new Snip("Leap and Slam",
                    "[leap_slam]\n\n[shockwave]\ndelayTicks = 14",
                    "Leap in, then a shockwave on landing.", true),
            new Snip("Dash Crossfire",
                    "[dash]\n\n[laser x2]\ndelayTicks = 6\ndirYaw = -90 + 180*i",
                    "Dash, then lasers out to both sides.", true),
            new Snip("Knock Up Juggle",
                    "[knockup]\n\n[ice_spear x3]\ndelayTicks = 8 + 3*i\ndirPitch = -20",
                    "Launch enemies, then spear them in the air.", true),
            new Snip("Snare and Smite",
                    "[snare]\n\n[meteor]\ndelayTicks = 10",
                    "Root the target, then drop a meteor on it.", true),
            new Snip("Vortex Bomb",
                    "[vortex]\n\n[detonate]\ndelayTicks = 30",
                    "Pull enemies together, then blow them up.", true),
            new Snip("Light Pillar Circle",
                    "[radiant_pillar x6]\ndirYaw = 60*i\ndirForward = 4\ndelayTicks = 3*i",
                    "Pillars of light rising around you.", true),
            new Snip("Cross Slash Flurry",
                    "[cross_slash x3]\ndirYaw = -10 + 10*i\ndelayTicks = 4*i",
                    "Three quick crossing slashes.", true),
            new Snip("Arc Slash Spin",
                    "[arc_slash x4]\ndirYaw = 90*i\ndelayTicks = 2*i",
                    "Slashes all the way around you.", true));

    private List<Snip> entries() {
        List<Snip> pool = switch (tab) {
            case EFFECTS -> List.of(); // the effects tab is a button, not a list
            case DIRECTION -> DIRECTION;
            case SETTINGS -> settingsForCursor();
            case FUNCTIONS -> FUNCTIONS;
            case RECIPES -> {
                List<Snip> valid = new ArrayList<>();
                for (Snip s : RECIPES) {
                    if (templatesExist(s.insert())) valid.add(s);
                }
                yield valid;
            }
        };
        String q = search.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return pool;
        List<Snip> out = new ArrayList<>();
        for (Snip s : pool) {
            if (s.label().toLowerCase(Locale.ROOT).contains(q)
                    || s.desc().toLowerCase(Locale.ROOT).contains(q)
                    || s.insert().toLowerCase(Locale.ROOT).contains(q)) out.add(s);
        }
        return out;
    }

    /** A recipe only shows if every block it names is a registered template.
     *  Setting lines are not checked. */
    private static boolean templatesExist(String insert) {
        for (String line : insert.split("\n")) {
            if (!line.startsWith("[")) continue;
            // The header line must hold a ] after the [, or this substring throws. All the recipe
            // texts are fixed and close every header.
            String id = line.substring(1, line.indexOf(']')).trim().split("\\s+")[0];
            if (SpellMakerTemplates.get(id).isEmpty()) return false;
        }
        return true;
    }

    /** The block header line for a template: "[template_id]\n". */
    static String blockFor(String templateId) {
        return "[" + templateId + "]\n";
    }

    /** Shorthand keys the coder writes as one comma-separated line; parsing expands
     *  each value to the matching real key, in this order. */
    static final Map<String, List<String>> SHORTHANDS = new LinkedHashMap<>();
    static {
        SHORTHANDS.put("aim", List.of("dirYaw", "dirPitch", "dirRoll"));
        SHORTHANDS.put("offset", List.of("dirForward", "dirRight", "dirUp"));
        SHORTHANDS.put("repeat", List.of("dirRepeat", "dirRepeatDelay"));
        SHORTHANDS.put("repeatStep", List.of("dirRepeatYaw", "dirRepeatPitch", "dirRepeatForward", "dirRepeatRight", "dirRepeatUp"));
        SHORTHANDS.put("delay", List.of("delayTicks"));
    }

    /** whether a key is written through one of the shorthand lines. */
    private static boolean coveredByShorthand(String key) {
        for (List<String> ks : SHORTHANDS.values()) if (ks.contains(key)) return true;
        return false;
    }

    /** the Settings list of the last effect looked up; rebuilt only when the cursor
     *  moves to a different effect. */
    private String settingsCacheId;
    private List<Snip> settingsCache = List.of();

    /** id of the effect block the text cursor is inside: the nearest
     *  {@code [block_id]} header at or above the cursor, lower-cased.
     *  null when the cursor isn't under any block. */
    private String blockAtCursor() {
        int start = headerStartAtCursor();
        if (start < 0) return null;
        String full = editor.m_239249_();
        int nl = full.indexOf('\n', start);
        String line = full.substring(start, nl < 0 ? full.length() : nl).trim();
        // headerStartAtCursor only returns lines that hold a ], so this substring always finds
        // one.
        return line.substring(1, line.indexOf(']')).trim().split("\\s+")[0].toLowerCase(Locale.ROOT);
    }

    /** offset of the nearest {@code [block]} header line at or above the cursor, or -1. */
    private int headerStartAtCursor() {
        String full = editor.m_239249_();
        MultilineTextField f = textField();
        // The cursor is clamped to the text's length. Without the caret it counts as being at the
        // end, so the last block in the text is used.
        int cursor = f != null ? Math.max(0, Math.min(full.length(), f.m_239456_())) : full.length();
        int lineStart = cursor;
        while (lineStart >= 0) {
            // Lines are walked upward from the cursor's own line, and the loop stops after
            // checking the first line (from == 0).
            int from = lineStart == 0 ? 0 : full.lastIndexOf('\n', lineStart - 1) + 1;
            int to = full.indexOf('\n', from);
            String line = full.substring(from, to < 0 ? full.length() : to).trim();
            // A header is any trimmed line starting with [ that also holds a ]. The line doesn't
            // need to end with ], unlike in parse.
            if (line.startsWith("[") && line.contains("]")) return from;
            if (from == 0) break;
            lineStart = from - 1;
        }
        return -1;
    }

    /** put <code>key = value</code> inside the block the cursor is in, replacing that key's
     *  existing line there or else adding a new line. when <code>quiet</code>, a key
     *  without a line in the block is left out instead of added. */
    private boolean setLineInBlock(String key, String value, boolean quiet) {
        String full = editor.m_239249_();
        int header = headerStartAtCursor();
        if (header < 0) return false;
        int hEnd = full.indexOf('\n', header);
        // the block body runs to the next header line (or the end of the text); walk its
        // rows to look for a line that already sets this key.
        int next = hEnd < 0 ? -1 : full.indexOf("\n[", hEnd);
        int bodyEnd = next < 0 ? full.length() : next;
        int lineStart = hEnd < 0 ? full.length() : hEnd + 1;
        String newLine = key + " = " + value;
        while (lineStart < bodyEnd) {
            int nl = full.indexOf('\n', lineStart);
            // The last body line may have no newline before bodyEnd, so the line end is capped
            // there.
            int lineEnd = nl < 0 || nl > bodyEnd ? bodyEnd : nl;
            String line = full.substring(lineStart, lineEnd);
            int eq = line.indexOf('=');
            // The key must sit before the first = and match exactly, case included. Only the first
            // matching line in the block is replaced.
            if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
                // swap just that line's value, keep the cursor where the user was.
                MultilineTextField f = textField();
                int cur = f != null ? f.m_239456_() : -1;
                editor.m_240159_(full.substring(0, lineStart) + newLine + full.substring(lineEnd));
                f = textField();
                if (f != null && cur >= 0) {
                    int delta = newLine.length() - line.length();
                    // A cursor after the edited line's start shifts by the change in length, so it
                    // stays on the same text. With the cursor at the very start the line nothing
                    // moves.
                    f.m_239797_(Whence.ABSOLUTE, Math.max(0, cur > lineStart ? cur + delta : cur));
                }
                return true;
            }
            lineStart = lineEnd + 1;
        }
        // no existing line for this key in this block: add one.
        if (!quiet) {
            insert(new Snip(key, newLine, "", true));
        }
        // True means a block was found, even in quiet mode when nothing is written because the key
        // has no line there.
        return true;
    }

    // a value picked in a picker screen, written into the code by init() once the
    // editor exists again after the picker returns to this screen.
    //    [0]="__beamPreset"  [1]=preset name  - write that preset's beam* settings
    //    [0]=key             [1]=value        - write "key = value" in the block
    private String[] pendingChoice;

    /** write the queued picker result into the code: a beam preset's lines, or one
     *  "key = value" line. called from init() once the text box exists. */
    private void applyPendingChoice() {
        String[] choice = this.pendingChoice;
        this.pendingChoice = null;
        if (choice == null) return;
        if (choice[0].equals("__beamPreset")) {
            BeamFx.Preset p = ChoicePickerScreen.presetNamed(choice[1]);
            if (p == null) return;
            // beam lines already in the block that the preset doesn't set go back to their
            // defaults, then the preset's picks are written.
            for (ParamDef d : BeamFx.params()) {
                // beamTexture and beamKeepParticles are never reset by a preset, so the user's own
                // choices for those survive a preset pick.
                if (!p.settings().containsKey(d.key()) && !d.key().equals("beamTexture")
                        && !d.key().equals("beamKeepParticles")) {
                    // Reset runs in quiet mode, so only beam keys already written in the block go
                    // back to default. No new default lines are added.
                    setLineInBlock(d.key(), d.defaultValue(), true);
                }
            }
            p.settings().forEach((k, v) -> setLineInBlock(k, v, false));
            this.error = "Added: beam preset " + p.name();
        } else {
            setLineInBlock(choice[0], choice[1], false);
            this.error = "Added: " + choice[0] + " = " + choice[1];
        }
        this.m_7522_(this.editor);
    }

    /** the Settings panel's content for the effect the cursor is inside: every
     *  setting of that template, written as its settings line, or a hint while the
     *  cursor isn't under a block. */
    private List<Snip> settingsForCursor() {
        String id = blockAtCursor();
        if (id == null || SpellMakerTemplates.get(id).isEmpty()) {
            return List.of(new Snip("Click inside an effect's block first", "",
                    "Put the text cursor under a [template_id] line, then its settings show here.", false));
        }
        // The cache is keyed only by the block id. A change in the settings that componentParams
        // offers for the same id would not show until the cursor moves to another effect.
        if (id.equals(settingsCacheId)) return settingsCache;
        List<Snip> out = new ArrayList<>();
        // the shorthand lines work on any component, so offer them first.
        for (Snip s : DIRECTION) {
            // Of the direction snippets, only the shorthand lines (delay, aim, offset, repeat,
            // repeatStep) pass this filter. The single dir* keys and delayTicks are left out.
            if (!s.insert().startsWith("dir") && !s.insert().startsWith("delayTicks")) out.add(s);
        }
        // Settings are listed from a blank ParamValues under copy 0 of this id, so they show
        // defaults rather than the block's current values.
        String ref = id + "#0";
        String prefix = ref + "__";
        Set<String> seen = new HashSet<>();
        for (ParamDef p : HybridSpellTemplate.componentParams(ref, new ParamValues(new HashMap<>()))) {
            String key = p.key().startsWith(prefix) ? p.key().substring(prefix.length()) : p.key();
            // seen.add returns false for a key that was already listed, so each setting shows up
            // only once.
            if (!seen.add(key) || coveredByShorthand(key)) {
                // keys in a shorthand group are already offered by the shorthand lines.
                continue;
            }
            String title = p.label();
            int c = title.indexOf(": ");
            // Any "Group: " prefix in a label is cut off, so only the part after the first ": "
            // shows.
            if (c >= 0) title = title.substring(c + 2);
            // impact keys pick from the beam impacts; other keys by their type.
            String[] opts = key.endsWith("Impact")
                    ? BeamFx.IMPACTS : optionsFor(p.type());
            // a beam style key also gets a "Beam Preset..." entry that opens a list of
            // named presets.
            if (key.equals("beamStyle"))
                out.add(new Snip("Beam Preset...", "__beamPreset",
                        "Pick a ready-made beam look (Energy Slash, Lightning Bolt, Void Beam...); it writes the beam lines for you.", false));
            if (opts != null) {
                out.add(new Snip(title, key + " = " + p.defaultValue(),
                        "Click to choose: " + String.join(" / ", opts), true, opts));
            } else {
                out.add(new Snip(title, key + " = " + p.defaultValue(), key + "  ("
                        + p.type().name().toLowerCase(Locale.ROOT) + ")", true));
            }
        }
        settingsCacheId = id;
        settingsCache = out;
        return out;
    }

    /** add a snippet at the text cursor. a line snippet that starts with
     *  <code>[</code> is a block header: it's placed after the block the cursor is
     *  in rather than in the middle of it. a plain line is pushed onto its own line
     *  so it can't run into the one below. */
    private void insert(Snip s) {
        // Hint rows carry empty insert text, and clicking one does nothing.
        if (s.insert().isEmpty()) return; // a hint row, nothing to add
        if (s.insert().equals("__beamPreset")) {
            // show the list of named presets; the pick is written once init() runs again.
            this.f_96541_.m_91152_(new ChoicePickerScreen(this, Component.m_237113_("Pick a Beam Preset"),
                    ChoicePickerScreen.beamPresets(), v -> this.pendingChoice = new String[] {"__beamPreset", v}));
            return;
        }
        if (s.options() != null) {
            // a key with only a few valid values: show a small picker list, and write the
            // chosen "key = value" into the block once init() is done. the key is everything
            // before the '=' in the snippet's insert text.
            String key = s.insert().substring(0, s.insert().indexOf('=')).trim();
            List<ThemedPickerScreen.Entry<String>> entries = new ArrayList<>();
            // beam styles get their own descriptions; other value lists a plain one.
            boolean beamStyle = Arrays.equals(s.options(), BeamFx.STYLES);
            for (String o : s.options()) {
                entries.add(new ThemedPickerScreen.Entry<>(o, o,
                        beamStyle ? BeamFx.styleDescription(o)
                                  : s.label() + ": " + o));
            }
            this.f_96541_.m_91152_(new ChoicePickerScreen(this, Component.m_237113_("Pick " + s.label()), entries,
                    v -> this.pendingChoice = new String[] {key, v}));
            return;
        }
        String text = s.insert();
        MultilineTextField field = textField();
        String value = this.editor.m_239249_();
        int cursor = field != null ? Math.max(0, Math.min(value.length(), field.m_239456_())) : value.length();
        if (s.line()) {
            boolean block = text.startsWith("[");
            String typedBefore = value.substring(0, cursor);
            int at;
            if (block) {
                // skip past the current block's settings to where the next block
                // starts (or the end), and separate the new block from its
                // neighbours by an empty line.
                int nl = value.indexOf("\n[", cursor);
                // A new block goes right after the end of the cursor's block, just before the next
                // line that starts with [. The nl + 1 keeps the newline that ends the current
                // block.
                at = nl < 0 ? value.length() : nl + 1;
                String before = value.substring(0, at);
                // A blank line is kept between blocks: none is added at the top of an empty text
                // or after an existing blank line, and one more newline is added after a single
                // one.
                String added = (before.isEmpty() || before.endsWith("\n\n")
                        ? ""
                        : (before.endsWith("\n") ? "\n" : "\n\n")) + text;
                if (!added.endsWith("\n")) added += "\n";
                // When a block is inserted before another one, an extra newline keeps the blank
                // line between them.
                if (at < value.length()) added += "\n";
                text = added;
            } else {
                // a setting line: if the cursor is mid-line, add it after that line.
                int nl = value.indexOf('\n', cursor);
                // With the cursor mid-line, the setting goes after the end of that line, so the
                // line isn't split in two.
                if (!typedBefore.isEmpty() && !typedBefore.endsWith("\n")) {
                    at = nl < 0 ? value.length() : nl;
                    text = "\n" + text;
                } else {
                    at = cursor;
                    text += "\n";
                }
            }
            cursor = at;
        }
        if (field != null) {
            // Typing at the caret through the text field leaves the caret after the inserted text.
            field.m_239797_(Whence.ABSOLUTE, cursor);
            field.m_240015_(text);
        } else {
            editor.m_240159_(value.substring(0, cursor) + text + value.substring(cursor));
        }
        this.error = "Added: " + s.label();
        this.m_7522_(this.editor);
    }

    /** The edit box's private {@code MultilineTextField}, found by scanning the
     *  declared fields for that type, so its caret can be read and moved. */
    private static Field textFieldField;
    private static boolean textFieldLooked;

    /** MultiLineEditBox has no public method that moves or reports the caret, so read
     *  its text field. returns null on any failure; callers then fall back to the end
     *  of the text. */
    private MultilineTextField textField() {
        return textField(this.editor);
    }

    private static MultilineTextField textField(MultiLineEditBox box) {
        // The reflective lookup is done once per game session. If it fails, every later call
        // returns null straight away.
        if (!textFieldLooked) {
            textFieldLooked = true;
            for (Field f : MultiLineEditBox.class.getDeclaredFields()) {
                if (f.getType() == MultilineTextField.class) {
                    try {
                        f.setAccessible(true);
                        textFieldField = f;
                    } catch (RuntimeException ignored) {
                        // not accessible: textFieldField stays null and callers work
                        // without the caret position.
                    }
                    // Only the first field of type MultilineTextField is used.
                    break;
                }
            }
        }
        if (textFieldField == null || box == null) return null;
        try {
            return (MultilineTextField) textFieldField.get(box);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    // ---- panel interaction ----

    private boolean overPanel(double mx, double my) {
        return mx >= panelX - 4 && mx < this.f_96543_ - 4 && my >= panelTop() && my < panelBottom();
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (overPanel(mx, my)) {
            // Scroll is kept between 0 and the content's overflow. The overflow comes from the
            // last drawn frame, since panelContentHeight is set while drawing.
            panelScroll = Math.max(0, Math.min(Math.max(0, panelContentHeight - (panelBottom() - panelTop())),
                    panelScroll - (int) (delta * 24)));
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0 && overPanel(mx, my)) {
            for (int[] hit : hits) {
                // The index check skips hit rows left from a frame drawn before shown changed.
                if (my >= hit[0] && my < hit[1] && hit[2] < shown.size()) {
                    insert(shown.get(hit[2]));
                    return true;
                }
            }
            // A left click anywhere over the panel is used up, even between rows, so it never
            // reaches widgets below.
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280488_(this.f_96547_, "Spell Coder  -  [template_id] or [template_id xN], then key = value."
                + "  i = copy number.  Stuck? Press ? Guide.", 8, 6, 0xFFFFFFFF);
        g.m_280488_(this.f_96547_, "Spell Name", 8, TOP + 4, 0xFFFFD27A);
        renderPanel(g, mouseX, mouseY);
        if (!error.isEmpty()) {
            g.m_280488_(this.f_96547_, this.f_96547_.m_92834_(error, panelX - 16), 8, this.f_96544_ - 58,
                    error.startsWith("Copied") || error.startsWith("Added") || error.startsWith("Saved") ? 0xFF80FF80 : 0xFFFF6060);
        }
    }

    /** Draw the active tab's contents in the right-hand panel, wrapping each line so
     *  nothing runs off the right edge of the screen, and record where each row sits
     *  for clicks. */
    private void renderPanel(GuiGraphics g, int mouseX, int mouseY) {
        int px = panelX;
        int right = this.f_96543_ - 4;
        int width = right - px - 8;

        g.m_280509_(px - 4, TOP - 4, right, this.f_96544_ - 30, 0x88000000);
        List<FormattedCharSequence> helpLines = this.f_96547_.m_92923_(Component.m_237113_(tab.help), width);
        for (int i = 0; i < Math.min(2, helpLines.size()); i++) {
            g.m_280648_(this.f_96547_, helpLines.get(i), px, 76 + i * 9 - 2, 0xFF8FE3A0);
        }

        // rebuild the wrapped rows only when their inputs change (see Row).
        String lk = tab + "|" + search + "|" + width + "|" + (tab == Tab.SETTINGS ? blockAtCursor() : "");
        if (!lk.equals(layoutKey)) {
            layoutKey = lk;
            shown = entries();
            layout.clear();
            for (Snip s : shown) {
                String code = s.insert().startsWith("__") ? "" : s.insert().replace("\n", "  |  ");
                List<FormattedCharSequence> desc = this.f_96547_.m_92923_(Component.m_237113_(s.desc()), width - 6);
                // At most three description lines are kept per row, so rows stay short.
                desc = desc.subList(0, Math.min(3, desc.size()));
                layout.add(new Row(this.f_96547_.m_92834_(code, width - 4), desc,
                        11 + (code.isEmpty() ? 0 : 10) + desc.size() * 9 + 3));
            }
        }
        hits.clear();
        int viewTop = panelTop();
        int viewBottom = panelBottom();

        // rows are clipped to the panel; every row's place is recorded for clicks.
        g.m_280588_(px - 4, viewTop, right, viewBottom);
        int y = viewTop + 2 - panelScroll;
        for (int i = 0; i < shown.size(); i++) {
            Snip s = shown.get(i);
            Row r = layout.get(i);
            int rowH = r.height();
            // skip drawing rows fully off screen, but still register their place.
            if (y + rowH < viewTop || y > viewBottom) {
                hits.add(new int[] {y - 1, y + rowH - 2, i});
                y += rowH + 1;
                continue;
            }
            String code = r.code();
            List<FormattedCharSequence> desc = r.desc();
            boolean hover = mouseX >= px - 2 && mouseX < right - 2 && mouseY >= y - 1 && mouseY < y + rowH - 2
                    && mouseY >= viewTop && mouseY < viewBottom;
            g.m_280509_(px - 2, y - 1, right - 3, y + rowH - 2, hover ? 0x44FFFFFF : 0x22FFFFFF);
            g.m_280488_(this.f_96547_, this.f_96547_.m_92834_(s.label(), width), px + 2, y + 1,
                    hover ? 0xFFFFFFFF : 0xFFFFD27A);
            int cy = y + 11;
            if (!code.isEmpty()) {
                g.m_280488_(this.f_96547_, code, px + 6, cy, 0xFF7FD4FF);
                cy += 10;
            }
            for (int j = 0; j < desc.size(); j++) {
                g.m_280648_(this.f_96547_, desc.get(j), px + 6, cy + j * 9, 0xFF9AA4AF);
            }
            hits.add(new int[] {y - 1, y + rowH - 2, i});
            y += rowH + 1;
        }
        if (shown.isEmpty()) g.m_280488_(this.f_96547_, "Nothing matches.", px, y, 0xFF9AA4AF);
        g.m_280618_();

        // content height the clamp uses: position where drawing ran out, converted to a
        // content coordinate by removing the scroll and the top offset.
        panelContentHeight = y + panelScroll - viewTop + 4;

        // thin scrollbar at the panel's right edge when content doesn't fit.
        int viewH = viewBottom - viewTop;
        if (panelContentHeight > viewH) {
            // The bar is in proportion to how much of the list fits, with a minimum of 12 pixels.
            // For example, a 200-pixel view of 800 pixels of content gives a 50-pixel bar.
            int barH = Math.max(12, viewH * viewH / panelContentHeight);
            int maxScroll = panelContentHeight - viewH;
            int barY = viewTop + (viewH - barH) * panelScroll / Math.max(1, maxScroll);
            g.m_280509_(right - 3, barY, right - 1, barY + barH, 0x88FFFFFF);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    // ---- components ⇄ text ----

    /** Write the current ParamValues as a block per active component with its
     *  settings. Only values that differ from the defaults are written, so it stays
     *  short and readable. */
    static String write(ParamValues values) {
        StringBuilder sb = new StringBuilder();
        Map<String, String> all = values.asMap();
        for (String id : HybridSpellTemplate.activeComponentIds(values)) {
            String prefix = id + "__";
            if (sb.length() > 0) sb.append('\n');
            sb.append('[').append(HybridSpellTemplate.templateIdOf(id)).append("]\n");
            Set<String> handled = new HashSet<>();
            // bare key -> current raw value for this component's settings.
            Map<String, String> cur = new LinkedHashMap<>();
            Map<String, String> defs = new HashMap<>();
            for (ParamDef p : HybridSpellTemplate.componentParams(id, values)) {
                // A key declared twice under one component is written once, from its first
                // declaration.
                String key = p.key().startsWith(prefix) ? p.key().substring(prefix.length()) : p.key();
                if (!handled.add(key)) continue;
                defs.put(key, p.defaultValue());
                String raw = values.getRaw(p.key(), p.defaultValue());
                // Values equal to the default, including 1 against 1.0 through sameValue, are left
                // out so the written text stays short.
                if (!sameValue(raw, p.defaultValue())) cur.put(key, raw);
            }
            // fold each shorthand group into one comma-separated line when ANY of its
            // fields differs from its default; pad missing entries with the field's
            // default. anything outside a group is written on its own.
            for (Map.Entry<String, List<String>> sh : SHORTHANDS.entrySet()) {
                boolean any = false;
                for (String k : sh.getValue()) any |= cur.containsKey(k);
                if (!any) continue;
                List<String> parts = new ArrayList<>();
                for (String k : sh.getValue()) {
                    // A group is written only when some field differs from its default; fields
                    // that don't differ are padded with their default, or "0" if none is declared,
                    // so the order matches SHORTHANDS when parsed back.
                    parts.add(tidy(cur.containsKey(k) ? cur.remove(k) : defs.getOrDefault(k, "0")));
                }
                sb.append(sh.getKey()).append(" = ").append(String.join(", ", parts)).append('\n');
            }
            for (Map.Entry<String, String> e : cur.entrySet()) {
                sb.append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
            }
            // any other stored value of this component that isn't one of its declared
            // params is written too, if it isn't blank or zero.
            for (Map.Entry<String, String> e : all.entrySet()) {
                if (!e.getKey().startsWith(prefix)) continue;
                String key = e.getKey().substring(prefix.length());
                // The handled set keeps declared keys from being written a second time here, and
                // also stops a stored key appearing twice.
                if (!handled.add(key)) continue; // declared above, already written
                String v = e.getValue();
                // Blank or zero values of undeclared keys are left out; a stored "0.0" counts as
                // zero too.
                if (v.isBlank() || sameValue(v, "0")) continue;
                sb.append(key).append(" = ").append(v).append('\n');
            }
        }
        return sb.toString();
    }

    /** whether two values count as the same: equal ignoring case and surrounding
     *  spaces, or equal as numbers (so 1 and 1.0 match). */
    static boolean sameValue(String a, String b) {
        if (a.equals(b) || a.trim().equalsIgnoreCase(b.trim())) return true;
        try {
            // Number comparison catches "1" against "1.0". Any value that isn't a number falls
            // back to the text checks above.
            return Double.parseDouble(a.trim()) == Double.parseDouble(b.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** show a whole number without its ".0" so a shorthand line stays readable. */
    private static String tidy(String v) {
        try {
            double d = Double.parseDouble(v.trim());
            // Values of 1e9 or more keep their decimal form, so the long cast never changes them.
            if (d == Math.rint(d) && Math.abs(d) < 1e9) return String.valueOf((long) d);
        } catch (NumberFormatException ignored) {
        }
        return v.trim();
    }

    // ---- text ⇄ components ----

    private record Block(String templateId, int copies, Map<String, String> settings, int line) {}

    /** Parse the text, check it, then hand the result, name and icons to the host. */
    private boolean applyToSpell() {
        // A null result means parse already put its message in error. Name and icons are only
        // pushed to the host after the code parses.
        Map<String, String> out = parse();
        if (out == null) return false;
        host.setSpellName(spellName == null ? "" : spellName.trim());
        host.applyCode(out);
        host.setIcons(spellIcon == null ? "" : spellIcon, scrollMorph == null ? "" : scrollMorph);
        this.error = "";
        return true;
    }

    /** Turn the text into a complete set of component values, or {@code null} and
     *  a message in {@link #error}. Each block expands according to its x{@code N}
     *  count and i. */
    private Map<String, String> parse() {
        List<Block> blocks = new ArrayList<>();
        Block cur = null;
        // The -1 limit keeps trailing empty lines, so n + 1 stays the real line number the user
        // sees in error messages.
        String[] lines = editor.m_239249_().split("\n", -1);
        for (int n = 0; n < lines.length; n++) {
            String line = lines[n].trim();
            // Both # and // start a note line. A # or // after a value on the same line is not
            // stripped and becomes part of that value.
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("//")) continue;
            if (line.startsWith("[")) {
                if (!line.endsWith("]")) {
                    error = "Line " + (n + 1) + ": a block header needs a closing ]";
                    return null;
                }
                String inner = line.substring(1, line.length() - 1).trim();
                int copies = 1;
                String[] h = inner.split("\\s+");
                String id = h[0].toLowerCase(Locale.ROOT);
                if (h.length > 1) {
                    String count = h[1].toLowerCase(Locale.ROOT);
                    if (!count.matches("x\\d{1,2}")) {
                        error = "Line " + (n + 1) + ": write copies as x2, x5...";
                        return null;
                    }
                    // The pattern allows x0 to x99, and the count is then clamped to 1..50. So x0
                    // gives one copy and x80 gives fifty, with no error shown.
                    copies = Math.max(1, Math.min(50, Integer.parseInt(count.substring(1))));
                }
                // "hybrid" is refused even if registered, since every block here becomes a
                // component of the hybrid spell itself.
                if (id.equals("hybrid") || SpellMakerTemplates.get(id).isEmpty()) {
                    error = "Line " + (n + 1) + ": no spell template called \"" + id + "\"";
                    return null;
                }
                cur = new Block(id, copies, new LinkedHashMap<>(), n + 1);
                blocks.add(cur);
            } else {
                int eq = line.indexOf('=');
                if (eq <= 0) {
                    error = "Line " + (n + 1) + ": expected key = value";
                    return null;
                }
                if (cur == null) {
                    error = "Line " + (n + 1) + ": put settings under a [template_id] block";
                    return null;
                }
                // A key repeated inside one block keeps its last value, because the map's put
                // replaces the earlier one.
                cur.settings().put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        // every component is rebuilt from the text below, so drop the current
        // components' keys and the active list; all other keys are kept.
        List<String> active = HybridSpellTemplate.activeComponentIds(values);
        Map<String, String> out = new HashMap<>();
        for (Map.Entry<String, String> e : values.asMap().entrySet()) {
            boolean componentParam = false;
            for (String id : active) {
                if (e.getKey().startsWith(id + "__")) { componentParam = true; break; }
            }
            if (!componentParam && !e.getKey().equals(ACTIVE_KEY)) out.put(e.getKey(), e.getValue());
        }
        ParamValues building = new ParamValues(out);

        for (Block blk : blocks) {
            for (int i = 0; i < blk.copies(); i++) {
                // Each copy gets a fresh component id from addComponent, and its settings are
                // evaluated with that copy's i (0-based). So [meteor x3] with delay = 6*i gives
                // delays of 0, 6 and 12.
                String id = HybridSpellTemplate.addComponent(building, blk.templateId());
                for (Map.Entry<String, String> s : blk.settings().entrySet()) {
                    // shorthand keys (aim, offset, repeat, repeatStep, delay) are one
                    // comma-separated line in the text and expand here to each real
                    // field, one value per field; blank values are skipped, so e.g.
                    // aim = 30 only sets the yaw. any other key is a single field whose
                    // value keeps any comma inside it intact.
                    List<String> keys = SHORTHANDS.get(s.getKey());
                    // The -1 limit keeps trailing empty parts, so "aim = 30," splits into two
                    // values and the empty yaw-less second one is skipped below rather than
                    // dropped silently by split.
                    String[] parts = keys == null ? new String[] {s.getValue()} : s.getValue().split(",", -1);
                    // More values than the shorthand's fields is an error, but fewer is allowed:
                    // "repeat = 5" sets only dirRepeat.
                    if (keys != null && parts.length > keys.size()) {
                        error = "Block at line " + blk.line() + ": " + s.getKey() + " takes up to "
                                + keys.size() + " values";
                        return null;
                    }
                    for (int a = 0; a < parts.length; a++) {
                        // Blank parts of a shorthand are skipped so that field keeps its default.
                        // A blank value on a plain key is still written as an empty string.
                        if (keys != null && parts[a].isBlank()) continue;
                        String evaluated;
                        try {
                            evaluated = evaluate(parts[a], i);
                        } catch (IllegalArgumentException e) {
                            error = "Block at line " + blk.line() + ", " + s.getKey() + ": " + e.getMessage();
                            return null;
                        }
                        building.setRaw(id + "__" + (keys == null ? s.getKey() : keys.get(a)), evaluated);
                    }
                }
            }
        }
        // A copy is returned, so the host gets a map separate from the working ParamValues.
        return new HashMap<>(building.asMap());
    }

    /** Turn one value into something to save: anything that looks like
     *  numbers-with-arithmetic (digits, +, -, *, /, parentheses, optionally with
     *  <code>i</code>) becomes the single number it equals at copy {@code i}.
     *  Anything else is kept as-is. */
    static String evaluate(String text, int i) {
        String t = text.trim();
        // Only text made purely of digits, i, arithmetic signs, dots, brackets and spaces is
        // evaluated, and only when it holds an i or an operator after its first character. So "-5"
        // and "3.5" pass through untouched, "6*i" at copy 2 becomes "12", and "meteor" or "1,2"
        // are kept as written.
        if (!t.matches("[0-9i+\\-*/(). ]+") || (!t.contains("i") && !t.substring(1).matches(".*[+\\-*/].*"))) {
            return t;
        }
        double v = new Parser(t.replace(" ", ""), i).parse();
        // A result counts as whole only when the input had no dot, so "2.0" stays a decimal while
        // "4/2" becomes "2". Results of 1e9 or more are written as a float so the long cast can't
        // lose them.
        boolean whole = v == Math.rint(v) && !t.contains(".") && Math.abs(v) < 1e9;
        return whole ? String.valueOf((long) v) : String.valueOf((float) v);
    }

    /** Tiny recursive descent parser, just enough for one number formula.
     *
     *  <pre>  expr -> term (('+'|'-') term)*; term -> unary (('*'|'/') unary)*;
     *      unary -> '-' unary | atom; atom -> digits | i | '(' expr ')' </pre> */
    private static final class Parser {
        private final String s;
        private final int i;
        private int p;

        Parser(String s, int i) {
            // Spaces are removed before this parser gets the text, so it never has to skip
            // whitespace.
            this.s = s;
            this.i = i;
        }

        double parse() {
            double v = expr();
            // Leftover input such as "2)" or "3i" is an error rather than being ignored.
            if (p != s.length()) throw new IllegalArgumentException("can't read \"" + s + "\"");
            return v;
        }

        private double expr() {
            double v = term();
            while (p < s.length() && (s.charAt(p) == '+' || s.charAt(p) == '-')) {
                char op = s.charAt(p++);
                double r = term();
                v = op == '+' ? v + r : v - r;
            }
            return v;
        }

        private double term() {
            double v = unary();
            while (p < s.length() && (s.charAt(p) == '*' || s.charAt(p) == '/')) {
                char op = s.charAt(p++);
                double r = unary();
                // Dividing by zero is caught here and reported as the block's error, instead of
                // writing Infinity or NaN.
                if (op == '/' && r == 0) throw new IllegalArgumentException("divides by zero");
                v = op == '*' ? v * r : v / r;
            }
            return v;
        }

        private double unary() {
            // Minus signs can be stacked, so "--3" reads as 3.
            if (p < s.length() && s.charAt(p) == '-') {
                p++;
                return -unary();
            }
            return atom();
        }

        private double atom() {
            if (p >= s.length()) throw new IllegalArgumentException("ends too early: \"" + s + "\"");
            char c = s.charAt(p);
            if (c == '(') {
                p++;
                double v = expr();
                if (p >= s.length() || s.charAt(p) != ')') throw new IllegalArgumentException("missing )");
                p++;
                return v;
            }
            if (c == 'i') {
                p++;
                return i;
            }
            int start = p;
            while (p < s.length() && (Character.isDigit(s.charAt(p)) || s.charAt(p) == '.')) p++;
            if (start == p) throw new IllegalArgumentException("can't read \"" + s + "\"");
            try {
                return Double.parseDouble(s.substring(start, p));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad number in \"" + s + "\"");
            }
        }
    }
}
