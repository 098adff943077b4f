/*
 * Builds the parameter list for a barrage spell and, on cast, either lets the shared
 * entity-or-spell override handle it or spawns a CraftedBarrageProjectile configured from the same
 * values. The projectile is then fired through ImpactSpellTemplate's launcher. In the parameter
 * list, the barrage-specific entries come first and the shared entity/spell entries are appended
 * after them.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedBarrageProjectile;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Launches a barrage projectile that splits into bolts, optionally applying damage over time.
 */
public class BarrageSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "barrage"; }
    @Override public String displayName() { return "Barrage"; }

    @Override
    public List<ParamDef> params() {
        // List.of returns an immutable list, so it is copied into an ArrayList; without the copy,
        // the addAll below would throw UnsupportedOperationException.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:snowball", "Visual"),
                ParamDef.itemParam("boltVisual", "minecraft:snowball", "Bolt Visual"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("boltDamage", 4f, "Bolt Damage"),
                ParamDef.intParam("boltCount", 8, "Bolt Count"),
                ParamDef.patternParam("pattern", "cone", "Pattern"),
                ParamDef.floatParam("spread", 1.0f, "Spread"),
                ParamDef.floatParam("focusDistance", 6f, "Focus Distance"),
                ParamDef.floatParam("boltSpeed", 1.4f, "Bolt Speed"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)"),
                ParamDef.particleParam("particle", "minecraft:crit", "Trail Particle"),
                ParamDef.intParam("particleTrailCount", 2, "Trail Particles per Tick (0 = none)"),
                ParamDef.intParam("particleSplitCount", 12, "Particles When It Splits")));
        params.addAll(SpellMakerUtil.entityAndSpellParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A true result means the override has handled the cast and no projectile is made. The
        // fallbacks passed here (boltDamage 4, school fire, particle crit) match the defaults
        // declared in params(), so an unset value behaves the same on both paths.
        if (SpellMakerUtil.tryEntityOrSpellOverride(level, caster, values,
                values.getFloat("boltDamage", 4f), 3f, values.getString("school", "irons_spellbooks:fire"),
                SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:crit")))) {
            return;
        }
        CraftedBarrageProjectile bolt = new CraftedBarrageProjectile(level, caster);
        // configure receives the whole value set, so the bolt reads its own barrage settings from
        // the same keys declared above.
        bolt.configure(values);
        // The model id is read from its own key and falls back to the given default when that key
        // is absent.
        bolt.setModelId(values.getString("mainVisualModel", ""));
        ImpactSpellTemplate.launch(level, caster, bolt);
    }
}
