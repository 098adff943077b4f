package com.example.myspellsaddon.spellmaker;

import io.redspace.ironsspellbooks.api.spells.CastType;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Behavioral tags applied to every spell so players can filter by what a spell actually DOES. Tags are
 * DERIVED from each template's parameter schema plus the template's category and name, and any extra tags
 * the template declares itself. Results are cached per template id.
 */
public final class SpellTags {

    // The fixed, small vocabulary.
    public static final String AOE = "AoE";
    public static final String SINGLE_TARGET = "Single Target";
    public static final String MOBILITY = "Mobility";
    public static final String CROWD_CONTROL = "Crowd Control";
    public static final String SUPPORT = "Support";
    public static final String DEFENSE = "Defense";
    public static final String SUMMONS = "Summons";
    public static final String GROUND_ZONE = "Ground Zone";
    public static final String PROJECTILE = "Projectile";
    public static final String USES_ENTITY = "Uses Entity";
    public static final String USES_BLOCK = "Uses Block";
    public static final String CHANNEL = "Channel / Hold";
    public static final String TELEGRAPHED = "Telegraphed";
    public static final String AIM_GUIDED = "Aim-Guided";

    /**
     * Order here is the display order, which differs from the field order above (DEFENSE comes
     * before SUPPORT). Add any new tag here too or it won't be listed.
     */
    public static final List<String> ALL = List.of(AOE, SINGLE_TARGET, MOBILITY, CROWD_CONTROL, DEFENSE,
            SUPPORT, SUMMONS, GROUND_ZONE, PROJECTILE, USES_ENTITY, USES_BLOCK, CHANNEL, TELEGRAPHED, AIM_GUIDED);

    /**
     * Keyed by template id, so two templates sharing an id share one tag set, and a template whose
     * params change after the first lookup keeps its old tags.
     */
    private static final Map<String, Set<String>> CACHE = new ConcurrentHashMap<>();

    private SpellTags() {}

    public static Set<String> of(SpellMakerTemplate tpl) {
        // The computed set is returned as is, not copied; a caller that mutates it changes the
        // cached tags for every later caller.
        return CACHE.computeIfAbsent(tpl.id(), k -> compute(tpl));
    }

    /**
     * Matches substrings of lower-cased param keys, so "pin" also hits "spin" or "pinpoint". Keep
     * needles specific.
     */
    private static boolean anyKey(List<ParamDef> ps, String... needles) {
        for (ParamDef p : ps) {
            String k = p.key().toLowerCase(Locale.ROOT);
            for (String n : needles) if (k.contains(n)) return true;
        }
        return false;
    }

    private static boolean nameHas(SpellMakerTemplate tpl, String... needles) {
        String n = tpl.displayName().toLowerCase(Locale.ROOT);
        for (String x : needles) if (n.contains(x)) return true;
        return false;
    }

    private static Set<String> compute(SpellMakerTemplate tpl) {
        Set<String> t = new LinkedHashSet<>();
        List<ParamDef> ps;
        // A template whose params throw still gets tags from its category and name instead of
        // failing the whole lookup.
        try { ps = tpl.params(); } catch (Throwable th) { ps = List.of(); }
        TemplateCategory cat = tpl.category();

        // --- AoE : a radius param, or a ground effect/field that covers an area.
        boolean hasRadius = false;
        for (ParamDef p : ps) {
            String k = p.key().toLowerCase(Locale.ROOT);
            // Excludes "searchRadius", which is a target-acquisition range, not an area of effect;
            // that key instead marks Single Target below.
            if (k.contains("radius") && !k.contains("search")) { hasRadius = true; break; }
        }
        if (hasRadius || cat == TemplateCategory.GROUND_EFFECTS) t.add(AOE);

        // --- Single Target : explicitly requires a target, or locks/homes on one.
        if (cat == TemplateCategory.TARGET_REQUIRED
                || anyKey(ps, "searchradius", "homing", "lockon")
                || nameHas(tpl, "homing", "mark", "execute", "execution")) t.add(SINGLE_TARGET);

        // --- Mobility : movement / positioning.
        if (cat == TemplateCategory.MOVEMENT || cat == TemplateCategory.RIDES
                || anyKey(ps, "dash", "blink", "leap", "launch", "glide", "teleport")
                || nameHas(tpl, "dash", "blink", "leap", "step", "hop", "glide", "ride", "rail", "swing",
                        "charge", "grapple")) t.add(MOBILITY);

        // --- Crowd Control : stops, holds or moves enemies.
        if (cat == TemplateCategory.CONTROL
                || anyKey(ps, "slow", "stun", "root", "freeze", "pull", "knockback", "petrif", "snare",
                        "stasis", "fling", "trap", "pin")
                || nameHas(tpl, "snare", "root", "stasis", "cage", "prison", "tether", "petrify", "freeze",
                        "grasp")) t.add(CROWD_CONTROL);

        // --- Defense : shields, walls, wards, barriers, bulwarks, reflection, domes.
        if (cat == TemplateCategory.DEFENSE
                || anyKey(ps, "absorption", "shield", "resist", "blocksprojectiles", "deflect", "reflect",
                        "barrier")
                || nameHas(tpl, "ward", "shield", "barrier", "wall", "bulwark", "aegis", "guard", "bastion",
                        "dome", "fortress", "reflect", "parry", "counter", "deflect", "phalanx")) t.add(DEFENSE);

        // --- Support : heals, cleanses, uplifts allies.
        if (cat == TemplateCategory.SUPPORT
                || anyKey(ps, "heal", "buff", "cleanse", "regen")
                || nameHas(tpl, "heal", "mend", "cleanse", "sanct", "supply", "rally")) t.add(SUPPORT);

        // --- Summons : creates a golem/turret/minion/totem/decoy.
        if (cat == TemplateCategory.SUMMON
                || anyKey(ps, "summon", "golem", "fiend", "minion")
                || nameHas(tpl, "summon", "turret", "sentinel", "golem", "totem", "decoy")) t.add(SUMMONS);

        // --- Ground Zone : a persistent floor/field effect.
        if (cat == TemplateCategory.GROUND_EFFECTS
                || anyKey(ps, "zone", "floor", "pool", "field")
                || nameHas(tpl, "floor", "zone", "field", "pool", "ground")) t.add(GROUND_ZONE);

        // --- Projectile : the template uses a visual or an entity.
        if (tpl.usesVisualOrEntity()) t.add(PROJECTILE);

        // --- Uses Entity / Block : drives an entity type or block id from a param.
        for (ParamDef p : ps) {
            // Block ids are ITEM params; only those whose key mentions "block" count, so other
            // item params don't add Uses Block.
            if (p.type() == ParamType.ENTITY) t.add(USES_ENTITY);
            if (p.type() == ParamType.ITEM && p.key().toLowerCase(Locale.ROOT).contains("block")) t.add(USES_BLOCK);
        }

        // --- Channel / Hold : a non-instant cast or a sustained-channel category.
        boolean channels = false;
        // Any non-instant cast type counts as a channel. If castType() throws, the category alone
        // decides.
        try { channels = tpl.castType() != CastType.INSTANT; } catch (Throwable th) { channels = false; }
        if (channels || cat == TemplateCategory.CHANNELING || cat == TemplateCategory.HOLD_TO_CAST) t.add(CHANNEL);

        // --- Telegraphed : give the target/area a readable warning before it lands.
        if (anyKey(ps, "warning", "countdown", "windup", "telegraph", "fuse")) t.add(TELEGRAPHED);

        // --- Aim-Guided : a "drawn" spell that follows where you look.
        if (cat == TemplateCategory.DRAWN || nameHas(tpl, "steer", "guided", "conduct")) t.add(AIM_GUIDED);

        // Declared extra tags are appended after the derived ones and may include words outside
        // ALL; the LinkedHashSet drops duplicates and keeps insertion order.
        t.addAll(tpl.extraTags());
        return t;
    }
}
