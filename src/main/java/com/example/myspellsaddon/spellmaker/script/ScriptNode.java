package com.example.myspellsaddon.spellmaker.script;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One action in a visual script. Containers (Sequence, If, Repeat...) hold children. */
public final class ScriptNode {

    /** One of the {@link ScriptNodeTypes} keys. */
    public String type;
    /** Optional label shown on the node in the editor. */
    public String label = "";
    /** arg key -> expression / value text. */
    public final Map<String, String> args = new LinkedHashMap<>();
    /** Child actions, only used by containers. */
    public final List<ScriptNode> children = new ArrayList<>();

    /** Editor-only: whether this node's branch is folded away. Not saved to JSON. */
    public transient boolean collapsed;

    /**
     * Args are pre-filled with the type's defaults in declaration order, so an unknown type starts
     * with an empty args map.
     */
    public ScriptNode(String type) {
        this.type = type;
        ScriptNodeTypes.Type t = ScriptNodeTypes.get(type);
        if (t != null) {
            for (ScriptNodeTypes.Arg a : t.args()) {
                args.put(a.key(), a.def());
            }
        }
    }

    /**
     * Returns the stored value, else the type default, else "" and never null; a stored empty
     * string wins over the default.
     */
    public String arg(String key) {
        String v = args.get(key);
        if (v != null) return v;
        // Fall back to the type default for args missing from the map.
        ScriptNodeTypes.Type t = ScriptNodeTypes.get(type);
        if (t != null) for (ScriptNodeTypes.Arg a : t.args()) {
            if (a.key().equals(key)) return a.def();
        }
        return "";
    }

    /**
     * Deep copy: children are copied recursively, so edits to the copy never reach this tree.
     */
    public ScriptNode copy() {
        ScriptNode n = new ScriptNode(type);
        n.label = label;
        // Clears the constructor defaults so args the source dropped stay dropped, and insertion
        // order matches the source.
        n.args.clear();
        n.args.putAll(args);
        for (ScriptNode c : children) n.children.add(c.copy());
        n.collapsed = collapsed;
        return n;
    }

    /**
     * Always writes "args", even when empty; "label" and "children" are left out when empty, and
     * collapsed is never written.
     */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        if (!label.isEmpty()) o.addProperty("label", label);
        JsonObject a = new JsonObject();
        for (Map.Entry<String, String> e : args.entrySet()) a.addProperty(e.getKey(), e.getValue());
        o.add("args", a);
        if (!children.isEmpty()) {
            JsonArray ch = new JsonArray();
            for (ScriptNode c : children) ch.add(c.toJson());
            o.add("children", ch);
        }
        return o;
    }

    /**
     * A missing type falls back to "sequence"; a JSON null arg becomes "", and non-object children
     * are skipped.
     */
    public static ScriptNode fromJson(JsonObject o) {
        ScriptNode n = new ScriptNode(o.has("type") ? o.get("type").getAsString() : "sequence");
        if (o.has("label")) n.label = o.get("label").getAsString();
        if (o.has("args") && o.get("args").isJsonObject()) {
            // Saved args overwrite the constructor defaults; defaults with no saved key stay in
            // the map.
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("args").entrySet()) {
                n.args.put(e.getKey(),
                        e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
            }
        }
        if (o.has("children") && o.get("children").isJsonArray()) {
            for (JsonElement el : o.getAsJsonArray("children")) {
                if (el.isJsonObject()) n.children.add(fromJson(el.getAsJsonObject()));
            }
        }
        return n;
    }
}
