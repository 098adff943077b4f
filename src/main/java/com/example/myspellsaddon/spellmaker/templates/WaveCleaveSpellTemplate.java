/*
 * Casts a sweeping cleave around the caster. An arc of particles is drawn at chest height, and
 * each entity SpellFx.cone returns in front is damaged and pushed away from the caster. Damage,
 * push and the arc drawing all happen during the cast; only the weapon prop's sweep along the arc
 * is spread over later ticks through DelayedTaskScheduler.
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

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class WaveCleaveSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "wave_cleave"; }
    @Override public TemplateCategory category() { return TemplateCategory.MELEE; }
    @Override public String displayName() { return "Wave Cleave"; }

    @Override
    public List<ParamDef> params() {
        // These defaults match the fallbacks read in cast, so a change needs to be made in both
        // places.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:netherite_axe", "Weapon Visual"),
                ParamDef.particleParam("particle", "minecraft:sweep_attack", "Swing Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("radius", 4.5f, "Reach"),
                ParamDef.floatParam("arc", 160f, "Arc (degrees)"),
                ParamDef.intParam("swingTicks", 4, "Swing Time (ticks)"),
                ParamDef.floatParam("damage", 10f, "Damage"),
                ParamDef.floatParam("push", 0.9f, "Push Outward")));
        p.addAll(BeamSpellKit.beams("Wave", "#2EF2C2", 6, 0.14f));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:sweep_attack"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 fwd = SpellFx.flatForward(caster);
        // The arc and the cone both centre at 0.55 of the caster's height.
        Vec3 center = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.55, 0);
        double radius = Math.max(1.0f, values.getFloat("radius", 4.5f));
        // The arc angle is clamped to 20–360 degrees, so 400 becomes 360 and 10 becomes 20.
        double arc = Math.max(20f, Math.min(360f, values.getFloat("arc", 160f)));
        List<Vec3> wave = BeamSpellKit.arc(center, fwd, radius, arc, 24);
        BeamSpellKit.draw(level, values, wave, SpellFx.particle(values, "particle", "minecraft:sweep_attack", ParticleTypes.f_123766_));
        int swingTicks = Math.max(1, values.getInt("swingTicks", 4));
        // The prop starts on the first arc point and lives swingTicks + 4 ticks, past the last
        // placement.
        SpellVisualProp weapon = SpellVisualProp.spawn(level, wave.get(0), values, "mainVisual", "minecraft:netherite_axe", swingTicks + 4);
        // Sweep the weapon prop along the arc over the swing time.
        for (int i = 0; i <= swingTicks; i++) {
            // Integer division maps each tick to an arc index; with 25 points and 4 swing ticks
            // the prop visits indices 0, 6, 12, 18 and 24, and Math.min keeps the index in range.
            Vec3 pos = wave.get(Math.min(wave.size() - 1, i * (wave.size() - 1) / swingTicks));
            // Each task keeps its own position and faces the prop outward from the arc centre.
            DelayedTaskScheduler.schedule(() -> weapon.place(pos, pos.m_82546_(center)), i);
        }
        SpellMakerUtil.playSoundId(level, center, "minecraft:entity.player.attack.sweep", 1.2f, 0.7f);
        SpellMakerUtil.playSoundId(level, center, "minecraft:item.trident.throw", 1.0f, 0.6f);
        float push = values.getFloat("push", 0.9f);
        // The cone reaches half a block past the drawn radius, and its angle is half the arc, so
        // the default 160 covers 80 degrees either side of forward.
        for (LivingEntity target : SpellFx.cone(level, caster, center, fwd, radius + 0.5, arc / 2)) {
            BeamSpellKit.hit(level, caster, values, target, values.getFloat("damage", 10f), "irons_spellbooks:evocation");
            Vec3 out = target.m_20182_().m_82546_(caster.m_20182_());
            Vec3 horiz = new Vec3(out.f_82479_, 0, out.f_82481_);
            // A target almost directly above or below the caster has no usable horizontal offset,
            // so it is pushed straight forward instead.
            Vec3 dir = horiz.m_82556_() < 1.0e-4 ? fwd : horiz.m_82541_();
            // The push is horizontal, scaled by push, with a fixed 0.25 upward component.
            target.m_20334_(dir.f_82479_ * push, 0.25, dir.f_82481_ * push);
            target.f_19864_ = true;
        }
    }
}
