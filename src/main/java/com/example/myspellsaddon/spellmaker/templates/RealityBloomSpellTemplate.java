/*
 * Draws a flower of twisting particle petals around a point above the caster, adds a spark cloud
 * and damages the surrounding area once. Each petal is a parametric path that
 * BranchingParticleUtil.drawPath samples 30 times. The petals are spaced evenly around the circle
 * and rotated by the caster's facing. Damage is applied by BranchingParticleUtil.damageArea using
 * aoeRadius, which is separate from the visual radius.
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

public class RealityBloomSpellTemplate implements SpellMakerTemplate {
    /**
     * This cap limits how many paths one cast can draw.
     */
    private static final int MAX_PETALS = 48;

    @Override public String id() { return "reality_bloom"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Reality Bloom"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:firework", "Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("radius", 7f, "Radius"),
                ParamDef.intParam("petals", 14, "Petals"),
                ParamDef.floatParam("twist", 4f, "Twist"),
                ParamDef.floatParam("damage", 13f, "Damage"),
                ParamDef.floatParam("aoeRadius", 7f, "AoE Radius")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        // The bloom is centred 1.2 blocks above the caster's position.
        Vec3 c = caster.m_20182_().m_82520_(0, 1.2, 0);

        ParticleOptions part = SpellMakerUtil.resolveParticle(params.getResourceLocation("particle", "minecraft:firework"));
        String school = params.getString("school", "irons_spellbooks:evocation");
        double radius = params.getFloat("radius", 7f);
        int petals = Math.min(MAX_PETALS, Math.max(3, params.getInt("petals", 14)));
        double twist = params.getFloat("twist", 4f);

        for (int pIndex = 0; pIndex < petals; pIndex++) {
            // Each petal's start angle is offset by 2π/petals. With 14 petals that is about 0.449
            // rad apart, plus the caster's yaw.
            double phase = (Math.PI * 2.0 * pIndex) / petals + SpellFacing.yaw(caster);
            BranchingParticleUtil.drawPath(level, part, t -> {
                // For t from 0 to 1, sin(tπ) is 0 at both ends, so each petal starts and ends at
                // the centre. With radius 7 and twist 4, at t = 0.5 the spread reaches its peak of
                // 7. The angle there is phase + π + 4, and the height swings within ±3.5.
                double angle = phase + t * Math.PI * 2.0 + twist * Math.sin(t * Math.PI);
                double spread = radius * Math.sin(t * Math.PI);
                double y = Math.sin(t * Math.PI * twist + phase) * radius * 0.5;
                return c.m_82520_(Math.cos(angle) * spread, y, Math.sin(angle) * spread);
            }, 30);
        }
        // The spark cloud fills 0.35 of the radius, which is 2.45 with the default of 7.
        BranchingParticleUtil.drawSparkCloud(level, part, c, radius * 0.35, 180, level.f_46441_);
        BranchingParticleUtil.damageArea(level, caster, c, params.getFloat("aoeRadius", 7f),
                params.getFloat("damage", 13f), school);
    }
}
