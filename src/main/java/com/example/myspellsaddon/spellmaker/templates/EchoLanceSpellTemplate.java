/*
 * Fires a piercing lance from the cast origin to a point past the aimed target, then after a delay
 * fires a second lance back along the same line. Both end points are fixed when the cast starts,
 * so the echo reuses that line even if the caster has moved. Each lance goes through fire, which
 * draws the beam, places a tip visual facing the direction of travel, plays a sound and damages
 * everything in the line within the hit width.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.SpellVisualProp;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.DrawnSpellUtil;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellFx;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.SpellParticles;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Echo lance: a piercing lance fired from the caster to slightly past the
 * aimed point, then after a pause a second lance fired back along the SAME
 * path - two stabs down the same line.
 */
public class EchoLanceSpellTemplate implements SpellMakerTemplate {
    @Override
    public String id() { return "echo_lance"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.LASER; }

    @Override
    public String displayName() { return "Echo Lance"; }

    @Override
    public List<ParamDef> params() {
        // A mutable list, so the shared beam, damage-over-time, particle-slot and spell-only
        // params can be appended.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:spectral_arrow", "Lance Head Visual"),
                ParamDef.particleParam("particle", "minecraft:end_rod", "Lance Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:holy", "School"),
                ParamDef.floatParam("range", 22.0f, "Range"),
                ParamDef.floatParam("overshoot", 4.0f, "Echo Starts This Far Past the Target"),
                ParamDef.intParam("echoDelayTicks", 12, "Echo Delay (ticks)"),
                ParamDef.floatParam("damage", 8.0f, "Lance Damage"),
                ParamDef.floatParam("echoDamage", 8.0f, "Echo Damage"),
                ParamDef.floatParam("width", 1.0f, "Hit Width")));
        // Default beam look for this kit: smooth tapered beam ending in blue.
        params.addAll(BeamSpellKit.beams(
                "Smooth Beam", "#E8F6FF", 6, 0.18f,
                java.util.Map.of("beamTaper", "0.4", "beamEndColor", "#6FB8FF")));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:end_rod"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound spell override handles the cast, no lance is fired.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 eye = SpellMakerUtil.castOrigin(caster);
        Vec3 target = DrawnSpellUtil.enemyAimPoint(level, caster, Math.max(2.0f, values.getFloat("range", 22.0f)));
        Vec3 dir = target.m_82546_(eye);
        // If the aim point sits on the eye (squared length under 1e-6), the caster's look vector
        // is used so normalizing never divides by zero.
        dir = dir.m_82556_() < 1e-6 ? caster.m_20154_() : dir.m_82541_();
        // Example: a target 10 ahead with overshoot 4 gives a candidate 14 ahead.
        // BeamSpellKit.clip's result, between target and candidate, is the far end of both lances.
        Vec3 endPoint = BeamSpellKit.clip(level, caster, target,
                target.m_82549_(dir.m_82490_(Math.max(0.5f, values.getFloat("overshoot", 4.0f)))));

        ParticleOptions particle = SpellFx.particle(values, "particle", "minecraft:end_rod", ParticleTypes.f_123810_);
        // Width is at least 0.3. The echo delay is at least one tick, so the echo always lands on
        // a later tick than the first lance.
        double width = Math.max(0.3f, values.getFloat("width", 1.0f));

        // first lance: from the caster out past the target
        fire(level, caster, values, eye, endPoint, particle, width,
                values.getFloat("damage", 8.0f), 1.4f);
        // echo: fired back along the same line after the delay
        DelayedTaskScheduler.schedule(() -> fire(level, caster, values, endPoint, eye,
                        particle, width, values.getFloat("echoDamage", 8.0f), 0.9f),
                Math.max(1, values.getInt("echoDelayTicks", 12)));
    }

    /**
     * Direction comes from the from/to order. The first lance uses pitch 1.4 and the echo 0.9, and
     * the two are separate hits, so an entity on the line can take both.
     */
    private void fire(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 from, Vec3 to,
                      ParticleOptions particle, double width, float damage, float pitch) {
        BeamSpellKit.draw(level, values, List.of(from, to), particle);
        // The tip visual lasts 8 ticks and faces along to minus from, the way the lance travels.
        SpellVisualProp tip = SpellVisualProp.spawn(level, to, values, "mainVisual",
                "minecraft:spectral_arrow", 8);
        tip.place(to, to.m_82546_(from));
        SpellParticles.send(level, particle, to.f_82479_, to.f_82480_, to.f_82481_, 10, 0.2, 0.2, 0.2, 0.1);
        SpellMakerUtil.playSoundId(level, from, "minecraft:entity.guardian.attack", 1.0f, pitch);
        for (LivingEntity hit : SpellFx.line(level, caster, from, to, width)) {
            BeamSpellKit.hit(level, caster, values, hit, damage, "irons_spellbooks:holy");
        }
    }
}
