/*
 * Drives a held burning beam whose state is carried between ticks through step's parameters. cast
 * spawns the lens prop and calls step once. Each step re-aims at the caster's current ground look
 * point and compares it with the previous target to build or drain focus. From focus it derives
 * the ground-ring radius and the damage, draws the beams, and deals damage on every fifth step. It
 * then reschedules itself, passing the new target and focus forward, until DrawnSpellUtil.finished
 * reports the end, at which point the lens is discarded.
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
 * Solar Lens (Drawn). A pane floats high above the ground point the caster looks
 * at and focuses a beam down onto it. A ring of particles on the ground marks the
 * burning spot: the longer the aim is held still, the smaller the spot and the
 * higher the damage, and at full focus enemies in it are set on fire.
 */
public class SolarLensSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "solar_lens"; }

    @Override public TemplateCategory category() { return TemplateCategory.DRAWN; }

    @Override public String displayName() { return "Solar Lens"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
            ParamDef.itemParam("mainVisual", "minecraft:glass_pane", "Lens Visual"),
            ParamDef.particleParam("particle", "minecraft:flame", "Burn Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
            ParamDef.floatParam("range", 24f, "Range"),
            ParamDef.intParam("durationTicks", 100, "Duration (ticks)"),
            ParamDef.floatParam("wideRadius", 3f, "Spot Size Out of Focus"),
            ParamDef.floatParam("focusedRadius", 0.8f, "Spot Size in Full Focus"),
            ParamDef.intParam("focusTicks", 30, "Ticks Held Still for Full Focus"),
            ParamDef.floatParam("damage", 1.5f, "Damage Out of Focus (every 5 ticks)"),
            ParamDef.floatParam("focusedDamage", 7f, "Damage in Full Focus (every 5 ticks)")
        ));
        p.addAll(BeamSpellKit.beams("Smooth Beam", "#FFD46B", 3, 0.12f, Map.of(
            "beamTaper", "0.7", "beamEndColor", "#FF6A00")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:flame"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        // Duration is at least 10, and the lens lives total+2 ticks, so step's discard normally
        // removes it first.
        int total = Math.max(10, params.getInt("durationTicks", 100));
        ParticleOptions beam = SpellFx.particle(params, "particle", "minecraft:flame",
                ParticleTypes.f_123744_);
        SpellVisualProp lens = SpellVisualProp.spawn(level, caster.m_20182_(), params, "mainVisual",
                "minecraft:glass_pane", total + 2);
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:block.beacon.activate", 0.8f, 1.6f);
        // Starting with a null spot makes the first step take the decay branch, giving held =
        // max(0, 0 - 3) = 0.
        step(level, caster, params, lens, beam, null, 0, 0, total);
    }

    private void step(ServerLevel level, LivingEntity caster, ParamValues params,
                      SpellVisualProp lens, ParticleOptions beam, Vec3 spot, int focus, int i, int total) {
        if (DrawnSpellUtil.finished(caster, i, total)) { lens.m_146870_(); return; }
        // The aim point is lifted 0.05 above the ground.
        Vec3 target = DrawnSpellUtil.groundLookPoint(level, caster,
                Math.max(2f, params.getFloat("range", 24f))).m_82520_(0, 0.05, 0);
        int focusTicks = Math.max(1, params.getInt("focusTicks", 30));
        // A squared distance under 0.16 means the aim moved less than 0.4 blocks since the last
        // step. In that case focus grows by 1, up to focusTicks; otherwise it drops by 3. With the
        // defaults, 30 still steps reach full focus, and 10 moving steps take it back to 0.
        int held = (spot != null && spot.m_82557_(target) < 0.16) ? Math.min(focusTicks, focus + 1)
                : Math.max(0, focus - 3);
        // Because held stays between 0 and focusTicks, this fraction is always between 0 and 1.
        double focusFraction = held / (double) focusTicks;
        double wide = params.getFloat("wideRadius", 3f);
        double tight = params.getFloat("focusedRadius", 0.8f);
        // Linear blend: with the defaults, focusFraction 0.5 gives radius 3 + (0.8 - 3) * 0.5 = 1.9.
        double radius = wide + (tight - wide) * focusFraction;

        // The pane floats above the spot; three rotating beams feed it and one runs down to the target.
        Vec3 high = target.m_82520_(0, 6.0, 0);
        // The lens is moved every step, so it follows the aim and sits 6 blocks above the target.
        lens.place(high, new Vec3(0, -1, 0));
        for (int b = 0; b < 3; b++) {
            // The three feed beams start 12 blocks above the lens and 4 blocks out, 120 degrees
            // apart, and rotate 0.05 radians per step.
            double a = i * 0.05 + Math.PI * 2.0 * b / 3.0;
            BeamSpellKit.draw(level, params, List.of(high.m_82520_(Math.cos(a) * 4, 12, Math.sin(a) * 4), high),
                    beam);
        }
        BeamSpellKit.draw(level, params, List.of(high, target), beam);
        // The ground mark: tighter as the focus builds.
        int points = 10;
        for (int k = 0; k < points; k++) {
            // Ten ground points at the current radius, rotating 0.2 radians per step.
            double a = i * 0.2 + Math.PI * 2.0 * k / points;
            SpellParticles.send(level, beam, target.f_82479_ + Math.cos(a) * radius,target.f_82480_ + 0.1,target.f_82481_ + Math.sin(a) * radius, 1, 0,0.02,0,0.0);
        }
        // Damage every 5 ticks, blended like the radius: defaults at focusFraction 0.5 give 1.5 + 5.5 *
        // 0.5 = 4.25.
        if (i % 5 == 0) {
            float power = (float) (params.getFloat("damage", 1.5f)
                    + (params.getFloat("focusedDamage", 7f) - params.getFloat("damage", 1.5f)) * focusFraction);
            // The hit area reaches 0.3 beyond the drawn ring.
            for (LivingEntity e : DrawnSpellUtil.enemiesNear(level, caster, target, radius + 0.3)) {
                BeamSpellKit.hit(level, caster, params, e, power, "irons_spellbooks:fire");
                // Fire is applied only when held has reached focusTicks, which is a focus fraction
                // of 1.
                if (held >= focusTicks) e.m_20254_(3);
            }
            // This full-focus effect plays on every damage step, even when nobody is in the spot.
            if (held >= focusTicks) {
                SpellParticles.send(level, ParticleTypes.f_123756_, target.f_82479_,target.f_82480_ + 0.1,target.f_82481_, 2,0.2,0,0.2,0.0);
                SpellMakerUtil.playSoundId(level, target, "minecraft:block.fire.ambient", 0.8f, 1.4f);
            }
        }
        // This step's target and held value become the next step's spot and focus, which is how
        // focus carries across ticks.
        DelayedTaskScheduler.schedule(() -> step(level, caster, params, lens, beam, target, held, i + 1, total), 1);
    }
}
