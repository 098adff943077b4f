/*
 * Turns a ScriptTemplateDef into a SpellMakerTemplate. The constructor builds the parameter list
 * once: script-declared params first, then a school fallback and shared params. The metadata
 * getters fall back when def fields are null or blank. cast hands the def's action list to
 * ScriptRunner unless the bound-spell override handles the cast first.
 */
package com.example.myspellsaddon.spellmaker.script;

import com.example.myspellsaddon.spellmaker.BeamFx;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** A {@link SpellMakerTemplate} whose whole behaviour is a visual script. */
public final class ScriptTemplate implements SpellMakerTemplate {

    private final ScriptTemplateDef def;
    private final List<ParamDef> params;

    public ScriptTemplate(ScriptTemplateDef def) {
        this.def = def;
        List<ParamDef> out = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        // Declared params are converted in order. One with an empty key, or with a key an earlier
        // one already took, is dropped, so the first declaration of a key wins.
        for (ScriptTemplateDef.ParamSpec p : def.params) {
            ParamDef pd = p.toParamDef();
            if (pd.key().isEmpty() || !keys.add(pd.key())) continue;
            out.add(pd);
        }
        // Add a school param unless the script declares its own.
        if (!keys.contains("school")) {
            // Added only when no declared param uses the key school, with evocation as the
            // default.
            out.add(ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"));
        }
        // Beam settings for scripts that use a particle line, unless already declared.
        if (def.uses("particle_line") && !keys.contains("beamStyle")) {
            out.addAll(BeamFx.params());
        }
        out.addAll(SpellMakerUtil.dotParams(false));
        // Extra particle slot params when the script declares a particle param.
        if (keys.contains("particle")) {
            out.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:flame"));
        }
        out.addAll(SpellMakerUtil.spellOnlyParams());
        // List.copyOf freezes the list, so params() gives every caller the same unmodifiable list
        // built once here.
        params = List.copyOf(out);
    }

    public ScriptTemplateDef def() { return def; }

    @Override public String id() { return def.id; }

    @Override
    public String displayName() {
        // A null or blank name falls back to the id.
        return def.name != null && !def.name.isBlank() ? def.name : def.id;
    }

    @Override
    public String description() {
        return def.description != null ? def.description : "";
    }

    @Override
    public TemplateCategory category() {
        try {
            // valueOf throws NullPointerException for a null category and IllegalArgumentException
            // for a name that matches no constant; both land on CUSTOM.
            return TemplateCategory.valueOf(def.category);
        } catch (IllegalArgumentException | NullPointerException e) {
            return TemplateCategory.CUSTOM;
        }
    }

    @Override
    public List<ParamDef> params() {
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues p) {
        // When the override returns true, the script does not run for this cast.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, p)) return;
        ScriptRunner.cast(level, caster, p, def.actions);
    }
}
