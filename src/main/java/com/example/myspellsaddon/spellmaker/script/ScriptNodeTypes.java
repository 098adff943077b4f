/*
 * Holds a fixed, ordered registry of every script action type. The static block fills it once
 * through add, and each entry records an id, a display label, a group, whether it holds child
 * actions, help text and an ordered list of arguments with default text. ScriptNode uses get to
 * seed a new node's args with these defaults and to fall back to them when a key is missing from
 * its map. all hands out the types in registration order. summary turns a node into a one-line
 * editor string from its label, its first non-blank args and, for containers, its child count.
 */
package com.example.myspellsaddon.spellmaker.script;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Catalogue of every action the visual script editor offers. */
public final class ScriptNodeTypes {

    /**
     * key is the name under which a node stores the value in ScriptNode.args. def is the text put
     * there when a node is created, and ScriptNode.arg returns it when the key is absent. A def of
     * "" is blank, so summary leaves that argument out until it is filled in.
     */
    public record Arg(String key, String label, String def, String hint) { }

    /**
     * The order of args sets three things: the order defaults go into a new node's LinkedHashMap,
     * the order summary lists them and the order ScriptNode.toJson writes them. summary appends a
     * child count only for types with container set.
     */
    public record Type(String id, String label, String group, boolean container,
                       String help, List<Arg> args) { }

    /**
     * No instances; every member is static, and the registry is built during class initialization.
     */
    private ScriptNodeTypes() { }

    private static Arg arg(String key, String label, String def, String hint) {
        return new Arg(key, label, def, hint);
    }

    /**
     * Keyed by id with insertion order kept, so all() returns types in the order of the add calls
     * below, grouped as written. Re-adding an existing id would replace its entry but keep its
     * first position.
     */
    private static final Map<String, Type> TYPES = new LinkedHashMap<>();

    /**
     * List.of copies the varargs into an unmodifiable list, so a Type's args cannot change after
     * registration. A null Arg here would throw during class initialization.
     */
    private static void add(String id, String label, String group, boolean container,
                            String help, Arg... args) {
        TYPES.put(id, new Type(id, label, group, container, help, List.of(args)));
    }

    /** Action groups; {@link #GROUPS} lists them in display order. */
    public static final String FLOW = "Flow";
    public static final String VARIABLES = "Variables";
    public static final String DAMAGE = "Damage & Status";
    public static final String MOVEMENT = "Movement";
    public static final String VISUALS = "Visuals & Props";
    public static final String SOUND = "Sounds";
    public static final String ENTITIES = "Entities";
    public static final String WORLD = "World";

    /**
     * Type.group holds one of these strings, but add does not check it, so a type whose group is
     * outside this list is still registered and returned by get and all.
     */
    public static final List<String> GROUPS = List.of(
            FLOW, VARIABLES, DAMAGE, MOVEMENT, VISUALS, SOUND, ENTITIES, WORLD);

    static {
        // ===== Flow =====
        add("sequence", "Sequence", FLOW, true,
                "Runs the actions inside one after another. A Wait inside pauses the rest.");
        add("parallel", "Parallel", FLOW, true,
                "Starts every action inside at the same time; finishes when all of them have.");
        // The counter starts at 0, so with the default count 3 the variable i takes 0, 1 and 2.
        // interval is in ticks, and by its hint 20 ticks make one second.
        add("repeat", "Repeat", FLOW, true,
                "Runs the actions inside several times. The counter variable holds 0, 1, 2...",
                arg("count", "Times", "3", "a number or a param, e.g. count"),
                arg("var", "Counter Variable", "i", "name to read the loop number from"),
                arg("interval", "Ticks Between", "0", "wait between runs (20 = 1 second)"));
        // Not a container, so it pauses the sequence it sits in rather than wrapping actions. The
        // default 10 ticks is half a second at 20 ticks per second.
        add("wait", "Wait", FLOW, false, "Pauses this sequence.",
                arg("ticks", "Ticks", "10", "20 = 1 second"));
        // With the defaults the children repeat every 5 ticks for 60 ticks, which is every quarter
        // second for three seconds at 20 ticks per second. stopOnCrouch is the text "true" or
        // "false", like every argument value here.
        add("every", "Every N Ticks", FLOW, true,
                "Runs the actions inside again and again, every Interval ticks, for Duration "
                        + "ticks. The time variable counts ticks since it started.",
                arg("interval", "Interval (ticks)", "5", ""),
                arg("duration", "Duration (ticks)", "60", ""),
                arg("var", "Time Variable", "t", ""),
                arg("stopOnCrouch", "Crouch Stops It", "false", "true / false"));
        add("random_one", "Choose One Random", FLOW, true,
                "Runs just one of the actions inside, picked at random.");
        add("chance", "Chance", FLOW, true,
                "Runs the actions inside only some of the time.",
                arg("percent", "Chance (%)", "50", ""));
        // The condition is expression text stored as a string. The default checks that target(20)
        // is alive, and the hint shows comparisons joined with and, or and not.
        add("if", "If", FLOW, true,
                "Runs the actions inside only if the condition is true.",
                arg("condition", "Condition", "alive(target(20))",
                        "e.g. dist(eye, aim(30)) < 10  and / or / not"));
        // Relies on child order rather than named slots: the first child is the true branch and
        // the second is the false branch, so swapping the two children swaps the branches.
        add("if_else", "If / Else", FLOW, true,
                "If the condition is true, runs the FIRST action inside; otherwise the SECOND "
                        + "(put a Sequence in each slot for more).",
                arg("condition", "Condition", "true", ""));
        // oneByOne defaults to "false", so by the help text all enemies are handled at once. limit
        // caps how many are visited, 20 by default.
        add("for_each_enemy", "For Each Enemy", FLOW, true,
                "Runs the actions inside once per enemy around a point, all at once (or one "
                        + "after another). The enemy is in the variable.",
                arg("center", "Center", "aim(24)", "a position"),
                arg("radius", "Radius", "5", ""),
                arg("var", "Enemy Variable", "e", ""),
                arg("limit", "Max Enemies", "20", ""),
                arg("oneByOne", "One After Another", "false",
                        "true = wait for each to finish"));
        // By its label, the to argument only matters for the line shape. A stagger of 0 means
        // every point at once.
        add("at_points", "At Points", FLOW, true,
                "Runs the actions inside at several points in a shape. The point is in the "
                        + "variable, its number in 'n'.",
                arg("shape", "Shape", "ring", "ring / line / random / grid / spiral"),
                arg("center", "Center / Start", "aim_ground(24)", "a position"),
                arg("to", "End (line only)", "aim_ground(24) + forward(8)", "a position"),
                arg("count", "Points", "8", ""),
                arg("radius", "Radius / Size", "4", ""),
                arg("var", "Point Variable", "p", ""),
                arg("stagger", "Ticks Between Points", "0", "0 = all at once"));
        // No arguments and not a container, so summary shows only its label.
        add("stop", "Stop", FLOW, false, "Ends this branch here.");

        // ===== Variables =====
        add("set", "Set Variable", VARIABLES, false,
                "Stores a value (number, position, enemy...) to use later by name.",
                arg("name", "Name", "spot", ""),
                arg("value", "Value", "aim_ground(24)", "any expression"));
        // near defaults to "", which summary skips, so a fresh node reads "Pick Target
        // name=target, range=24, radius=6".
        add("pick_target", "Pick Target", VARIABLES, false,
                "Stores the enemy under the crosshair (or nearest to a point) in a variable; "
                        + "stops the branch if there is none.",
                arg("name", "Variable", "target", ""),
                arg("range", "Range", "24", ""),
                arg("near", "Else Nearest To (optional)", "", "a position, blank = crosshair only"),
                arg("radius", "Search Radius", "6", ""));

        // ===== Damage & Status =====
        add("damage", "Damage", DAMAGE, false,
                "Damages one entity with the spell's school.",
                arg("target", "Target", "e", "an entity"),
                arg("amount", "Amount", "6", ""));
        add("damage_area", "Damage Area", DAMAGE, false,
                "Damages every enemy within a radius.",
                arg("center", "Center", "aim(24)", ""),
                arg("radius", "Radius", "3", ""),
                arg("amount", "Amount", "6", ""));
        add("damage_line", "Damage Line", DAMAGE, false,
                "Damages every enemy along a line.",
                arg("from", "From", "eye", ""),
                arg("to", "To", "aim(24)", ""),
                arg("width", "Width", "1", ""),
                arg("amount", "Amount", "6", ""));
        add("explode", "Explode", DAMAGE, false,
                "A spell explosion (no block damage): damage, particles, sound and push.",
                arg("at", "At", "aim(24)", ""),
                arg("radius", "Radius", "3", ""),
                arg("amount", "Damage", "8", ""),
                arg("push", "Push", "0.6", ""));
        add("effect", "Apply Effect", DAMAGE, false,
                "Gives an entity a potion effect.",
                arg("target", "Target", "e", ""),
                arg("effect", "Effect", "minecraft:slowness", "effect id or a param"),
                arg("seconds", "Seconds", "3", ""),
                arg("amplifier", "Level (0 = I)", "0", ""));
        add("heal", "Heal", DAMAGE, false,
                "Heals an entity.",
                arg("target", "Target", "caster", ""),
                arg("amount", "Amount", "4", ""));
        add("ignite", "Set On Fire", DAMAGE, false,
                "Sets an entity on fire.",
                arg("target", "Target", "e", ""),
                arg("seconds", "Seconds", "3", ""));
        add("effect_area", "Effect Area", DAMAGE, false,
                "Gives every enemy within a radius a potion effect.",
                arg("center", "Center", "aim(24)", ""),
                arg("radius", "Radius", "4", ""),
                arg("effect", "Effect", "minecraft:slowness", "effect id or a param"),
                arg("seconds", "Seconds", "3", ""),
                arg("amplifier", "Level (0 = I)", "0", ""));
        add("freeze", "Freeze", DAMAGE, false,
                "Chills an entity with powder-snow frost (blue screen, slows, then hurts).",
                arg("target", "Target", "e", ""),
                arg("seconds", "Seconds", "4", ""));
        add("lifesteal", "Damage + Lifesteal", DAMAGE, false,
                "Damages an entity and heals the caster for part of it.",
                arg("target", "Target", "e", ""),
                arg("amount", "Damage", "6", ""),
                arg("percent", "Healed (% of damage)", "50", ""));

        // ===== Movement =====
        add("knockback", "Knockback", MOVEMENT, false,
                "Pushes an entity along a direction (or away from a point).",
                arg("target", "Target", "e", ""),
                arg("direction", "Direction or Away From", "dir(caster.pos, e.pos)",
                        "a direction vector, or a position with 'away' true"),
                arg("away", "Direction Is a Point to Push Away From", "false", ""),
                arg("strength", "Strength", "1", ""),
                arg("lift", "Lift", "0.3", ""));
        add("launch", "Launch Up", MOVEMENT, false,
                "Throws an entity upward.",
                arg("target", "Target", "e", ""),
                arg("power", "Power", "1", ""));
        add("pull", "Pull Toward", MOVEMENT, false,
                "Pulls an entity toward a point.",
                arg("target", "Target", "e", ""),
                arg("to", "Toward", "caster.pos", ""),
                arg("strength", "Strength", "0.8", ""));
        add("teleport", "Teleport", MOVEMENT, false,
                "Moves an entity to a position.",
                arg("target", "Target", "caster", ""),
                arg("to", "To", "aim_ground(16)", ""));
        // By its hint, velocity takes either a plain number, used as a speed along the look
        // direction, or a vector expression. The default is 1.5.
        add("dash", "Set Velocity", MOVEMENT, false,
                "Sets an entity's movement (a dash, a leap...).",
                arg("target", "Target", "caster", ""),
                arg("velocity", "Speed / Velocity", "1.5",
                        "a number = speed where you look, or a vector like look * 1.5 + up(0.3)"),
                arg("spread", "Random Spread", "0", "0 = exact"));
        add("push_area", "Push Area Away", MOVEMENT, false,
                "Knocks every enemy within a radius away from the center.",
                arg("center", "Center", "aim(24)", ""),
                arg("radius", "Radius", "4", ""),
                arg("strength", "Strength", "1", ""),
                arg("lift", "Lift", "0.3", ""));
        add("pull_area", "Pull Area In", MOVEMENT, false,
                "Pulls every enemy within a radius toward the center (a vortex).",
                arg("center", "Center", "aim(24)", ""),
                arg("radius", "Radius", "6", ""),
                arg("strength", "Strength", "0.6", ""));

        // ===== Visuals & Props =====
        add("particles", "Particles", VISUALS, false,
                "A burst of particles at a point.",
                arg("particle", "Particle", "particle", "particle id or a param"),
                arg("at", "At", "aim(24)", ""),
                arg("count", "Count", "12", ""),
                arg("spread", "Spread", "0.3", ""),
                arg("speed", "Speed", "0.02", ""),
                arg("color", "Color (any particle)", "",
                        "blank = the template's Particle Color; tints any particle"),
                arg("size", "Size (dust / images)", "",
                        "blank = the template's Particle Size"));
        // color and size default to blank, which by their hints means the template's own Particle
        // Color and Size. A default node's summary therefore shows only particle, from, to and
        // density.
        add("particle_line", "Particle Line / Beam", VISUALS, false,
                "A line of particles; with the template's Beams settings it can be a smooth beam, "
                        + "lightning, a light pillar or a textured beam.",
                arg("particle", "Particle", "particle", ""),
                arg("from", "From", "eye", ""),
                arg("to", "To", "aim(24)", ""),
                arg("density", "Points per Block", "3", ""),
                arg("color", "Color (any particle)", "",
                        "blank = the template's Particle Color; tints any particle"),
                arg("size", "Size (dust / images)", "",
                        "blank = the template's Particle Size"));
        add("particle_ring", "Particle Ring", VISUALS, false,
                "A flat ring of particles.",
                arg("particle", "Particle", "particle", ""),
                arg("center", "Center", "aim_ground(24)", ""),
                arg("radius", "Radius", "3", ""),
                arg("points", "Points", "24", ""),
                arg("color", "Color (any particle)", "",
                        "blank = the template's Particle Color; tints any particle"),
                arg("size", "Size (dust / images)", "",
                        "blank = the template's Particle Size"));
        // Beam has sixteen arguments, but summary shows at most four non-blank ones. A default
        // Beam reads "Beam   from=eye, to=aim(24), style=Smooth Beam, color=#66CCFF", so settings
        // such as taper or impact never appear in it.
        add("beam", "Beam", VISUALS, false,
                "A rendered beam between two points.",
                arg("from", "From", "eye", ""),
                arg("to", "To", "aim(24)", ""),
                arg("style", "Style", "Smooth Beam",
                        "Smooth Beam / Lightning / Light Pillar / Item Texture"),
                arg("color", "Glow Color", "#66CCFF", ""),
                arg("width", "Width", "0.15", ""),
                arg("ticks", "Linger (ticks)", "6", ""),
                arg("taper", "Taper at End", "0", "0 = even, 1 = narrows to a point"),
                arg("taperStart", "Taper at Start", "0",
                        "with Taper at End 1 too: a slash shape"),
                arg("strands", "Strands", "1", "parallel streaks, 1-5"),
                arg("sparkles", "Sparkles per Tick", "0", "0 = none"),
                arg("sparkleParticle", "Sparkle Particle", "minecraft:end_rod",
                        "particle id or a param"),
                arg("endColor", "Fade-To Color (optional)", "", "blank = one color"),
                arg("pulse", "Pulse", "0", "0 = steady, 1 = throbbing"),
                arg("count", "Orbs / Pulses Count", "0", "0 = fill the beam, 1 = a single orb"),
                arg("impact", "Impact Effect", "None",
                        "None / Flash / Ring Burst / Starburst / Shockwave / Spark Spray / "
                                + "Rune Circle / Light Column / Explosion"),
                arg("impactSize", "Impact Size", "1.5", ""));
        // The prop is kept in the named variable, so Move Prop, Fly Prop To and Remove Prop reach
        // it by that same name; all of them default to "orb".
        add("prop", "Create Prop", VISUALS, false,
                "Shows an item / block / model / mob visual at a point and stores it in a "
                        + "variable, so it can be moved and removed.",
                arg("name", "Variable", "orb", ""),
                arg("item", "Visual", "mainVisual",
                        "an item param (any item, block, model or mob) or an item id"),
                arg("at", "At", "eye + look", ""),
                arg("facing", "Facing (optional)", "look", "a direction, blank = default"),
                arg("lifetime", "Max Lifetime (ticks)", "200", ""));
        add("prop_move", "Move Prop", VISUALS, false,
                "Moves a prop to a point instantly.",
                arg("name", "Prop Variable", "orb", ""),
                arg("to", "To", "aim(24)", ""),
                arg("facing", "Facing (optional)", "", ""));
        // Unlike the other prop actions this one is a container. Its children run on arrival with
        // the point in hit, and wait defaults to "true", which holds the sequence until then.
        add("prop_travel", "Fly Prop To", VISUALS, true,
                "Flies a prop to a point over time (straight or in an arc). The actions "
                        + "inside run when it arrives, with the arrival point in 'hit'.",
                arg("name", "Prop Variable", "orb", ""),
                arg("to", "To", "aim(24)", ""),
                arg("ticks", "Flight Ticks", "15", ""),
                arg("arc", "Arc Height", "0", "0 = straight line"),
                arg("wait", "Wait Until It Arrives", "true", "false = keep going while it flies"),
                arg("remove", "Remove It On Arrival", "true", ""),
                arg("trail", "Trail Particle (optional)", "",
                        "a particle id or param, blank = none"));
        add("prop_remove", "Remove Prop", VISUALS, false,
                "Removes a prop.",
                arg("name", "Prop Variable", "orb", ""));

        // ===== Sounds =====
        add("sound", "Play Sound", SOUND, false,
                "Plays a sound (editable from the Spell Maker's built-in sounds).",
                arg("sound", "Sound", "minecraft:entity.blaze.shoot", "sound id or a param"),
                arg("at", "At", "caster.pos", ""),
                arg("volume", "Volume", "1", ""),
                arg("pitch", "Pitch", "1", ""));

        // ===== Entities =====
        add("spawn_entity", "Spawn Entity", ENTITIES, false,
                "Spawns a real entity that does its own thing (arrows, TNT, fireballs, "
                        + "lightning, fangs...). A mob becomes a temporary ally.",
                arg("entity", "Entity", "entityType", "entity id or a param"),
                arg("at", "At", "aim(24)", ""),
                arg("velocity", "Speed / Velocity", "0",
                        "a number = speed where you look (e.g. 2), or a vector"),
                arg("spread", "Random Spread", "0", "0 = straight, 0.1 = a little scatter"),
                arg("name", "Store In Variable (optional)", "", ""),
                arg("lifetime", "Remove After (ticks, 0 = never)", "200", ""),
                arg("allySeconds", "If a Mob: Ally For (seconds)", "10", ""));
        add("remove_entity", "Remove Entity", ENTITIES, false,
                "Removes a stored entity from the world.",
                arg("target", "Entity", "spawned", ""));

        // ===== World =====
        add("temp_block", "Temporary Block", WORLD, false,
                "Places a block that goes away after a while (only into air or plants).",
                arg("at", "At", "aim_ground(24)", ""),
                arg("block", "Block", "minecraft:glass", "a block item id or param"),
                arg("seconds", "Seconds", "5", ""));
        // By the help text, braces in text are expression placeholders, e.g. {caster.health}.
        add("message", "Show Message", WORLD, false,
                "Shows text above the caster's hotbar. Handy for checking a value while you "
                        + "build: put {expression} in the text, e.g. Health: {caster.health}.",
                arg("text", "Text", "Hello!", "plain text, {expr} shows a value"));
    }

    /**
     * Returns null for an id that no add registered, such as a type name read from JSON.
     * ScriptNode's constructor and arg check for that, and so does summary.
     */
    public static Type get(String id) {
        return TYPES.get(id);
    }

    /**
     * A fresh list on each call, so callers can sort or filter it without touching the registry;
     * the Type records inside are the shared instances.
     */
    public static List<Type> all() {
        return new ArrayList<>(TYPES.values());
    }

    /** One-line summary of a node: label, up to four args, child count. */
    public static String summary(ScriptNode n) {
        Type t = get(n.type);
        // A non-blank custom label wins. Otherwise the type's label is used, or the raw type id
        // when the type is unknown.
        String label = (n.label != null && !n.label.isBlank())
                ? n.label : (t == null ? n.type : t.label());
        // Unknown types stop here with no args and no child count, so type "foo" gives "foo
        // (unknown action)".
        if (t == null) return label + "  (unknown action)";
        StringBuilder sb = new StringBuilder(label);
        // A custom label keeps the type visible in brackets: label "Hit" on a damage node starts
        // "Hit  [Damage]".
        if (n.label != null && !n.label.isBlank()) sb.append("  [").append(t.label()).append(']');
        int shown = 0;
        for (Arg a : t.args()) {
            // Reads through n.arg, so values missing from the node's map fall back to the type
            // defaults. Args are walked in declaration order, so the first four non-blank ones are
            // shown.
            String v = n.arg(a.key());
            // Uses continue, not break: once four are shown the remaining args are still visited
            // but nothing is appended. Blank values do not count toward the four.
            if (v.isBlank() || shown >= 4) continue;
            // The first pair follows three spaces and later ones a comma. A value longer than 28
            // characters is cut to 26 characters plus "..", so a 30-character expression shows as
            // 28 characters.
            sb.append(shown == 0 ? "   " : ", ").append(a.key()).append('=')
                    .append(v.length() > 28 ? v.substring(0, 26) + ".." : v);
            shown++;
        }
        // For example, a Repeat with default args and two children gives "Repeat   count=3, var=i,
        // interval=0  (2)".
        if (t.container()) sb.append("  (").append(n.children.size()).append(')');
        return sb.toString();
    }
}
