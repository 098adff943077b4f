/*
 * Fires a fan of instant beams from a prop placed just ahead of the caster's cast origin along the
 * look direction, one beam per BeamSpellKit.repeat callback with staggerTicks as the spacing,
 * sweeping evenly across the fan width. Each beam is clipped against the world, damages the living
 * entities along its line once when fired, and is redrawn on each of the next holdTicks ticks. All
 * settings are read once in cast and captured by the scheduled lambdas, so the look direction and
 * eye point are fixed at cast time.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.SpellVisualProp;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellFx;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class SineBarrageSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "sine_barrage"; }
    @Override public TemplateCategory category() { return TemplateCategory.LASER; }
    @Override public String displayName() { return "Sine Barrage"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:heart_of_the_sea", "Emitter Visual"),
                ParamDef.particleParam("particle", "minecraft:glow", "Beam Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.intParam("beams", 5, "Beams"),
                ParamDef.floatParam("fan", 50f, "Fan Width (degrees)"),
                ParamDef.floatParam("range", 16f, "Range"),
                ParamDef.intParam("staggerTicks", 2, "Ticks Between Beams"),
                ParamDef.intParam("holdTicks", 6, "Each Beam Lasts (ticks)"),
                ParamDef.floatParam("damage", 5f, "Damage per Beam")));
        p.addAll(BeamSpellKit.beams("Wave", "#2E9BFF", 3, 0.12f));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:glow"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Beam count is clamped to 1..20, staggerTicks floored at 0, holdTicks at 1 and range at
        // 2; the fan width is used unclamped.
        int beams = Math.max(1, Math.min(20, values.getInt("beams", 5)));
        double fan = values.getFloat("fan", 50f);
        int stagger = Math.max(0, values.getInt("staggerTicks", 2));
        int hold = Math.max(1, values.getInt("holdTicks", 6));
        float range = Math.max(2, values.getFloat("range", 16f));
        ParticleOptions part = SpellFx.particle(values, "particle", "minecraft:glow", ParticleTypes.f_175827_);
        Vec3 look = caster.m_20154_();
        Vec3 eye = SpellMakerUtil.castOrigin(caster).m_82549_(look.m_82490_(0.8));
        // The value passed here is beams * stagger + hold + 2, which is 18 with the defaults.
        SpellVisualProp emitter = SpellVisualProp.spawn(level, eye, values, "mainVisual",
                "minecraft:heart_of_the_sea", beams * stagger + hold + 2);
        emitter.place(eye, look);
        BeamSpellKit.repeat(beams, stagger, i -> {
            // Offsets run evenly from -fan/2 to +fan/2; the defaults of 5 beams and 50 degrees
            // give -25, -12.5, 0, 12.5 and 25. A negative fan reverses the sweep, and a single
            // beam always goes straight ahead.
            double yawOffset = beams == 1 ? 0 : -fan / 2 + fan * i / (beams - 1);
            // The offset is negated and converted to radians before rotating look, and the end
            // point is clipped against the world.
            Vec3 end = BeamSpellKit.clip(level, caster, eye,
                    eye.m_82549_(look.m_82524_((float) Math.toRadians(-yawOffset)).m_82490_(range)));
            SpellMakerUtil.playSoundId(level, eye, "minecraft:entity.guardian.attack", 0.6f, 1.6f + i * 0.05f);
            // Damage is applied only here, once per beam, not on each of the hold ticks that
            // redraw it.
            for (LivingEntity hit : SpellFx.line(level, caster, eye, end, 1.0))
                BeamSpellKit.hit(level, caster, values, hit, values.getFloat("damage", 5f), "irons_spellbooks:ice");
            // Draws are scheduled at delays 0 through hold - 1 from when the beam fires, always
            // between the same eye and end points.
            for (int h = 0; h < hold; h++) { // keep each beam rendered for holdTicks
                DelayedTaskScheduler.schedule(() -> BeamSpellKit.draw(level, values,
                        java.util.List.of(eye, end), part), h);
            }
        });
    }
}
