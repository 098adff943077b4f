/*
 * Casts a two-pronged fang strike: two curved beams grow over a few ticks from beside the caster
 * toward a point, each with an item prop riding its tip. The point is on an aimed enemy or, if
 * there is none, on the ground ahead. cast works out a horizontal side axis and both tip points
 * once, then schedules per-tick drawFang calls that extend each fangCurve by a growing progress
 * fraction. One tick after the strike the props are removed. A still-living target is then bitten,
 * reeled in and poisoned by clamp; otherwise scar leaves a damaging X on the ground.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class TwinFangCrossSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "twin_fang_cross"; }
    @Override public TemplateCategory category() { return TemplateCategory.MELEE; }
    @Override public String displayName() { return "Twin Fang Cross"; }

    @Override
    public List<ParamDef> params() {
        // The defaults here repeat the fallbacks passed to getFloat/getInt in cast, clamp and
        // scar, so a changed default has to be changed in both places.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:bone", "Fang Tip Visual"),
                ParamDef.particleParam("particle", "minecraft:item_slime", "Venom Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("reach", 7.0f, "Reach"),
                ParamDef.floatParam("jawWidth", 2.5f, "How Wide the Jaws Open"),
                ParamDef.intParam("strikeTicks", 5, "Strike Time (ticks)"),
                ParamDef.floatParam("biteDamage", 8.0f, "Bite Damage"),
                ParamDef.intParam("reelTicks", 20, "Reel-In Time (ticks)"),
                ParamDef.floatParam("reelStrength", 0.45f, "Reel-In Pull"),
                ParamDef.floatParam("bleedDamage", 1.5f, "Venom Damage (every 10 ticks)"),
                ParamDef.intParam("bleedTicks", 60, "Venom Duration (ticks)"),
                ParamDef.intParam("scarTicks", 80, "Ground Scar Duration (ticks, when nothing is aimed at)"),
                ParamDef.floatParam("scarDamage", 3.0f, "Ground Scar Damage (every 10 ticks)")));
        p.addAll(BeamSpellKit.beams("Smooth Beam", "#7CFF4F", 3, 0.14f,
                Map.of("beamTaper", "1", "beamCoreColor", "#E8FFD8", "beamEndColor", "#2F8F1F")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:item_slime"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound-spell override applies, it replaces this whole cast.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Reach is floored at 2 blocks before aiming and before picking the ground point.
        float reach = Math.max(2.0f, values.getFloat("reach", 7.0f));
        LivingEntity target = DrawnSpellUtil.aimedEnemy(level, caster, reach);
        Vec3 fwd = caster.m_20154_();
        // (-z, 0, x) is a horizontal perpendicular to the look direction; looking straight up or
        // down makes it near zero, so the next line falls back to the x axis instead of
        // normalizing a zero vector.
        Vec3 sideRaw = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        Vec3 side = sideRaw.m_82556_() < 1.0e-6 ? new Vec3(1, 0, 0) : sideRaw.m_82541_();
        // The tip is the target's mid-height, or the ground point lifted 0.05; it is fixed here
        // and does not follow a target that moves during the strike.
        Vec3 tip = target != null ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                : DrawnSpellUtil.groundLookPoint(level, caster, reach).m_82520_(0, 0.05, 0);
        double jaw = Math.max(0.5f, values.getFloat("jawWidth", 2.5f));
        int strikeTicks = Math.max(1, values.getInt("strikeTicks", 5));
        ParticleOptions particle = SpellFx.particle(values, "particle", "minecraft:item_slime", ParticleTypes.f_123753_);

        // Tips sit spread either side of the centre, so 1.2 apart on a target and 2.4 apart on the
        // ground.
        double spread = target != null ? 0.6 : 1.2;
        // Fang A starts on the negative side of the caster (sign -1) but ends at tipA on the
        // positive side, and fang B mirrors it, so the two curves cross on the way in.
        Vec3 tipA = tip.m_82549_(side.m_82490_(spread));
        Vec3 tipB = tip.m_82549_(side.m_82490_(-spread));

        // Props live strikeTicks + 4 ticks (9 by default), but the finishing task removes them at
        // strikeTicks + 1.
        SpellVisualProp fangA = SpellVisualProp.spawn(level, caster.m_20182_(), values, "mainVisual", "minecraft:bone", strikeTicks + 4);
        SpellVisualProp fangB = SpellVisualProp.spawn(level, caster.m_20182_(), values, "mainVisual", "minecraft:bone", strikeTicks + 4);
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:entity.evoker_fangs.attack", 1.0f, 1.4f);

        // Each iteration captures its own progress: with 5 strike ticks, ticks 1 to 5 draw the
        // fangs at 0.2, 0.4, 0.6, 0.8 and 1.0 of their length.
        for (int t = 1; t <= strikeTicks; t++) {
            double progress = (double) t / strikeTicks;
            DelayedTaskScheduler.schedule(() -> {
                // If the caster dies, redrawing stops but the props remain until the finishing
                // task removes them.
                if (!caster.m_6084_()) return;
                drawFang(level, caster, values, particle, side, -1, jaw, tipA, progress, fangA);
                drawFang(level, caster, values, particle, side, 1, jaw, tipB, progress, fangB);
            }, t);
        }
        DelayedTaskScheduler.schedule(() -> {
            fangA.m_146870_(); fangB.m_146870_();
            SpellMakerUtil.playSoundId(level, tip, "minecraft:entity.player.attack.crit", 1.0f, 0.8f);
            SpellParticles.send(level, particle, tip.f_82479_, tip.f_82480_, tip.f_82481_, 16, 0.3, 0.3, 0.3, 0.1);
            // The target is rechecked at this moment; if it died during the strike, the cast falls
            // through to scar at the original tip.
            if (target != null && target.m_6084_()) clamp(level, caster, values, particle, target, side, jaw);
            else scar(level, caster, values, particle, tip, side);
        }, strikeTicks + 1);
    }

    // Quadratic Bezier from beside the caster to the tip, bowed outward by the jaw width and cut off at progress.
    private static List<Vec3> fangCurve(LivingEntity caster, Vec3 side, int sign, double jaw, Vec3 tip, double progress) {
        // The root sits 0.6 to the sign side of the cast origin and 0.2 lower, so the two fangs
        // start apart.
        Vec3 base = SpellMakerUtil.castOrigin(caster).m_82549_(side.m_82490_(sign * 0.6)).m_82492_(0, 0.2, 0);
        // The control point is the base-to-tip midpoint, pushed sign * jaw sideways and 0.6 up,
        // which sets how far the curve bows out.
        Vec3 mid = base.m_82549_(tip).m_82490_(0.5).m_82549_(side.m_82490_(sign * jaw)).m_82520_(0, 0.6, 0);
        List<Vec3> pts = new ArrayList<>();
        int steps = 12;
        for (int i = 0; i <= steps; i++) {
            // t runs from 0 to progress in 12 equal steps, so a partial fang still has 13 points;
            // at progress 0.4, t goes 0, 0.033, … 0.4.
            double t = progress * i / steps;
            double omt = 1 - t;
            // The Bernstein weights (1-t)², 2(1-t)t and t² sum to 1, so t = 1 lands exactly on the
            // tip.
            pts.add(base.m_82490_(omt * omt).m_82549_(mid.m_82490_(2 * omt * t)).m_82549_(tip.m_82490_(t * t)));
        }
        return pts;
    }

    private static void drawFang(ServerLevel level, LivingEntity caster, ParamValues values, ParticleOptions particle,
                                 Vec3 side, int sign, double jaw, Vec3 tip, double progress, SpellVisualProp prop) {
        List<Vec3> curve = fangCurve(caster, side, sign, jaw, tip, progress);
        BeamSpellKit.draw(level, values, curve, particle);
        // The curve always has 13 points, so the last segment exists and gives the prop its
        // facing.
        Vec3 end = curve.get(curve.size() - 1);
        // clamp passes null because its redrawn fangs carry no prop.
        if (prop != null) prop.place(end, end.m_82546_(curve.get(curve.size() - 2)));
    }

    private static void clamp(ServerLevel level, LivingEntity caster, ParamValues values, ParticleOptions particle,
                              LivingEntity target, Vec3 side, double jaw) {
        BeamSpellKit.hit(level, caster, values, target, values.getFloat("biteDamage", 8.0f), "irons_spellbooks:nature");
        // Reel tasks run at delays 0 to reel-1; a reel time of 0 or less schedules none.
        int reel = Math.max(0, values.getInt("reelTicks", 20));
        float strength = values.getFloat("reelStrength", 0.45f);
        for (int i = 0; i < reel; i++) {
            DelayedTaskScheduler.schedule(() -> {
                if (!target.m_6084_() || !caster.m_6084_()) return;
                // The centre is recomputed every tick so the narrower fangs (40% jaw, tips 0.4
                // either side) track a moving target.
                Vec3 tc = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
                drawFang(level, caster, values, particle, side, -1, jaw * 0.4, tc.m_82549_(side.m_82490_(0.4)), 1.0, null);
                drawFang(level, caster, values, particle, side, 1, jaw * 0.4, tc.m_82549_(side.m_82490_(-0.4)), 1.0, null);
                Vec3 pull = caster.m_20182_().m_82546_(target.m_20182_());
                // This compares the squared distance with 4, so the pull only acts while the
                // target is more than 2 blocks from the caster.
                if (pull.m_82556_() > 4.0) {
                    Vec3 step = pull.m_82541_().m_82490_(strength);
                    // The vertical component is at least 0.05, a slight lift even when pulling
                    // downward.
                    target.m_20334_(step.f_82479_, Math.max(0.05, step.f_82480_), step.f_82481_);
                    target.f_19864_ = true;
                }
            }, i);
        }
        int bleed = Math.max(0, values.getInt("bleedTicks", 60));
        // Venom ticks every 10 ticks up to bleed: 60 gives hits at 10, 20 … 60, six in all, and
        // anything under 10 gives none; only the target's life is checked.
        for (int t = 10; t <= bleed; t += 10) {
            DelayedTaskScheduler.schedule(() -> {
                if (!target.m_6084_()) return;
                BeamSpellKit.hit(level, caster, values, target, values.getFloat("bleedDamage", 1.5f), "irons_spellbooks:nature");
                SpellParticles.send(level, particle, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 5, 0.2, 0.3, 0.2, 0.02);
            }, t);
        }
    }

    private static void scar(ServerLevel level, LivingEntity caster, ParamValues values, ParticleOptions particle,
                             Vec3 tip, Vec3 side) {
        // perp is side turned a quarter turn in the horizontal plane, so side and perp span the
        // ground around the tip.
        Vec3 perp = new Vec3(side.f_82481_, 0, -side.f_82479_);
        double half = 1.6;
        // Each stroke runs between opposite corners of a square 3.2 on a side, about 4.5 long, and
        // the two strokes cross at the tip.
        Vec3 s1 = tip.m_82549_(side.m_82490_(half)).m_82549_(perp.m_82490_(half));
        Vec3 e1 = tip.m_82549_(side.m_82490_(-half)).m_82549_(perp.m_82490_(-half));
        Vec3 s2 = tip.m_82549_(side.m_82490_(-half)).m_82549_(perp.m_82490_(half));
        Vec3 e2 = tip.m_82549_(side.m_82490_(half)).m_82549_(perp.m_82490_(-half));
        SpellMakerUtil.playSoundId(level, tip, "minecraft:block.sculk.break", 1.0f, 0.6f);
        // The scar lasts at least 10 ticks and redraws every 2 ticks; the default 80 gives 40
        // redraws.
        int scar = Math.max(10, values.getInt("scarTicks", 80));
        for (int t = 0; t < scar; t += 2) {
            final int tick = t;
            DelayedTaskScheduler.schedule(() -> {
                BeamSpellKit.draw(level, values, List.of(s1, e1), particle);
                BeamSpellKit.draw(level, values, List.of(s2, e2), particle);
                // Damage pulses only on multiples of 10: 0, 10 … 70, eight pulses for 80 ticks.
                if (tick % 10 == 0) {
                    // The set is fresh each pulse, so an entity touching both strokes near the
                    // crossing takes one hit per pulse, not two.
                    Set<UUID> hit = new HashSet<>();
                    // Both damage lines are raised 0.5 above the scar strokes.
                    for (LivingEntity v : SpellFx.line(level, caster, s1.m_82520_(0, 0.5, 0), e1.m_82520_(0, 0.5, 0), 0.9)) {
                        hit.add(v.m_20148_());
                        BeamSpellKit.hit(level, caster, values, v, values.getFloat("scarDamage", 3.0f), "irons_spellbooks:nature");
                    }
                    for (LivingEntity v : SpellFx.line(level, caster, s2.m_82520_(0, 0.5, 0), e2.m_82520_(0, 0.5, 0), 0.9)) {
                        if (hit.add(v.m_20148_())) BeamSpellKit.hit(level, caster, values, v, values.getFloat("scarDamage", 3.0f), "irons_spellbooks:nature");
                    }
                }
            }, t);
        }
    }
}
