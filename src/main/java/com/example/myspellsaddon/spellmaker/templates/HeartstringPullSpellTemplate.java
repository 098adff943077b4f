/*
 * Casts a tether from the aimed enemy to the closest other enemy found near it, then pulls the two
 * together and damages both when they meet. Each of tighten+30 per-tick tasks redraws the beam and
 * moves a knot prop to the beam's midpoint, and the task at step `tighten` calls yank(). With a
 * live partner, yank() schedules 25 per-tick pulls that share a one-element flag, so the first
 * pull that finds the pair within 1.5 blocks deals the crash and all later pulls do nothing.
 * Without a partner, the target is launched upward, driven down at delay 12 and damaged at delay
 * 16.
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
 * Heartstring Pull — ties the aimed enemy to the nearest other enemy with a
 * pulsing beam, then yanks them together. At collision the pair share crash
 * damage scaled to their relative speed; with no partner in range the target
 * is hauled up and slammed down.
 */
public class HeartstringPullSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "heartstring_pull";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.ATTACK;
    }

    @Override
    public String displayName() {
        return "Heartstring Pull";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:red_dye", "Knot Visual"),
                ParamDef.particleParam("particle", "minecraft:heart", "Collision Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:blood", "School"),
                ParamDef.floatParam("range", 22F, "Range"),
                ParamDef.floatParam("partnerRange", 12F, "Partner Search Range"),
                ParamDef.intParam("tightenTicks", 12, "Tighten Time (ticks)"),
                ParamDef.floatParam("yank", 1.4F, "Yank Strength"),
                ParamDef.floatParam("damage", 6F, "Collision Damage (base)"),
                ParamDef.floatParam("speedBonus", 4F, "Extra Damage per Block/Tick of Speed"),
                ParamDef.floatParam("slamHeight", 6F, "Haul Height (no partner)"),
                ParamDef.floatParam("slamDamage", 10F, "Slam Damage (no partner)")));
        params.addAll(BeamSpellKit.beams("Smooth Beam", "#FF4F7A", 3, 0.07F,
                Map.of("beamPulse", "1", "beamCoreColor", "#FFD6E0")));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:heart"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues p) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, p)) {
            return;
        }
        // The search range is held to at least 2.
        LivingEntity target = DrawnSpellUtil.aimedEnemy(level, caster,
                Math.max(2F, p.getFloat("range", 22F)));
        // With no aimed enemy, the cast only emits particles at the cast origin and ends; no knot
        // is spawned.
        if (target == null) {
            Vec3 eye = SpellMakerUtil.castOrigin(caster);
            SpellParticles.send(level, ParticleTypes.f_123762_, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                    6, 0.1, 0.1, 0.1, 0.02);
            return;
        }
        LivingEntity partner = null;
        // This keeps the candidate with the smallest squared distance to the target and skips the
        // target itself; partner stays null if no other enemy is returned.
        for (LivingEntity near : DrawnSpellUtil.enemiesNear(level, caster, target.m_20182_(),
                Math.max(1F, p.getFloat("partnerRange", 12F)))) {
            if (near != target && (partner == null
                    || near.m_20280_(target) < partner.m_20280_(target))) {
                partner = near;
            }
        }
        ParticleOptions particle = SpellFx.particle(p, "particle", "minecraft:heart", ParticleTypes.f_123750_);
        int tighten = Math.max(1, p.getInt("tightenTicks", 12));
        // The knot's lifetime of tighten+40 outlasts the last beam task, which runs at delay
        // tighten+29.
        SpellVisualProp knot = SpellVisualProp.spawn(level, target.m_20182_(), p, "mainVisual",
                "minecraft:red_dye", tighten + 40);
        SpellMakerUtil.playSoundId(level, target.m_20182_(),
                "minecraft:block.note_block.harp", 1F, 0.5F);
        final LivingEntity partnerFinal = partner;
        for (int t = 0; t < tighten + 30; t++) {
            final int step = t;
            DelayedTaskScheduler.schedule(() -> {
                // Each task checks the target first; once the target is dead, the knot is
                // discarded and nothing else is drawn.
                if (!target.m_6084_()) {
                    knot.m_146870_();
                    return;
                }
                Vec3 from = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
                // If the partner is missing or dead, the beam points straight up by the haul
                // height plus 4; the default height of 6 gives a point 10 blocks above the
                // target's middle.
                Vec3 to = partnerFinal != null && partnerFinal.m_6084_()
                        ? partnerFinal.m_20182_().m_82520_(0, partnerFinal.m_20206_() * 0.5, 0)
                        : from.m_82520_(0, Math.max(2F, p.getFloat("slamHeight", 6F)) + 4, 0);
                // After the yank step, the beam stops being drawn once the pair are within 1.5
                // blocks (a squared distance of 2.25).
                if (step > tighten && partnerFinal != null && target.m_20280_(partnerFinal) < 2.25) {
                    return;
                }
                BeamSpellKit.draw(level, p, List.of(from, to), particle);
                // The knot sits at the midpoint of the beam, facing along it from the target
                // toward its end point.
                knot.place(from.m_82549_(to).m_82490_(0.5), to.m_82546_(from));
                // Once fully tightened, fire the yank.
                if (step == tighten) {
                    yank(level, caster, p, particle, target, partnerFinal);
                }
            }, t);
        }
    }

    private void yank(ServerLevel level, LivingEntity caster, ParamValues p, ParticleOptions particle,
                      LivingEntity target, LivingEntity partner) {
        // This is used as the per-tick speed along the unit direction between the pair.
        float yank = p.getFloat("yank", 1.4F);
        SpellMakerUtil.playSoundId(level, target.m_20182_(),
                "minecraft:block.note_block.harp", 1.4F, 1.6F);
        if (partner == null || !partner.m_6084_()) {
            // No partner: haul the target up, then slam it down.
            target.m_20334_(0, Math.sqrt(Math.max(2F, p.getFloat("slamHeight", 6F))) * 0.55, 0);
            target.f_19864_ = true;
            DelayedTaskScheduler.schedule(() -> {
                if (!target.m_6084_()) {
                    return;
                }
                // The downward speed is applied 12 ticks after the launch.
                target.m_20334_(0, -2.5, 0);
                target.f_19864_ = true;
            }, 12);
            DelayedTaskScheduler.schedule(() -> {
                if (!target.m_6084_()) {
                    return;
                }
                // The slam damage lands 4 ticks after the downward push; the target must still be
                // alive at both delays.
                BeamSpellKit.hit(level, caster, p, target, p.getFloat("slamDamage", 10F),
                        "irons_spellbooks:blood");
                SpellParticles.send(level, ParticleTypes.f_123813_,
                        target.m_20185_(), target.m_20186_() + 0.3, target.m_20189_(), 1, 0, 0, 0, 0);
                SpellMakerUtil.playSoundId(level, target.m_20182_(),
                        "minecraft:entity.generic.explode", 0.8F, 1.2F);
            }, 16);
            return;
        }
        // A one-element array lets every scheduled lambda read and set the same collision flag.
        final boolean[] collided = {false};
        // If the pair never come within 1.5 blocks during these 25 ticks, no crash damage is
        // dealt.
        for (int t = 0; t < 25; t++) {
            DelayedTaskScheduler.schedule(() -> {
                if (collided[0] || !target.m_6084_() || !partner.m_6084_()) {
                    return;
                }
                Vec3 diff = partner.m_20182_().m_82546_(target.m_20182_());
                if (diff.m_82556_() < 2.25) {
                    collided[0] = true;
                    // The relative speed is the length of the difference between the two
                    // velocities. A relative speed of 2 with the defaults gives a crash of 6 + 2×4
                    // = 14, and each entity takes the full amount.
                    double speed = target.m_20184_()
                            .m_82546_(partner.m_20184_()).m_82553_();
                    float crash = p.getFloat("damage", 6F) + (float) speed * p.getFloat("speedBonus", 4F);
                    BeamSpellKit.hit(level, caster, p, target, crash, "irons_spellbooks:blood");
                    BeamSpellKit.hit(level, caster, p, partner, crash, "irons_spellbooks:blood");
                    // The particles and sound are centred between the two entities and raised 1
                    // block.
                    Vec3 mid = target.m_20182_().m_82549_(partner.m_20182_()).m_82490_(0.5).m_82520_(0, 1, 0);
                    SpellParticles.send(level, particle, mid.f_82479_, mid.f_82480_, mid.f_82481_, 12, 0.4, 0.4, 0.4, 0.1);
                    SpellParticles.send(level, ParticleTypes.f_123813_, mid.f_82479_, mid.f_82480_, mid.f_82481_, 1, 0, 0, 0, 0);
                    SpellMakerUtil.playSoundId(level, mid, "minecraft:entity.player.attack.knockback", 1.4F, 0.6F);
                    // Knock them apart.
                    Vec3 push = diff.m_82541_().m_82490_(0.6);
                    target.m_20334_(-push.f_82479_, 0.4, -push.f_82481_);
                    partner.m_20334_(push.f_82479_, 0.4, push.f_82481_);
                    target.f_19864_ = true;
                    partner.f_19864_ = true;
                    return;
                }
                // Each tick the velocities are reset toward each other rather than added to. The
                // vertical parts are floored at 0.1, so both entities always get some lift while
                // being pulled.
                Vec3 pull = diff.m_82541_().m_82490_(yank);
                target.m_20334_(pull.f_82479_, Math.max(0.1, pull.f_82480_), pull.f_82481_);
                partner.m_20334_(-pull.f_82479_, Math.max(0.1, -pull.f_82480_), -pull.f_82481_);
                target.f_19864_ = true;
                partner.f_19864_ = true;
            }, t);
        }
    }
}
