/*
 * Grabs the enemy in the caster's aim, swings it twice around the caster on a tether drawn every
 * tick, then launches it along the caster's look and damages it once on landing. cast() hits the
 * target at once and queues one whirl task per tick; those tasks share the hook prop and a set of
 * swept enemy ids, so each bystander is struck at most once per cast. A final task queued at delay
 * whirlTicks, just after the last whirl step, sets the throw velocity and queues landing checks
 * that share one flag. With no enemy in reach, only a tether to the look point and a sound are
 * produced.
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

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Coil Whirl Throw — a helix tether grabs the aimed enemy, whirls them around
 * the caster (sweeping every other enemy it passes), then hurls the catch the
 * way the caster is looking.
 */
public class CoilWhirlThrowSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "coil_whirl_throw"; }
    @Override public TemplateCategory category() { return TemplateCategory.MELEE; }
    @Override public String displayName() { return "Coil Whirl Throw"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:chain", "Hook Visual"),
                ParamDef.particleParam("particle", "minecraft:enchanted_hit", "Tether Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("grabRange", 7.0F, "Grab Range"),
                ParamDef.intParam("whirlTicks", 20, "Whirl Time (ticks)"),
                ParamDef.floatParam("whirlRadius", 2.5F, "Whirl Radius"),
                ParamDef.floatParam("grabDamage", 3.0F, "Grab Damage"),
                ParamDef.floatParam("sweepDamage", 5.0F, "Damage to Enemies It Sweeps Through"),
                ParamDef.floatParam("throwSpeed", 2.2F, "Throw Speed"),
                ParamDef.floatParam("impactDamage", 10.0F, "Crash Damage")
        ));
        out.addAll(BeamSpellKit.beams("Helix", "#FFE34D", 3, 0.08F));
        out.addAll(SpellMakerUtil.dotParams(false));
        out.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:enchanted_hit"));
        out.addAll(SpellMakerUtil.spellOnlyParams());
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        // A true return means the bound spell override has taken the cast, so no grab happens.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        ParticleOptions particle = SpellFx.particle(params, "particle",
                "minecraft:enchanted_hit", ParticleTypes.f_123808_);
        float grabRange = Math.max(1.0F, params.getFloat("grabRange", 7.0F));
        // Range is at least 1 block; a null result means there is nothing to grab and leads to the
        // early branch below.
        LivingEntity target = DrawnSpellUtil.aimedEnemy(level, caster, grabRange);
        Vec3 origin = SpellMakerUtil.castOrigin(caster);
        if (target == null) {
            // On a miss the tether is drawn out to the look point at grab range, and the cast ends
            // without damage.
            BeamSpellKit.draw(level, params, List.of(origin,
                    DrawnSpellUtil.lookPoint(level, caster, grabRange)), particle);
            SpellMakerUtil.playSoundId(level, origin, "minecraft:item.crossbow.shoot", 0.8F, 1.4F);
            return;
        }

        // The grab damage lands immediately, before any scheduled step.
        BeamSpellKit.hit(level, caster, params, target, params.getFloat("grabDamage", 3.0F),
                "irons_spellbooks:evocation");
        SpellMakerUtil.playSoundId(level, origin, "minecraft:block.chain.place", 1.0F, 0.8F);

        // Whirl time is at least 4 ticks and the radius at least 1 block.
        int whirlTicks = Math.max(4, params.getInt("whirlTicks", 20));
        double whirlRadius = Math.max(1.0F, params.getFloat("whirlRadius", 2.5F));
        // This is the horizontal angle of the target around the caster, so the orbit starts where
        // the target stands: a target due +x gives 0, and one due +z gives pi/2.
        double startAngle = Math.atan2(target.m_20189_() - caster.m_20189_(), target.m_20185_() - caster.m_20185_());
        // The prop lives whirlTicks + 2, which outlasts the last whirl step at delay whirlTicks -
        // 1.
        SpellVisualProp hookVisual = SpellVisualProp.spawn(level, target.m_20182_(), params,
                "mainVisual", "minecraft:chain", whirlTicks + 2);
        // This set is shared by all whirl tasks; add returns false for an id already present,
        // which is how repeat sweeps are skipped.
        HashSet<java.util.UUID> swept = new HashSet<>();

        for (int step = 0; step < whirlTicks; step++) {
            final int s = step;
            DelayedTaskScheduler.schedule(() -> {
                // If the target or the caster is dead, that step does nothing, but later steps
                // still run and check again.
                if (!target.m_6084_() || !caster.m_6084_()) return;
                // The angle grows by 4pi / whirlTicks per step: with 20 ticks that is 36 degrees,
                // or two full turns over the whirl.
                double angle = startAngle + 4.0 * Math.PI * s / whirlTicks; // two turns
                // The orbit is centered on the caster's current position each step, 0.6 above its
                // feet, so the target follows a moving caster.
                Vec3 orbit = caster.m_20182_().m_82520_(
                        Math.cos(angle) * whirlRadius, 0.6, Math.sin(angle) * whirlRadius);
                // The target is placed straight onto the orbit point and its motion cleared, so no
                // velocity carries over between steps.
                target.m_6021_(orbit.f_82479_, orbit.f_82480_, orbit.f_82481_);
                target.m_20256_(Vec3.f_82478_);
                target.f_19789_ = 0.0F;

                Vec3 hookPoint = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
                // The prop is turned to point away from the caster along the tether.
                hookVisual.place(hookPoint, hookPoint.m_82546_(caster.m_20182_()));
                BeamSpellKit.draw(level, params, List.of(
                        SpellMakerUtil.castOrigin(caster), hookPoint), particle);
                if (s % 4 == 0) {
                    SpellMakerUtil.playSoundId(level, hookPoint,
                            "minecraft:entity.player.attack.sweep", 0.6F, 1.5F);
                }

                // The whirl cuts a path: every new enemy it passes takes a sweep hit.
                for (LivingEntity pass : DrawnSpellUtil.enemiesNear(level, caster, hookPoint, 1.3)) {
                    // The held target is never swept, and an enemy already in the set is skipped.
                    if (pass == target || !swept.add(pass.m_20148_())) continue;
                    BeamSpellKit.hit(level, caster, params, pass,
                            params.getFloat("sweepDamage", 5.0F), "irons_spellbooks:evocation");
                    // The shove points from the caster to the passed enemy, pushing it outward:
                    // 0.9 times the unit direction horizontally and a fixed 0.4 upward.
                    Vec3 shove = pass.m_20182_().m_82546_(caster.m_20182_()).m_82541_();
                    pass.m_20334_(shove.f_82479_ * 0.9, 0.4, shove.f_82481_ * 0.9);
                    pass.f_19864_ = true;
                }
            }, step);
        }

        // Then the hurl: the catch flies on the caster's aim, crashing on landing.
        DelayedTaskScheduler.schedule(() -> {
            // The same guard applies here: if either entity is dead when the hurl is due, there is
            // no throw and no landing check is queued.
            if (!target.m_6084_() || !caster.m_6084_()) return;
            Vec3 aim = caster.m_20154_();
            float throwSpeed = params.getFloat("throwSpeed", 2.2F);
            // The launch velocity is the look direction times throwSpeed, with 0.3 added upward;
            // looking level at 2.2 gives 2.2 horizontal and 0.3 up.
            target.m_20334_(aim.f_82479_ * throwSpeed, aim.f_82480_ * throwSpeed + 0.3, aim.f_82481_ * throwSpeed);
            target.f_19864_ = true;
            SpellMakerUtil.playSoundId(level, target.m_20182_(),
                    "minecraft:entity.player.attack.knockback", 1.2F, 0.7F);
            // Detect the landing so the impact plays exactly once, at the mark.
            final boolean[] landed = {false};
            // This queues 37 checks at delays 3 through 39; the first few ticks after launch are
            // skipped, and a target still airborne after the last check takes no impact damage.
            for (int check = 3; check < 40; check++) {
                DelayedTaskScheduler.schedule(() -> {
                    // Once one check has fired, the shared flag stops every later check.
                    if (landed[0] || !target.m_6084_()) return;
                    // Either of the two flags counts as a landing, and the first check that sees
                    // one set deals the impact.
                    if (target.f_19862_ || target.m_20096_()) {
                        landed[0] = true;
                        BeamSpellKit.hit(level, caster, params, target,
                                params.getFloat("impactDamage", 10.0F), "irons_spellbooks:evocation");
                        SpellParticles.send(level, ParticleTypes.f_123813_,
                                target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
                        SpellMakerUtil.playSoundId(level, target.m_20182_(),
                                "minecraft:entity.generic.explode", 0.7F, 1.4F);
                    }
                }, check);
            }
        }, whirlTicks);
    }
}
