/*
 * Draws a ring of spiralling particle branches around the caster's body centre, then damages every
 * target in an area around that point. params lists the template's own settings followed by the
 * shared spell-only params. cast first lets a bound-spell override take over. Otherwise it clamps
 * the branch count and traces one parametric curve per branch through
 * BranchingParticleUtil.drawPath, passing 36 as its count argument. It finishes with a single
 * damageArea call.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.BranchingParticleUtil;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class HyperbranchSpellTemplate implements SpellMakerTemplate {

    /**
     * The upper limit for the branch count, however large the stored value is.
     */
    private static final int MAX_BRANCHES = 48;

    @Override public String id() { return "hyperbranch"; }
    @Override public TemplateCategory category() { return TemplateCategory.FRACTALS; }
    @Override public String displayName() { return "Hyperbranch"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:end_rod", "Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("radius", 7.0f, "Radius"),
                ParamDef.intParam("branches", 10, "Branches"),
                ParamDef.floatParam("fold", 2.8f, "Dimensional Fold"),
                ParamDef.floatParam("damage", 11.0f, "Damage"),
                ParamDef.floatParam("aoeRadius", 7.0f, "AoE Radius")
        ));
        out.addAll(SpellMakerUtil.spellOnlyParams());
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the override handles the cast, nothing is drawn and no damage is dealt.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 center = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.5, 0);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:reverse_portal"));
        String school = values.getString("school", "irons_spellbooks:evocation");
        double radius = values.getFloat("radius", 7.0f);
        // The branch count is clamped to the range 1 to 48, so 0 becomes 1 and 100 becomes 48.
        int branches = Math.min(MAX_BRANCHES, Math.max(1, values.getInt("branches", 10)));
        double fold = values.getFloat("fold", 2.8f);
        for (int b = 0; b < branches; b++) {
            // Branch start angles are spaced evenly around the circle and turned by the caster's
            // facing yaw. With 10 branches, they sit 36 degrees apart.
            final double seed = b * Math.PI * 2.0 / branches + SpellFacing.yaw(caster);
            BranchingParticleUtil.drawPath(level, particle, t -> {
                // The horizontal distance grows as t times radius, and phi adds a sine wobble
                // scaled by fold. Height swings with sin(theta*2.3), reaching at most 0.45 times
                // the radius.
                double theta = seed + t * 5.0;
                double rr = t * radius;
                double phi = theta + Math.sin(t * Math.PI * fold) * Math.PI;
                return center.m_82520_(Math.cos(phi) * rr, Math.sin(theta * 2.3) * radius * 0.45, Math.sin(phi) * rr);
            }, 36);
        }
        BranchingParticleUtil.damageArea(level, caster, center,
                values.getFloat("aoeRadius", 7.0f), values.getFloat("damage", 11.0f), school);
    }
}
