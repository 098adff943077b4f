/*
 * Holds one user-built template spec (its id, display strings, a list of param specs and a tree of
 * action nodes) and moves it between Java objects and JSON. parse reads a JSON object into a fresh
 * spec and fills any absent or null field with a fallback. toJson and toJsonString write the same
 * keys back. problem checks the id and param keys before a spec is used. toParamDef turns each
 * stored param, whose type is a friendly name from PARAM_TYPES, into a typed ParamDef. starter
 * builds a ready-made spec in code.
 */
package com.example.myspellsaddon.spellmaker.script;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON format of a user-built template, as written to and read from the files in the
 * config folder. A spec with params and block-node actions.
 *
 * <pre>{@code
 * {
 *   "id": "meteor", "name": "Meteor", "category": "WATER", "description": "...",
 *   "params": [ { "key": "count", "type": "whole number", "default": "5", "label": "Meteors" }, ... ],
 *   "actions": [ { "type": "repeat", "label": "...", "args": { ... }, "children": [ ... ] } ]
 * }
 * }</pre>
 */
public final class ScriptTemplateDef {

    /** Friendly names for the typed param types. */
    public static final String[] PARAM_TYPES =
            {"number", "whole number", "true/false", "item", "particle", "entity", "sound",
                    "effect", "school", "color"};

    /**
     * A param exactly as it appears in the JSON, with every part kept as plain text: type holds
     * one of the friendly names and def holds the default as text. Nothing is checked until
     * problem or toParamDef runs.
     */
    public static final class ParamSpec {
        public String key;
        public String type;
        public String def;
        public String label;

        public ParamSpec(String key, String type, String def, String label) {
            this.key = key; this.type = type; this.def = def; this.label = label;
        }

        public ParamSpec copy() {
            return new ParamSpec(key, type, def, label);
        }

        /** The typed {@link ParamDef} this spec describes, with a blank default replaced by one
         *  that fits its type. */
        public ParamDef toParamDef() {
            // The key is trimmed, matching the trimmed check in problem. A null or blank label
            // falls back to the key, so key "count" with label "" is shown as "count".
            String k = key == null ? "" : key.trim();
            String lbl = label == null || label.isBlank() ? k : label;
            String d = def == null ? "" : def;
            // A null type, "number", or any name not listed below (a misspelt "whole numbr", for
            // example) ends in the default branch and becomes a FLOAT param whose blank default is
            // "0".
            return switch (type == null ? "number" : type) {
                case "whole number" -> new ParamDef(k, ParamType.INT, d.isBlank() ? "0" : d, lbl);
                case "true/false" -> new ParamDef(k, ParamType.BOOLEAN, d.isBlank() ? "false" : d, lbl);
                case "item" -> new ParamDef(k, ParamType.ITEM, d.isBlank() ? "minecraft:snowball" : d, lbl);
                case "particle" -> new ParamDef(k, ParamType.PARTICLE, d.isBlank() ? "minecraft:flame" : d, lbl);
                case "entity" -> new ParamDef(k, ParamType.ENTITY, d.isBlank() ? "minecraft:pig" : d, lbl);
                // Sound is the only type whose blank default stays blank.
                case "sound" -> new ParamDef(k, ParamType.SOUND, d, lbl);
                case "effect" -> new ParamDef(k, ParamType.MOB_EFFECT, d.isBlank() ? "minecraft:slowness" : d, lbl);
                case "school" -> new ParamDef(k, ParamType.SCHOOL, d.isBlank() ? "irons_spellbooks:evocation" : d, lbl);
                case "color" -> new ParamDef(k, ParamType.COLOR, d.isBlank() ? "#FFFFFF" : d, lbl);
                default -> new ParamDef(k, ParamType.FLOAT, d.isBlank() ? "0" : d, lbl);
            };
        }
    }

    /**
     * These starting values are what a new spec has, and what parse keeps when the JSON lacks the
     * key.
     */
    public String id = "custom_template";
    public String name = "Custom Template";
    public String category = "CUSTOM";
    public String description = "";
    /**
     * The lists are final and filled in place by copy and parse. Their order follows the JSON
     * arrays.
     */
    public final List<ParamSpec> params = new ArrayList<>();
    public final List<ScriptNode> actions = new ArrayList<>();

    /** A deep copy, so edits to it don't touch the original. */
    public ScriptTemplateDef copy() {
        ScriptTemplateDef c = new ScriptTemplateDef();
        c.id = this.id;
        c.name = this.name;
        c.category = this.category;
        c.description = this.description;
        params.forEach(p -> c.params.add(p.copy()));
        actions.forEach(a -> c.actions.add(a.copy()));
        return c;
    }

    /** Why this spec can't be installed yet, or null if it can. */
    public String problem() {
        // matches tests the whole string, so "meteor_2" passes while "my-spell", "Meteor" and a
        // 41-character id fail. parse lowercases the id first, so "Meteor" read from JSON arrives
        // as "meteor".
        if (id == null || !id.matches("[a-z0-9_]{1,40}")) return "The id must be 1-40 lowercase letters, digits or _";
        // "hybrid" fits the pattern but is refused by name.
        if (id.equals("hybrid")) return "That id is taken";
        for (ParamSpec p : params) {
            // The first character must be a letter, so "2x" fails and " count " passes once
            // trimmed. The first bad key found is the one reported.
            if (p.key == null || !p.key.trim().matches("[A-Za-z][A-Za-z0-9_]{0,39}"))
                return "Param key \"" + p.key + "\" must start with a letter and use letters, digits or _";
        }
        return null;
    }

    /** True if any node in the spec (at any depth) is of {@code type}. */
    public boolean uses(String type) {
        return uses(actions, type);
    }

    /**
     * Depth-first: each node is tested before its children, and the search stops at the first
     * match. An empty list gives false.
     */
    private static boolean uses(List<ScriptNode> nodes, String type) {
        for (ScriptNode n : nodes) {
            if (n.type.equals(type) || uses(n.children, type)) return true;
        }
        return false;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("category", category);
        o.addProperty("description", description);
        JsonArray ps = new JsonArray();
        for (ParamSpec p : params) {
            JsonObject pj = new JsonObject();
            pj.addProperty("key", p.key);
            pj.addProperty("type", p.type);
            // The default is written under "default", the key parse reads it back from, not under
            // the field's name def.
            pj.addProperty("default", p.def);
            pj.addProperty("label", p.label);
            ps.add(pj);
        }
        o.add("params", ps);
        JsonArray as = new JsonArray();
        actions.forEach(a -> as.add(a.toJson()));
        o.add("actions", as);
        return o;
    }

    public String toJsonString() {
        return GSON.toJson(toJson());
    }

    /** Parses a template spec, throwing on malformed input. */
    public static ScriptTemplateDef parse(String json) {
        // Syntax errors throw from here and reach the caller. Valid JSON that is not an object,
        // such as an array, is rejected just below.
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonObject())
            throw new IllegalArgumentException("not a template (expected { ... })");
        JsonObject j = root.getAsJsonObject();
        ScriptTemplateDef d = new ScriptTemplateDef();
        d.id = str(j, "id", d.id).toLowerCase(java.util.Locale.ROOT);
        d.name = str(j, "name", d.name);
        d.category = str(j, "category", d.category);
        d.description = str(j, "description", "");
        if (j.has("params") && j.get("params").isJsonArray())
            for (JsonElement e : j.getAsJsonArray("params")) {
                // Entries that are not objects are skipped. A param missing "key" gets "value",
                // and one missing "type" gets "number".
                if (!e.isJsonObject()) continue;
                JsonObject pj = e.getAsJsonObject();
                d.params.add(new ParamSpec(str(pj, "key", "value"), str(pj, "type", "number"),
                        str(pj, "default", ""), str(pj, "label", "")));
            }
        if (j.has("actions") && j.get("actions").isJsonArray())
            for (JsonElement e : j.getAsJsonArray("actions")) {
                // Each action object is turned into a node tree by ScriptNode.fromJson, and
                // non-object entries are dropped.
                if (e.isJsonObject()) d.actions.add(ScriptNode.fromJson(e.getAsJsonObject()));
            }
        return d;
    }

    /** A starter example: a fan of fireballs, each arcing to where the caster aims and
     *  exploding on contact. */
    public static ScriptTemplateDef starter(String newId) {
        ScriptTemplateDef d = new ScriptTemplateDef();
        // newId is stored as given; problem is what would reject an invalid one.
        d.id = newId;
        d.name = "Fireball Fan";
        d.description = "Throws a fan of fireballs that arc to where you aim and explode.";
        d.params.add(new ParamSpec("count", "whole number", "5", "Fireballs"));
        d.params.add(new ParamSpec("damage", "number", "6", "Damage"));
        d.params.add(new ParamSpec("mainVisual", "item", "minecraft:fire_charge", "Fireball Visual"));
        d.params.add(new ParamSpec("particle", "particle", "minecraft:flame", "Trail Particle"));
        d.params.add(new ParamSpec("school", "school", "irons_spellbooks:fire", "School"));

        // Throw each fireball: its target is the aimed ground point, pushed sideways by its own
        // fan-out angle.
        ScriptNode rep = new ScriptNode("repeat");
        rep.label = "Throw each fireball";
        // The value "count" is the same text as the param key declared above, as are "mainVisual",
        // "particle" and "damage" further down.
        rep.args.put("count", "count");
        rep.args.put("interval", "3");

        ScriptNode make = new ScriptNode("prop");
        make.args.put("name", "ball");
        make.args.put("item", "mainVisual");
        make.args.put("at", "eye + look");

        ScriptNode yell = new ScriptNode("sound");
        yell.args.put("sound", "minecraft:entity.blaze.shoot");
        yell.args.put("at", "eye");

        ScriptNode travel = new ScriptNode("prop_travel");
        travel.args.put("name", "ball");
        // Worked example: with count 5 and i running 0 to 4, (count - 1) / 2 is 2, so the angles
        // come out as -30, -15, 0, 15 and 30 degrees, spreading the targets into a fan.
        travel.args.put("to", "aim_ground(28) + rotate(forward(1), (i - (count - 1) / 2) * 15) * 3");
        travel.args.put("ticks", "18");
        travel.args.put("arc", "3");
        travel.args.put("wait", "false");
        travel.args.put("trail", "particle");

        // It blows up on contact, wherever it lands.
        ScriptNode boom = new ScriptNode("explode");
        boom.args.put("at", "hit");
        boom.args.put("radius", "2.5");
        boom.args.put("amount", "damage");
        // The explode node is nested under prop_travel rather than added to the repeat beside it.
        travel.children.add(boom);

        // The order matters: the prop named "ball" is made before prop_travel refers to it by that
        // name.
        rep.children.add(make);
        rep.children.add(yell);
        rep.children.add(travel);
        d.actions.add(rep);
        return d;
    }

    /**
     * A key that is absent or set to JSON null gives the fallback. A number is returned as its
     * text, so "default": 5 becomes "5", while an object value throws, and parse passes that on to
     * its caller.
     */
    private static String str(JsonObject j, String key, String def) {
        return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : def;
    }

    /**
     * One shared instance is used for toJsonString. Turning HTML escaping off keeps characters
     * like "<" and "=" in expressions readable in the saved file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
}
