/*
 * Throws a quick series of forward melee jabs from the caster. The last jab deals finisher damage
 * and knocks targets back. BeamSpellKit.repeat calls the jab callback once per index, interval
 * ticks apart. Each call aims a slightly randomised ray, clips it to the world, draws it and
 * places a fist prop at its end. It then plays a sound and damages every creature SpellFx.line
 * finds along the ray.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.SpellVisualProp;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellFx;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.SpellParticles;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Fast pulsed melee jabs in the forward direction; the final jab knocks back. */
public class PulseJabFlurrySpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "pulse_jab_flurry"; }
    @Override public TemplateCategory category() { return TemplateCategory.MELEE; }
    @Override public String displayName() { return "Pulse Jab Flurry"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:iron_ingot", "Fist Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Jab Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("jabs", 6, "Jabs"),
                ParamDef.intParam("intervalTicks", 2, "Ticks Between Jabs"),
                ParamDef.floatParam("reach", 4f, "Reach"),
                ParamDef.floatParam("spread", 0.15f, "Jab Spread"),
                ParamDef.floatParam("damage", 3f, "Damage per Jab"),
                ParamDef.floatParam("finisherDamage", 8f, "Finisher Damage"),
                ParamDef.floatParam("finisherKnockback", 1.2f, "Finisher Knockback")));
        p.addAll(BeamSpellKit.beams("Pulse Stream", "#FFD84D", 4, 0.1f));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        // The jab count is clamped to 1–30 and the interval to at least 1 tick, so a bad parameter
        // cannot produce an empty or runaway repeat.
        int jabs = Math.max(1, Math.min(30, params.getInt("jabs", 6)));
        int interval = Math.max(1, params.getInt("intervalTicks", 2));
        ParticleOptions particle = SpellFx.particle(params, "particle", "minecraft:crit", ParticleTypes.f_123797_);
        BeamSpellKit.repeat(jabs, interval, index -> {
            // Each jab checks the caster on its own. If the caster fails the check, that jab and
            // the later ones do nothing, but the repeat itself is not cancelled.
            if (!caster.m_6084_()) return;
            // The finisher is the jab with the last index. When jabs is 1, the single jab is the
            // finisher.
            boolean finisher = index == jabs - 1;
            double spread = finisher ? 0.0 : params.getFloat("spread", 0.15f);
            // The look direction is nudged on each axis by (random draw − 0.5) × spread. With the
            // default 0.15, a draw of 0.9 adds 0.06. The finisher uses a spread of 0, so it always
            // goes straight.
            Vec3 direction = caster.m_20154_().m_82520_((level.f_46441_.m_188500_() - 0.5) * spread,
                    (level.f_46441_.m_188500_() - 0.5) * spread,
                    (level.f_46441_.m_188500_() - 0.5) * spread).m_82541_();
            Vec3 origin = SpellMakerUtil.castOrigin(caster);
            // The reach is at least 1. BeamSpellKit.clip may shorten the ray, so the prop,
            // particles and hits all use the clipped end.
            Vec3 end = BeamSpellKit.clip(level, caster, origin,
                    origin.m_82549_(direction.m_82490_(Math.max(1, params.getFloat("reach", 4f)))));

            BeamSpellKit.draw(level, params, List.of(origin, end), particle);
            SpellVisualProp.spawn(level, end, params, "mainVisual", "minecraft:iron_ingot", 3)
                    .place(end, direction);
            SpellParticles.send(level, particle, end.f_82479_, end.f_82480_, end.f_82481_, finisher ? 14 : 5,
                    0.2, 0.2, 0.2, 0.1);
            // The pitch rises by 0.08 per jab, so with 6 jabs the last sound plays at 1.4.
            SpellMakerUtil.playSoundId(level, end, finisher
                    ? "minecraft:entity.player.attack.knockback" : "minecraft:entity.player.attack.strong",
                    0.8f, 1f + index * 0.08f);

            // Every creature within 0.8 of the segment from origin to end is hit, not just the
            // first one.
            for (LivingEntity target : SpellFx.line(level, caster, origin, end, 0.8)) {
                BeamSpellKit.hit(level, caster, params, target,
                        finisher ? params.getFloat("finisherDamage", 8f) : params.getFloat("damage", 3f),
                        "irons_spellbooks:evocation");
                if (finisher) {
                    float k = params.getFloat("finisherKnockback", 1.2f);
                    // The knockback uses only the horizontal parts of the jab direction, scaled by
                    // k, with a fixed upward 0.35. This replaces the target's motion rather than
                    // adding to it.
                    target.m_20334_(direction.f_82479_ * k, 0.35, direction.f_82481_ * k);
                    target.f_19864_ = true;
                }
            }
        });
    }
}
