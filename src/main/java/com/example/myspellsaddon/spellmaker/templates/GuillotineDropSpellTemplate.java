/*
 * Builds an attack that hangs a blade prop above a ground point in front of the caster, redraws a
 * warning beam along a cut line once per tick, then drops the blade and damages the entities found
 * along that line. The cut line's centre, direction and ends are all fixed at cast time from the
 * caster's flat forward direction, so later movement by the caster does not move the strike. Tasks
 * scheduled with delays 0 to warning−1 draw the beam, and one task at delay `warning` runs the
 * drop, sounds, particles and damage.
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

/** Guillotine Drop — a chained blade hangs over a line as a warning, then drops and slams along it. */
public class GuillotineDropSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "guillotine_drop";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.ATTACK;
    }

    @Override
    public String displayName() {
        return "Guillotine Drop";
    }

    @Override
    public List<ParamDef> params() {
        // The fallback defaults that cast() passes when reading each key match these defaults.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:iron_axe", "Blade Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:blood", "School"),
                ParamDef.floatParam("range", 20F, "Range"),
                ParamDef.floatParam("length", 6F, "Cut Length"),
                ParamDef.floatParam("width", 1.2F, "Cut Width"),
                ParamDef.floatParam("height", 8F, "Hang Height"),
                ParamDef.intParam("hangTicks", 20, "Warning Time (ticks)"),
                ParamDef.floatParam("damage", 22F, "Damage")));
        // Beam settings used by BeamSpellKit.draw for the warning line.
        params.addAll(BeamSpellKit.beams("Smooth Beam", "#FF2E2E", 3, 0.06F, Map.of("beamPulse", "1")));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues p) {
        // A bound spell override, when it applies, replaces this template's whole effect.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, p)) {
            return;
        }
        // The range is held to at least 2, and the point is lifted 0.15 so effects sit just above
        // the ground.
        Vec3 center = DrawnSpellUtil.enemyGroundPoint(level, caster, Math.max(2F, p.getFloat("range", 20F))).m_82520_(0, 0.15, 0);
        Vec3 forward = SpellFx.flatForward(caster);
        // With the default length of 6, half is 3, so start and end lie 3 blocks behind and ahead
        // of the centre along the forward direction.
        double half = Math.max(0.5F, p.getFloat("length", 6F)) / 2F;
        Vec3 start = center.m_82546_(forward.m_82490_(half));
        Vec3 end = center.m_82549_(forward.m_82490_(half));
        double hang = Math.max(2F, p.getFloat("height", 8F));
        // This is at least 1, so at least one warning beam is always scheduled before the drop.
        int warning = Math.max(1, p.getInt("hangTicks", 20));
        ParticleOptions particle = SpellFx.particle(p, "particle", "minecraft:crit", ParticleTypes.f_123797_);
        Vec3 hangPoint = center.m_82520_(0, hang, 0);
        // The prop's lifetime runs 12 past the warning so the blade is still there for the drop
        // scheduled at `warning`.
        SpellVisualProp blade = SpellVisualProp.spawn(level, hangPoint, p, "mainVisual",
                "minecraft:iron_axe", warning + 12);
        blade.place(hangPoint, forward);
        SpellMakerUtil.playSoundId(level, hangPoint, "minecraft:block.chain.place", 1.2F, 0.6F);
        // Warning beams while it hangs.
        for (int i = 0; i < warning; i++) {
            // Scheduling with delay i redraws the beam once per tick for the whole warning period.
            DelayedTaskScheduler.schedule(() ->
                    BeamSpellKit.draw(level, p, List.of(start, end), particle), i);
        }
        // Drop and slam along the line.
        DelayedTaskScheduler.schedule(() -> SpellFx.travel(level, blade, hangPoint,
                center.m_82520_(0, 0.5, 0), 3, null, hitPos -> {
                    SpellMakerUtil.playSoundId(level, hitPos, "minecraft:entity.player.attack.crit", 1.4F, 0.5F);
                    SpellMakerUtil.playSoundId(level, hitPos, "minecraft:block.anvil.land", 0.8F, 0.6F);
                    // Particles are placed every half block from −half to +half, so a cut length
                    // of 6 gives 13 points.
                    for (double d = -half; d <= half; d += 0.5) {
                        Vec3 point = center.m_82549_(forward.m_82490_(d));
                        SpellParticles.send(level, particle, point.f_82479_, point.f_82480_ + 0.3,
                                point.f_82481_, 4, 0.1, 0.2, 0.1, 0.15);
                    }
                    // The hit line is the same start-to-end cut raised 0.5 block, with its width
                    // held to at least 0.3.
                    for (LivingEntity hit : SpellFx.line(level, caster, start.m_82520_(0, 0.5, 0), end.m_82520_(0, 0.5, 0),
                            Math.max(0.3F, p.getFloat("width", 1.2F)))) {
                        BeamSpellKit.hit(level, caster, p, hit, p.getFloat("damage", 22F),
                                "irons_spellbooks:blood");
                    }
                }), warning);
    }
}
