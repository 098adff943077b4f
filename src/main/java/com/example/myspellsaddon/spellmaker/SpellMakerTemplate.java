package com.example.myspellsaddon.spellmaker;

import io.redspace.ironsspellbooks.api.spells.CastType;

import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** A Spell Maker template: a configurable spell effect with editor params and a server-side cast. */
public interface SpellMakerTemplate {

    /** The unique template id, e.g. {@code barrage}. */
    String id();

    /** The name shown in menus. */
    String displayName();

    /** The editor fields, with their defaults. */
    List<ParamDef> params();

    /** Runs the effect on the server with the given values. */
    void cast(ServerLevel level, LivingEntity caster, ParamValues values);

    /** The picker category; templates that do not say are plain attacks. */
    default TemplateCategory category() {
        // Templates that don't override this are listed under ATTACK.
        return TemplateCategory.ATTACK;
    }

    /** The one-line description from the built-in text table, or "" when there is none. */
    default String description() {
        // A template without a text entry gets "", never null, so callers check for blank.
        return TemplateDescriptions.TEXT.getOrDefault(id(), "");
    }

    /** How the spell is cast; instant unless a template holds or channels. */
    default CastType castType() {
        return CastType.INSTANT;
    }

    /** True when the template draws an item, model or entity (not just particles or beams). */
    default boolean usesVisualOrEntity() {
        for (ParamDef def : params()) {
            // Item params whose key starts with "beam" don't count. Only other item params, or any
            // entity or model param, make this true.
            if (def.type() == ParamType.ENTITY || def.type() == ParamType.MODEL
                    || (def.type() == ParamType.ITEM && !def.key().startsWith("beam"))) return true;
        }
        return false;
    }

    /** Tags added to the derived ones in the picker; none by default. */
    default Collection<String> extraTags() {
        return List.of();
    }
}
