/*
 * Builds a full-screen editor for one script step: a form on the left with a label box and one
 * text box per argument of the step's type, and a searchable list of expression snippets on the
 * right. Edits go into an in-memory map of argument text that the form boxes, the picker buttons
 * and the preset loader all write to. The step itself changes only when Done is pressed, which
 * copies the label and that map into it, runs the callback and returns to the parent screen.
 * Widgets are rebuilt from the map each time the screen is laid out, so values set on a picker
 * screen show up on return. The guide list is recomputed and drawn every frame, and the drawn row
 * positions are kept so a click can be matched to its row and inserted into the last focused
 * field.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.BeamFx;
import com.example.myspellsaddon.spellmaker.script.ScriptExpr;
import com.example.myspellsaddon.spellmaker.script.ScriptNode;
import com.example.myspellsaddon.spellmaker.script.ScriptNodeTypes;
import com.example.myspellsaddon.spellmaker.script.ScriptTemplateDef;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Edit one action: its label and every argument on one screen, with pickers
 * for ids and colors and a searchable guide of expressions beside the form.
 */
public class ScriptNodeEditScreen extends Screen {

    /** One contextual help entry. {@code insert} is what lands in a field. */
    private record GuideItem(String section, String insert, String desc) {}

    /** The static reference, grouped by what the player is trying to build. */
    private static final List<GuideItem> GUIDE = new java.util.ArrayList<>();

    /**
     * Appends in call order, so the order of calls in the static block is the order rows appear in
     * the guide; the same snippet may appear in more than one section.
     */
    private static void guide(String section, String insert, String desc) {
        GUIDE.add(new GuideItem(section, insert, desc));
    }

    static {
        // Each entry takes the section name held in s at the time of its call. Entries of one
        // section must stay contiguous, because the guide draws a new header whenever a row's
        // section differs from the row before it.
        String s;
        s = "Quick Picks";
        guide(s, "eye", "Your eye position - where most spells start.");
        guide(s, "aim(24)", "Where you aim (range 24), snapping onto an enemy near the crosshair.");
        guide(s, "aim_ground(24)", "The ground under where you aim.");
        guide(s, "look_point(24)", "The exact block / air spot you look at, no enemy snapping.");
        guide(s, "caster.pos", "Your feet.");
        guide(s, "target(24)", "The enemy under your crosshair (none if there isn't one).");
        guide(s, "eye + look * 2", "Two blocks in front of your eyes.");
        guide(s, "caster.pos + up(12)", "Twelve blocks above you (for things falling from the sky).");
        s = "Names";
        guide(s, "caster", "You (an entity). Use caster.pos, caster.health...");
        guide(s, "eye", "Your eye position.");
        guide(s, "pos", "Your feet (same as caster.pos).");
        guide(s, "look", "The direction you look, 1 block long.");
        guide(s, "i", "Repeat's counter: 0, 1, 2... (rename it in the Repeat).");
        guide(s, "t", "Every N Ticks' time: ticks since it started.");
        guide(s, "e", "For Each Enemy's current enemy.");
        guide(s, "p", "At Points' current point; its number is in n.");
        guide(s, "hit", "Where a Fly Prop To landed (inside it).");
        guide(s, "true", "Yes / on.  false = no / off.");
        guide(s, "none", "Nothing (e.g. to test that no target was found).");
        s = "Fields (after a dot)";
        guide(s, ".pos", "An entity's feet.  e.g. e.pos");
        guide(s, ".center", "The middle of an entity's body.");
        guide(s, ".eye", "An entity's eye position.");
        guide(s, ".look", "The direction an entity looks.");
        guide(s, ".velocity", "How an entity is moving right now.");
        guide(s, ".health", "Current health.  .maxHealth = full health.");
        guide(s, ".height", "How tall an entity is.  .width = how wide.");
        guide(s, ".x", "One part of a position / vector (.x .y .z).");
        guide(s, ".len", "How long a vector is.");
        s = "Places & Targets";
        guide(s, "aim(24)", "Aim point with enemy snapping. The number is the range.");
        guide(s, "aim_ground(24)", "Aim point dropped to the ground.");
        guide(s, "look_point(24)", "Plain look point (hits blocks, ignores enemies).");
        guide(s, "ground(p)", "Drops a position down onto the ground.");
        guide(s, "target(24)", "The enemy you aim at, or none.");
        guide(s, "nearest_enemy(p, 8)", "The closest enemy within 8 blocks of p, or none.");
        guide(s, "enemies(p, 5)", "How MANY enemies are within 5 blocks of p.");
        guide(s, "alive(e)", "true if e exists and is alive.");
        guide(s, "health_pct(e)", "e's health as 0-100 (blank = yours).");
        s = "Directions & Offsets";
        guide(s, "forward(3)", "3 blocks the way you face (flat, no up/down).");
        guide(s, "back(3)", "3 blocks behind you.");
        guide(s, "right(2)", "2 blocks to your right.  left(2) for left.");
        guide(s, "up(2)", "2 blocks up.  down(2) for down.");
        guide(s, "ahead(3)", "3 blocks along your look, tilting up / down with it.");
        guide(s, "vec(0, 1, 0)", "A vector from x, y, z.");
        guide(s, "dir(eye, aim(24))", "The direction from one point to another (1 long).");
        guide(s, "dist(eye, aim(24))", "Blocks between two points.");
        guide(s, "norm(v)", "Makes a vector 1 long.  len(v) = its length.");
        guide(s, "rotate(look, 30)", "Turns a direction by yaw (and pitch: rotate(v, yaw, pitch)).");
        guide(s, "ring(i, 8, 3)", "Point i of 8 on a flat circle of radius 3 (add a center).");
        guide(s, "circle(t * 10, 3)", "Point at an angle (degrees) on a circle of radius 3.");
        guide(s, "random_offset(3)", "A random flat offset within 3 blocks.");
        guide(s, "random_dir()", "A random direction in any way (1 long).");
        guide(s, "dot(a, b)", "How much two directions agree (1 same, -1 opposite).");
        guide(s, "cross(a, b)", "A direction sideways to both.");
        s = "Numbers & Random";
        guide(s, "random(1, 5)", "A random decimal between 1 and 5.");
        guide(s, "randint(1, 5)", "A random whole number 1-5.");
        guide(s, "choose(1, 5, 9)", "Picks one of the values at random (ids and positions too).");
        guide(s, "chance(25)", "true 25% of the time.");
        guide(s, "min(a, b)", "The smaller one.  max(a, b) = the bigger one.");
        guide(s, "clamp(v, 0, 10)", "Keeps v between 0 and 10.");
        guide(s, "lerp(a, b, 0.5)", "Halfway from a to b (numbers or positions).");
        guide(s, "sin(t * 10)", "Wave -1..1 from degrees.  cos() too.");
        guide(s, "abs(v)", "Drops the minus sign.");
        guide(s, "floor(v)", "Round down.  ceil(v) up, round(v) nearest.");
        guide(s, "mod(i, 3)", "Remainder: 0, 1, 2, 0, 1, 2...");
        guide(s, "sqrt(v)", "Square root.  pow(a, b) = a to the power b.");
        guide(s, "sign(v)", "-1, 0 or 1.");
        guide(s, "time()", "The world's tick counter (for patterns that change over time).");
        s = "Math & Logic";
        // The spaces around operators are inserted as typed at the cursor, so the operator lands
        // apart from its neighbours; the guide display trims them.
        guide(s, " + ", "Add numbers, or move a position by a vector.");
        guide(s, " - ", "Subtract.  point - point = the vector between them.");
        guide(s, " * ", "Multiply; vector * number scales it.");
        guide(s, " / ", "Divide.");
        guide(s, " < ", "Compare:  <  >  <=  >=  ==  !=");
        guide(s, " and ", "Both true.  or = either,  not = the opposite.");
        guide(s, "()", "Group math:  (a + b) * 2");
        s = "Ids & Colors";
        guide(s, "minecraft:flame", "Any id can be typed as-is (particles, entities, sounds...).");
        guide(s, "minecraft:dust", "Dust needs a color - set the action's Color.");
        guide(s, "minecraft:soul_fire_flame", "Blue flame.");
        guide(s, "minecraft:end_rod", "White sparkle.");
        guide(s, "#FF3300", "A color as #RRGGBB (or use the Pick button).");
        s = "Recipes";
        guide(s, "aim_ground(24) + random_offset(4)", "Random spots around where you aim (rain, meteors).");
        guide(s, "caster.pos + up(12) + random_offset(3)", "Random spots in the sky above you.");
        guide(s, "caster.pos + ring(i, 8, 3)", "Inside Repeat 8: a circle of points around you.");
        guide(s, "lerp(eye, aim(24), i / 10)", "Inside Repeat 10: points walking along your aim line.");
        guide(s, "rotate(look, (i - 2) * 15) * 2", "Inside Repeat 5: a fan of 5 shots.");
        guide(s, "eye + look * 2 + up(0.5)", "A launch point just ahead of you.");
        guide(s, "dir(e.pos, caster.pos)", "Toward you from an enemy (for pulls).");
        guide(s, "e.health < e.maxHealth / 2", "Condition: the enemy is below half health.");
        guide(s, "not alive(target(20))", "Condition: nothing is being aimed at.");
        guide(s, "6 + i * 2", "Damage that grows each repeat.");
        guide(s, "choose('minecraft:flame', 'minecraft:soul_fire_flame')", "A random one of two particles.");
    }

    /** What kind of value an arg wants, for picker wiring. */
    private enum Kind { TEXT, ENTITY, PARTICLE, ITEM, BLOCK, SOUND, EFFECT, COLOR, STYLE, IMPACT }

    /**
     * Chooses the picker by argument key alone, not by any declared type; any key not listed, such
     * as a number or expression field, falls to TEXT and gets no Pick button.
     */
    private static Kind kindOf(ScriptNodeTypes.Arg arg) {
        return switch (arg.key()) {
            case "entity" -> Kind.ENTITY;
            case "particle", "trail", "sparkleParticle" -> Kind.PARTICLE;
            case "item" -> Kind.ITEM;
            case "block" -> Kind.BLOCK;
            case "sound" -> Kind.SOUND;
            case "effect" -> Kind.EFFECT;
            case "color", "endColor" -> Kind.COLOR;
            case "style" -> Kind.STYLE;
            case "impact" -> Kind.IMPACT;
            default -> Kind.TEXT;
        };
    }

    /** Which param types could drive a field of this kind. */
    private static boolean paramFits(Kind kind, String paramType) {
        // Used both to decide whether a Param button appears and to filter what the param picker
        // lists. Items and blocks share the "item" param type; TEXT, STYLE and IMPACT return true,
        // though the caller never offers Param for those kinds.
        return switch (kind) {
            case ENTITY -> paramType.equals("entity");
            case PARTICLE -> paramType.equals("particle");
            case ITEM, BLOCK -> paramType.equals("item");
            case SOUND -> paramType.equals("sound");
            case EFFECT -> paramType.equals("effect");
            case COLOR -> paramType.equals("color");
            default -> true; // words, numbers and expressions accept anything
        };
    }

    /**
     * Shares the boxes map with the argument keys, so focus tracking and guide insertion treat the
     * label like any other field; an argument key with this exact text would replace the label's
     * entry.
     */
    private static final String LABEL_KEY = "__label"; // not an arg key

    private final Screen parent;
    /**
     * The step being edited; nothing is written into it until Done.
     */
    private final ScriptNode node;
    /**
     * Params of the enclosing template; they feed the Param buttons and a guide section, and must
     * not be null since layout streams them and the guide iterates them.
     */
    private final List<ScriptTemplateDef.ParamSpec> templateParams;
    /**
     * Looked up from the step's type id and may be null for an unknown type, in which case no
     * argument rows are built and the header names the unknown id.
     */
    private final ScriptNodeTypes.Type type;
    /**
     * Run on Done after the step has been updated and before the parent is shown; Cancel and
     * closing skip it.
     */
    private final Runnable onDone;

    /**
     * Every editable box keyed by argument key plus LABEL_KEY, in row order; cleared and refilled
     * on each layout so entries always point at the current widgets.
     */
    private final Map<String, EditBox> boxes = new LinkedHashMap<>();
    /**
     * Working text per argument key, seeded from the step; boxes, pickers, the param picker and
     * presets all write here, and Done copies it into the step.
     */
    private final Map<String, String> current = new LinkedHashMap<>();
    private String currentLabel;
    private EditBox labelBox;
    /**
     * Set during layout and read while drawing so the labels and error lines line up with the
     * boxes.
     */
    private int formLeft, formWidth, firstRowY;

    public ScriptNodeEditScreen(Screen parent, ScriptNode node, List<ScriptTemplateDef.ParamSpec> templateParams,
            Runnable onDone) {
        super(Component.m_237113_("Edit Action"));
        this.parent = parent;
        this.node = node;
        this.onDone = onDone;
        this.templateParams = templateParams;
        this.type = ScriptNodeTypes.get(node.type);
        this.currentLabel = node.label;
        // Seeds current with one entry per argument of the type, in the type's order; only those
        // keys are ever written back, so other entries on the step are left as they are.
        if (type != null)
            for (ScriptNodeTypes.Arg arg : type.args())
                current.put(arg.key(), node.arg(arg.key()));
    }

    /**
     * Rebuilds all widgets from current and currentLabel. Example at a screen width of 640:
     * guideWidth = min(300, 256) = 256, formWidth = 640 - 256 - 30 = 354, refX = 10 + 354 + 16 =
     * 380, and labelW = min(220, 118) = 118.
     */
    @Override
    protected void m_7856_() {
        boxes.clear();
        int y = 44;
        // The live guide takes up to two fifths on the right; the form keeps the left.
        int guideWidth = Math.min(300, f_96543_ * 2 / 5);
        formLeft = 10;
        formWidth = f_96543_ - guideWidth - 30;
        // The guide's own search box, on the same row as the label field.
        refX = formLeft + formWidth + 16;
        searchBox = new ThemedEditBox(f_96547_, refX, 44, f_96543_ - refX - 12, 16,
                Component.m_237113_("Search"));
        searchBox.m_94199_(60);
        searchBox.m_94144_(search);
        searchBox.m_257771_(Component.m_237113_("Search the guide..."));
        // Typing a search resets the guide to the top, since the old offset may lie past the end
        // of the shorter filtered list. The search box is not put in boxes, so focusing it leaves
        // the insert target on the last form field.
        searchBox.m_94151_(s -> { search = s; guideScroll = 0; });
        m_142416_(searchBox);
        int labelW = Math.min(220, formWidth / 3);

        // The label is always editable: it is what the step reads as in the tree.
        labelBox = new ThemedEditBox(f_96547_, formLeft + labelW, y, formWidth - labelW, 16,
                Component.m_237113_("Label"));
        labelBox.m_94199_(80);
        labelBox.m_94144_(currentLabel == null ? "" : currentLabel);
        labelBox.m_257771_(Component.m_237113_("optional name shown in the tree"));
        labelBox.m_94151_(s -> currentLabel = s);
        m_142416_(labelBox);
        boxes.put(LABEL_KEY, labelBox);
        y += 24;
        // Argument rows start one row below the label and step 30 pixels each; the drawing pass
        // uses the same start and step.
        firstRowY = y;

        if (type != null) for (ScriptNodeTypes.Arg arg : type.args()) {
            Kind kind = kindOf(arg);
            // Param is offered only for pickable kinds other than style and impact, and only when
            // at least one template param has a fitting type.
            boolean useParam = kind != Kind.TEXT && kind != Kind.STYLE && kind != Kind.IMPACT
                    && templateParams.stream().anyMatch(p -> paramFits(kind, p.type));
            // Each button takes 50 pixels plus a 2 pixel gap. Example: a particle field with a
            // fitting param loses 52 + 52 = 104, so with formWidth 354 and labelW 118 the box is
            // 354 - 118 - 104 = 132 wide; a style field always gets Pick and Preset; a text field
            // keeps the whole width.
            int buttons = (kind == Kind.TEXT ? 0 : 52) + (useParam || kind == Kind.STYLE ? 52 : 0);
            int fieldW = formWidth - labelW - buttons;
            EditBox box = new ThemedEditBox(f_96547_, formLeft + labelW, y, fieldW, 16,
                    Component.m_237113_(arg.label()));
            box.m_94199_(500);
            // Filled from current rather than from the step, so a value set by a picker or preset
            // before this rebuild is shown.
            box.m_94144_(current.getOrDefault(arg.key(), ""));
            if (!arg.hint().isBlank()) box.m_257771_(Component.m_237113_(arg.hint()));
            // Each keystroke updates current at once; no check blocks the write, problems are only
            // drawn.
            box.m_94151_(s -> current.put(arg.key(), s));
            m_142416_(box);
            boxes.put(arg.key(), box);

            int bx = formLeft + labelW + fieldW + 2;
            // bx moves past the Pick button so a Preset or Param button sits to its right.
            if (kind != Kind.TEXT) { m_142416_(pickButton(arg, kind, bx, y)); bx += 52; }
            // Style rows get Preset next to Pick; it fills every beam setting this step has from
            // the chosen preset.
            if (kind == Kind.STYLE) m_142416_(ThemedButton.themed(Component.m_237113_("Preset"), b ->
                    f_96541_.m_91152_(new ChoicePickerScreen(this, Component.m_237113_("Pick a Beam Preset"),
                            ChoicePickerScreen.beamPresets(), id -> applyBeamPreset(ChoicePickerScreen.presetNamed(id))))
                    ).style(ThemedButton.Style.ACCENT)
                     .tooltip(Component.m_237113_("Fill in this beam's look from a ready-made preset"))
                     .bounds(bx, y, 50, 16).build());
            // Stores the param key itself as the field's text.
            if (useParam) m_142416_(ThemedButton.themed(Component.m_237113_("Param"), b ->
                    f_96541_.m_91152_(new ParamPicker(this, kind, id -> current.put(arg.key(), id)))
                    ).tooltip(Component.m_237113_("Use one of this template's params, so players can change it in the Spell Maker"))
                     .bounds(bx, y, 50, 16).build());
            y += 30;
        }

        int by = f_96544_ - 26;
        m_142416_(ThemedButton.themed(Component.m_237113_("Done"), b -> {
            // A null label becomes empty, and surrounding spaces are trimmed before it reaches the
            // step.
            node.label = currentLabel == null ? "" : currentLabel.trim();
            // putAll only adds or replaces the keys in current; other args already on the step are
            // kept.
            node.args.putAll(current);
            onDone.run();
            // The parent is shown after onDone, so the callback sees the updated step first.
            f_96541_.m_91152_(parent);
        }).style(ThemedButton.Style.PRIMARY).bounds(formLeft, by, 120, 20).build());
        // Cancel goes back without writing current or the label into the step.
        m_142416_(ThemedButton.themed(Component.m_237113_("Cancel"), b -> m_7379_())
                .bounds(formLeft + 126, by, 120, 20).build());

        // The screen rebuilds on every resize: keep typing where it was.
        EditBox focused = lastFieldKey == null ? null : boxes.get(lastFieldKey);
        if (focused != null) m_7522_(focused);
    }

    /** The field that was last focused - where a picked entry lands. */
    private String lastFieldKey;

    @Override
    public void m_7522_(@Nullable GuiEventListener f) {
        // Records the box as insert target only when the newly focused element is one of the
        // form's boxes; focusing the search box, a button or nothing keeps the previous target.
        super.m_7522_(f);
        for (var e : boxes.entrySet())
            if (e.getValue() == f) lastFieldKey = e.getKey();
    }

    /** The field a click inserts into: the last one touched, else the first real one. */
    private String targetKey() {
        // The containsKey check covers a key with no box in this layout. With no focus yet the
        // first argument wins, and a step with no arguments falls back to the label.
        if (lastFieldKey != null && boxes.containsKey(lastFieldKey)) return lastFieldKey;
        for (String k : boxes.keySet()) if (!k.equals(LABEL_KEY)) return k;
        return LABEL_KEY;
    }

    /** The display name of a field, by its key. */
    private String fieldLabel(String key) {
        // Used for the "Click to insert into" line; an unknown key is shown as the raw key.
        if (LABEL_KEY.equals(key)) return "Label";
        if (type != null) for (ScriptNodeTypes.Arg a : type.args())
            if (a.key().equals(key)) return a.label();
        return key;
    }

    /** Everything the guide can show for the open step: its defaults, its
     *  template's params, then the static reference - filtered by the search. */
    private List<GuideItem> guideItems() {
        List<GuideItem> all = new java.util.ArrayList<>();
        if (type != null) for (ScriptNodeTypes.Arg a : type.args()) {
            if (a.def().isBlank()) continue; // an empty default inserts nothing
            all.add(new GuideItem("This Action (defaults)", a.def(), a.label()
                    + (a.hint().isBlank() ? "" : " - " + a.hint())));
        }
        // Each param inserts its key, the same text the Param button stores; a missing or blank
        // label shows the key instead.
        for (ScriptTemplateDef.ParamSpec p : templateParams)
            all.add(new GuideItem("This Template's Params", p.key,
                    (p.label == null || p.label.isBlank() ? p.key : p.label)
                    + " (" + p.type + ") - players can change it in the Spell Maker."));
        all.addAll(GUIDE);
        // Case-insensitive substring match on code, description or section name, so typing a
        // section name such as "recipes" shows that whole section; a blank or spaces-only search
        // shows everything.
        String q = search.trim().toLowerCase(java.util.Locale.ROOT);
        if (q.isEmpty()) return all;
        List<GuideItem> hits = new java.util.ArrayList<>();
        for (GuideItem g : all)
            if (g.insert().toLowerCase(java.util.Locale.ROOT).contains(q)
                    || g.desc().toLowerCase(java.util.Locale.ROOT).contains(q)
                    || g.section().toLowerCase(java.util.Locale.ROOT).contains(q))
                hits.add(g);
        return hits;
    }

    private String search = "";
    /**
     * guideContentHeight is measured while drawing and read when scrolling, so the scroll limit is
     * what the last drawn frame measured, and zero before the first frame.
     */
    private int guideScroll, guideContentHeight;
    private int refX;
    /** Clickable row ranges: [top, bottom, index into the shown list]. */
    private final List<int[]> guideHits = new java.util.ArrayList<>();
    /**
     * The list as last drawn; clicks index into it, so a click hits the row that was on screen
     * even though the list is rebuilt each frame.
     */
    private List<GuideItem> shown = List.of();
    private EditBox searchBox;

    /**
     * Top of the scrolling viewport; the search box and the "insert into" line sit above it.
     */
    private int guideTop() { return 76; }

    private int guideBottom() { return f_96544_ - 36; }

    /**
     * Covers the viewport plus a 6 pixel margin on the left, but not the rows above it, so the
     * search box stays clickable.
     */
    private boolean overGuide(double mouseX, double mouseY) {
        return mouseX >= refX - 6 && mouseX < f_96543_ - 6
                && mouseY >= guideTop() && mouseY < guideBottom();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (overGuide(mouseX, mouseY)) {
            int view = guideBottom() - guideTop();
            // Each scroll step moves 24 pixels, a positive delta moving toward the top. The result
            // is clamped to 0..(content - view), and to 0 when everything fits. Example: content
            // 800 and view 200 allow 0..600; from 0, a delta of -1 gives 24.
            guideScroll = Math.max(0, Math.min(Math.max(0, guideContentHeight - view),
                    guideScroll - (int) (delta * 24)));
            // Consumes the event so the screen's own scroll handling does not also run.
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button inserts, and mouseY is already inside the viewport, so rows laid
        // out above or below it cannot match.
        if (button == 0 && overGuide(mouseX, mouseY)) {
            // Whole rows are clickable, not just the code.
            for (int[] hit : guideHits)
                if (mouseY >= hit[0] && mouseY < hit[1] && hit[2] < shown.size()) {
                    insertIntoField(shown.get(hit[2]));
                    return true;
                }
            return true; // clicks on the guide go no further
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /** Drops a guide entry into the field the player is filling in. */
    private void insertIntoField(GuideItem g) {
        String key = targetKey();
        EditBox box = boxes.get(key);
        // Nothing is inserted when the target key has no box.
        if (box == null) return;
        // A default belongs in the field it came from, not wherever last focus was.
        if (g.section().startsWith("This Action")) {
            // type is non-null here because "This Action" rows are only built when it is. The
            // match needs equal default text and a description starting with the arg's label; the
            // first matching arg in order wins.
            for (ScriptNodeTypes.Arg a : type.args())
                if (a.def().equals(g.insert()) && g.desc().startsWith(a.label())) {
                    box = boxes.get(a.key());
                    key = a.key();
                    break;
                }
            if (box == null) return;
            // A default replaces the whole field text, while any other entry goes in at the
            // cursor.
            box.m_94144_(g.insert());
        } else {
            // Anything else is inserted at the cursor.
            box.m_94164_(g.insert());
        }
        lastFieldKey = key;
        // Focus moves to the field that received the text, so the next guide click adds to the
        // same field and typing can go on there.
        m_7522_(box);
    }

    /** The first problem anywhere in this field's text, or null when it
     *  parses. Message's {name} tokens are checked inside the braces: that is
     *  where the expression lives. */
    private String problemIn(String key, String text) {
        // The runner reads these as plain names (Smooth Beam, Ring Burst, ring), not expressions.
        if (key.equals("style") || key.equals("impact") || key.equals("shape")) return null;
        // Only the "text" arg of the "message" type mixes plain words with expressions. Every
        // other field but the plain names above is checked as one whole expression.
        if (type != null && type.id().equals("message") && key.equals("text")) {
            // Example: for "Hi {e.health} ok {x", "e.health" is checked, then the search resumes
            // after its closing brace; the second brace has no close, so null is returned. Empty
            // braces pass an empty string to the check.
            int at = 0;
            // The closing brace is searched from the opening one, so a nested "{" inside braces is
            // passed on as part of the expression text.
            for (int open; (open = text.indexOf('{', at)) >= 0; ) {
                int close = text.indexOf('}', open);
                if (close < 0) return null; // unclosed braces: not an expression error
                String problem = ScriptExpr.check(text.substring(open + 1, close));
                if (problem != null) return problem;
                at = close + 1;
            }
            return null;
        }
        // A non-null result is drawn under the box on every frame; it never stops the edit from
        // being saved.
        return ScriptExpr.check(text);
    }

    private ThemedButton pickButton(ScriptNodeTypes.Arg arg, Kind kind, int x, int y) {
        String key = arg.key();
        // what the registry pickers hand back
        Consumer<ResourceLocation> pick = id -> current.put(key, id.toString());
        return switch (kind) {
            // A colored swatch: what you pick is what you see.
            case COLOR -> {
                // The swatch color and the picker's starting color come from current when the
                // button is built, with 0xFFFFFF when the text does not parse; since layout reruns
                // on return to this screen, a picked color shows on the rebuilt button.
                int live = BeamFx.parseColor(current.getOrDefault(key, ""), 0xFFFFFF);
                // The picker's result is stored as "#" and six upper-case hex digits, e.g.
                // 0xFF3300 becomes "#FF3300".
                yield ThemedButton.themed(
                        Component.m_237113_("\u25a0 Pick").m_130938_(s -> s.m_131148_(TextColor.m_131266_(live))),
                                b -> f_96541_.m_91152_(
                                new ColorPickerScreen(this, Component.m_237113_("Pick " + arg.label()), live,
                                        rgb -> current.put(key, String.format(Locale.ROOT, "#%06X", rgb)))))
                        .tooltip(Component.m_237113_("Open the color picker"))
                        .bounds(x, y, 50, 16).build();
            }
            // Style and impact store the chosen id from the choice list as plain text, which
            // problemIn skips.
            case STYLE -> ThemedButton.themed(Component.m_237113_("Pick"), b ->
                    f_96541_.m_91152_(new ChoicePickerScreen(this, Component.m_237113_("Pick a Beam Style"),
                            ChoicePickerScreen.beamStyles(), id -> current.put(key, id)))
                    ).tooltip(Component.m_237113_("Choose Smooth Beam / Lightning / Light Pillar / Item Texture"))
                     .bounds(x, y, 50, 16).build();
            case IMPACT -> ThemedButton.themed(Component.m_237113_("Pick"), b ->
                    f_96541_.m_91152_(new ChoicePickerScreen(this, Component.m_237113_("Pick an Impact Effect"),
                            ChoicePickerScreen.beamImpacts(), id -> current.put(key, id)))
                    ).tooltip(Component.m_237113_("Choose a hit effect where the beam lands"))
                     .bounds(x, y, 50, 16).build();
            // Item and block fields both reach the inner default and search the item registry.
            default -> ThemedButton.themed(Component.m_237113_("Pick"), b -> {
                f_96541_.m_91152_(switch (kind) {
                    case ENTITY -> new RegistryPickerScreen(this, Component.m_237113_("Pick " + arg.label()),
                            ForgeRegistries.ENTITY_TYPES, pick);
                    case PARTICLE -> new RegistryPickerScreen(this, Component.m_237113_("Pick " + arg.label()),
                            ForgeRegistries.PARTICLE_TYPES, pick);
                    case SOUND -> new RegistryPickerScreen(this, Component.m_237113_("Pick " + arg.label()),
                            ForgeRegistries.SOUND_EVENTS, pick);
                    case EFFECT -> new RegistryPickerScreen(this, Component.m_237113_("Pick " + arg.label()),
                            ForgeRegistries.MOB_EFFECTS, pick);
                    default -> new RegistryPickerScreen(this, Component.m_237113_("Pick " + arg.label()),
                            ForgeRegistries.ITEMS, pick);
                });
            }).tooltip(Component.m_237113_("Search and pick")).bounds(x, y, 50, 16).build();
        };
    }

    /** Lets a field drive from a template param instead of a fixed value. The
     *  param's KEY is what gets stored, so the author changes it in one place. */
    private final class ParamPicker extends ThemedPickerScreen<String> {
        private final Kind kind;
        private final Consumer<String> onPick;

        ParamPicker(Screen parent, Kind kind, Consumer<String> onPick) {
            super(parent, Component.m_237113_("Use a Param"));
            this.kind = kind;
            this.onPick = onPick;
        }

        @Override
        protected List<Section<String>> buildSections() {
            List<Entry<String>> entries = new java.util.ArrayList<>();
            for (ScriptTemplateDef.ParamSpec p : templateParams)
                if (paramFits(kind, p.type))
                    entries.add(new Entry<>(p.key, p.key,
                            (p.label == null || p.label.isBlank() ? p.key : p.label) + " (" + p.type + ")"));
            return List.of(new Section<>("Params", entries));
        }

        @Override
        protected void onPicked(String key) {
            // Hands the key to the Param button's consumer, which writes it into current.
            onPick.accept(key);
        }
    }

    /** Loads a preset's whole look into this beam step. Settings it does not
     *  carry revert to their defaults. */
    private void applyBeamPreset(BeamFx.Preset preset) {
        // A null preset changes nothing.
        if (preset == null) return;
        // preset setting key -> the field key
        Map<String, String> keys = new LinkedHashMap<>();
        // Maps each preset setting name to this step's arg key; the loop below walks them in this
        // order.
        keys.put("beamStyle", "style");
        keys.put("beamColor", "color");
        keys.put("beamWidth", "width");
        keys.put("beamTicks", "ticks");
        keys.put("beamTaper", "taper");
        keys.put("beamTaperStart", "taperStart");
        keys.put("beamEndColor", "endColor");
        keys.put("beamPulse", "pulse");
        keys.put("beamStrands", "strands");
        keys.put("beamSparkles", "sparkles");
        keys.put("beamSparkleParticle", "sparkleParticle");
        keys.put("beamCount", "count");
        keys.put("beamImpact", "impact");
        keys.put("beamImpactSize", "impactSize");
        for (var e : keys.entrySet()) {
            // Only keys already in current are touched, so a preset never adds args the step type
            // does not have.
            if (!current.containsKey(e.getValue())) continue; // This arg is not on this step.
            String v = preset.settings().get(e.getKey());
            // For a missing setting, impact, impact size, strands, sparkle particle and end color
            // get fixed defaults; any other field becomes "" if it is blank now and "0" otherwise.
            // Example: a preset without beamTaper turns a taper of "0.4" into "0", while an empty
            // taper stays empty.
            if (v == null) v = switch (e.getValue()) {
                case "impact" -> "None";
                case "impactSize" -> "1.5";
                case "strands" -> "1";
                // Revert to a default, so a preset that drops this setting
                // cannot leave the old value behind.
                case "sparkleParticle" -> "minecraft:end_rod";
                case "endColor" -> "";
                default -> current.get(e.getValue()).isBlank() ? "" : "0";
            };
            current.put(e.getValue(), v);
        }
        // Presets without a lifetime or width get the usual 6 ticks and 0.15 width.
        if (current.containsKey("ticks") && !preset.settings().containsKey("beamTicks")) current.put("ticks", "6");
        if (current.containsKey("width") && !preset.settings().containsKey("beamWidth")) current.put("width", "0.15");
    }

    @Override
    public void m_7379_() {
        // Closing goes straight back to the parent without saving edits or running onDone.
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Draws the backdrop and a full-screen fill first, then text and the guide, and widgets
        // last so boxes and buttons sit on top.
        m_280273_(g);
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xF0101418);

        String header = type == null ? "Unknown action: " + node.type
                : type.label() + "  (" + type.group() + ")";
        g.m_280488_(f_96547_, header, formLeft, 8, 0xFFFFFFFF);
        if (type != null) {
            // Help text is wrapped to the form width and only its first two lines are shown,
            // between the header and the label row.
            List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(type.help()), formWidth);
            for (int i = 0; i < Math.min(2, lines.size()); i++)
                g.m_280648_(f_96547_, lines.get(i), formLeft, 20 + i * 10, 0xFF9AA4AF);
        }

        // Recomputed with the same formula as layout so the label column lines up with the boxes.
        int labelW = Math.min(220, formWidth / 3);
        g.m_280488_(f_96547_, "Label", formLeft, 48, 0xFFDDDDDD);
        int y = firstRowY;
        if (type != null) for (ScriptNodeTypes.Arg arg : type.args()) {
            // Arg labels are cut to the label column less 6 pixels.
            g.m_280488_(f_96547_, f_96547_.m_92834_(arg.label(), labelW - 6), formLeft, y + 4, 0xFFDDDDDD);
            EditBox box = boxes.get(arg.key());
            // Every field is re-checked each frame from the box's current text, so a problem
            // appears or clears as the player types.
            String err = box == null ? null : problemIn(arg.key(), box.m_94155_());
            if (err != null)
                g.m_280488_(f_96547_, f_96547_.m_92834_(err, formWidth - labelW),
                        formLeft + labelW, y + 18, 0xFFFF6060);
            y += 30;
        }
        renderGuide(g, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, pt);
    }

    /** Lays the live guide out on the right, scrolled and filtered, with a
     *  scrollbar. Each row draws its code on one line and its summary under it;
     *  long summaries wrap instead of being cut off. */
    private void renderGuide(GuiGraphics g, int mouseX, int mouseY) {
        // Runs from refX to 6 pixels short of the right edge; 10 of that is kept for the
        // scrollbar.
        int width = f_96543_ - 6 - refX;
        int textW = width - 10; // room left for the scrollbar
        // One panel behind the whole guide so it reads as a surface, not text.
        g.m_280509_(refX - 6, 40, refX + width, f_96544_ - 34, 0x66000000);
        // Shows which field a click will fill, using the same target rule as insertion.
        g.m_280488_(f_96547_,
                f_96547_.m_92834_("Click to insert into: " + fieldLabel(targetKey()), textW + 4),
                refX, 64, 0xFF8FE3A0);
        // Recomputed each frame so it follows the search box; clicks read this same list.
        shown = guideItems();
        guideHits.clear();
        int top = guideTop();
        int bottom = guideBottom();
        // Clips drawing to the viewport until the matching call after the loop, so rows scrolled
        // past the top or bottom are cut off.
        g.m_280588_(refX - 6, top, refX + width, bottom);
        // y is in scrolled screen coordinates; rows outside the viewport are still laid out and
        // recorded in guideHits.
        int y = top + 2 - guideScroll;
        String lastSection = null;
        for (int i = 0; i < shown.size(); i++) {
            GuideItem e = shown.get(i);
            if (!e.section().equals(lastSection)) {
                lastSection = e.section();
                // A 4 pixel gap goes before every header but the first.
                y += (lastSection == null || i == 0) ? 0 : 4;
                g.m_280488_(f_96547_, lastSection, refX, y, 0xFFFFD27A);
                y += 12;
            }
            List<FormattedCharSequence> desc = f_96547_.m_92923_(Component.m_237113_(e.desc()), textW - 6);
            // Example: a description wrapping to 2 lines gives 10 + 2 * 9 + 3 = 31 pixels: one
            // line for the code, 9 per description line and 3 of spacing.
            int rowH = 10 + desc.size() * 9 + 3;
            // A real hover band, so it is obvious a row is something to click.
            boolean hot = mouseX >= refX - 4 && mouseX < refX + width - 2
                    && mouseY >= y - 1 && mouseY < y + rowH - 2
                    && mouseY >= top && mouseY < bottom;
            if (hot) g.m_280509_(refX - 4, y - 1, refX + width - 2, y + rowH - 2, 0x33FFFFFF);
            g.m_280488_(f_96547_, f_96547_.m_92834_(e.insert().trim(), textW), refX + 2, y,
                    hot ? 0xFFFFFFFF : 0xFF7FD4FF);
            for (int j = 0; j < desc.size(); j++)
                g.m_280648_(f_96547_, desc.get(j), refX + 8, y + 10 + j * 9, 0xFF9AA4AF);
            // Stores the row's band in this frame's screen pixels, matching the hover band, with
            // the row's index into shown.
            guideHits.add(new int[] { y - 1, y + rowH - 2, i });
            y += rowH;
        }
        if (shown.isEmpty())
            g.m_280488_(f_96547_, "Nothing matches.", refX, y, 0xFF9AA4AF);
        g.m_280618_();
        // Adding guideScroll back undoes the scroll offset, giving the unscrolled content height
        // plus a 4 pixel margin, which the scroll handler uses as its limit.
        guideContentHeight = y + guideScroll - top + 4;
        // Scrollbar, so a long guide makes it obvious there is more below.
        int viewH = bottom - top;
        if (guideContentHeight > viewH) {
            // Bar height is the visible share of the view, at least 12 pixels. Example: view 200
            // and content 800 give 200 * 200 / 800 = 50; with guideScroll 300, barY = top + 150 *
            // 300 / 600 = top + 75.
            int barH = Math.max(12, viewH * viewH / guideContentHeight);
            int barY = top + (viewH - barH) * guideScroll / Math.max(1, guideContentHeight - viewH);
            g.m_280509_(refX + width - 3, barY, refX + width - 1, barY + barH, 0x88FFFFFF);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
