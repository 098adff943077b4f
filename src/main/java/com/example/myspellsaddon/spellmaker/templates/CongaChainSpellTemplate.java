/*
 * Builds a chain of enemies from the aimed-at one, pulls them into a line, swings the lead through
 * about one full turn around the caster, then flings every link outward and damages it. cast picks
 * the lead, then adds the pool member nearest the current tail until the chain is full, and spawns
 * one visual prop per link. It schedules one task per tick that sets each link's motion, draws the
 * beam on even ticks and plays a sweep sound on some swing ticks. A final task at gatherTicks +
 * swingTicks removes the props and applies the crack. All tasks share chain, necks (indexed in
 * step with chain) and startAngle.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Conga Chain — rounds up a little line of enemies (each tied to a lead)
 * and swings the chain around the caster before cracking them outward.
 */
public class CongaChainSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "conga_chain"; }
    @Override public TemplateCategory category() { return TemplateCategory.CONTROL; }
    @Override public String displayName() { return "Conga Chain"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
            ParamDef.itemParam("mainVisual", "minecraft:lead", "Collar Visual"),
            ParamDef.particleParam("particle", "minecraft:enchanted_hit", "Chain Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
            ParamDef.floatParam("range", 20f, "Range"),
            ParamDef.floatParam("gatherRange", 8f, "Gathers Enemies Within"),
            ParamDef.intParam("maxLinks", 6, "Most Enemies in the Chain"),
            ParamDef.intParam("gatherTicks", 12, "Line-Up Time (ticks)"),
            ParamDef.intParam("swingTicks", 30, "Swing Time (ticks)"),
            ParamDef.floatParam("swingRadius", 4f, "Swing Radius"),
            ParamDef.floatParam("whip", 1.6f, "Whip Crack Strength"),
            ParamDef.floatParam("damage", 6f, "Crack Damage"),
            ParamDef.floatParam("tailBonus", 2f, "Extra Damage per Link Down the Chain")));
        // The beam params feed the later BeamSpellKit.draw and hit calls; this template supplies
        // "2" for beamStrands.
        p.addAll(BeamSpellKit.beams("Helix", "#FFD84D", 3, 0.05f, Map.of("beamStrands", "2")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:enchanted_hit"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues pv) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, pv)) return;
        // Range is floored at 2; with no aimed enemy, a small particle puff at the cast origin is
        // the only effect and nothing is scheduled.
        LivingEntity lead = DrawnSpellUtil.aimedEnemy(level, caster, Math.max(2f, pv.getFloat("range", 20f)));
        if (lead == null) {
            Vec3 o = SpellMakerUtil.castOrigin(caster);
            SpellParticles.send(level, ParticleTypes.f_123762_, o.f_82479_, o.f_82480_, o.f_82481_, 6, 0.1, 0.1, 0.1, 0.02);
            return;
        }
        List<LivingEntity> chain = new ArrayList<>(List.of(lead));
        // The gather search is centred on the lead, not the caster, with its radius floored at 1;
        // the lead is then removed from the pool so it cannot be added twice.
        List<LivingEntity> pool = new ArrayList<>(DrawnSpellUtil.enemiesNear(level, caster, lead.m_20182_(),
            Math.max(1f, pv.getFloat("gatherRange", 8f))));
        pool.remove(lead);
        // Clamped to 1..12, and the count includes the lead, so the default 6 adds at most 5
        // followers.
        int maxLinks = Math.max(1, Math.min(12, pv.getInt("maxLinks", 6)));
        // Each pass scans the whole remaining pool for the entity nearest the current tail by
        // m_20280_, so the chain follows a path from enemy to enemy. On a tie, the earlier pool
        // entry wins.
        while (chain.size() < maxLinks && !pool.isEmpty()) {
            LivingEntity tail = chain.get(chain.size() - 1);
            LivingEntity nearest = pool.get(0);
            for (LivingEntity e : pool) {
                if (e.m_20280_(tail) < nearest.m_20280_(tail)) nearest = e;
            }
            pool.remove(nearest);
            chain.add(nearest);
        }
        // Floors give at least one line-up tick and four swing ticks; swingTicks also divides
        // swingProgress, so it can never be zero.
        int gatherTicks = Math.max(1, pv.getInt("gatherTicks", 12));
        int swingTicks = Math.max(4, pv.getInt("swingTicks", 30));
        double radius = Math.max(1.5f, pv.getFloat("swingRadius", 4f));
        ParticleOptions beamParticle = SpellFx.particle(pv, "particle", "minecraft:enchanted_hit", ParticleTypes.f_123808_);
        List<SpellVisualProp> necks = new ArrayList<>();
        for (LivingEntity e : chain) {
            // Each prop lasts four ticks past the crack task, so it still exists when that task
            // removes it.
            necks.add(SpellVisualProp.spawn(level, e.m_20182_(), pv, "mainVisual",
                "minecraft:lead", gatherTicks + swingTicks + 4));
        }
        SpellMakerUtil.playSoundId(level, lead.m_20182_(), "minecraft:entity.leash_knot.place", 1.2f, 0.8f);
        // atan2 of the two horizontal coordinate differences between lead and caster, so the swing
        // starts from the lead's current bearing.
        double startAngle = Math.atan2(lead.m_20189_() - caster.m_20189_(), lead.m_20185_() - caster.m_20185_());
        // One task per tick in [0, gatherTicks + swingTicks); with defaults, ticks 0–11 are the
        // line-up and 12–41 the swing.
        for (int t = 0; t < gatherTicks + swingTicks; t++) {
            final int tick = t;
            DelayedTaskScheduler.schedule(() -> {
                // If the caster fails m_6084_, only this tick is skipped; later ticks and the
                // crack still run.
                if (!caster.m_6084_()) return;
                boolean swinging = tick >= gatherTicks;
                // Negative during the line-up, and (swingTicks-1)/swingTicks on the last tick,
                // e.g. 29/30 with defaults, so the lead stops just short of a full circle.
                double swingProgress = (double) (tick - gatherTicks) / swingTicks;
                for (int i = 0; i < chain.size(); i++) {
                    LivingEntity e = chain.get(i);
                    if (!e.m_6084_()) continue;
                    // Placed before the lead's line-up continue, so every live link's prop follows
                    // it on every tick.
                    necks.get(i).place(e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0), null);
                    Vec3 target;
                    if (i == 0) {
                        // The lead stays put during the line-up, then circles the caster.
                        if (!swinging) continue;
                        double angle = startAngle + 2 * Math.PI * swingProgress;
                        target = caster.m_20182_().m_82520_(Math.cos(angle) * radius, 0.3, Math.sin(angle) * radius);
                    } else {
                        // Each follower walks up close behind the one ahead of it.
                        LivingEntity ahead = chain.get(i - 1);
                        // Offset from the link ahead to this one; if the two overlap, a fixed
                        // direction is used so the normalisation never divides by zero.
                        Vec3 toAhead = e.m_20182_().m_82546_(ahead.m_20182_());
                        Vec3 dir = toAhead.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0)
                            : new Vec3(toAhead.f_82479_, 0, toAhead.f_82481_).m_82541_();
                        // Target is 1.6 blocks from the link ahead, on this follower's side and
                        // flattened to horizontal, so followers trail instead of piling up.
                        target = ahead.m_20182_().m_82549_(dir.m_82490_(1.6));
                    }
                    Vec3 drift = target.m_82546_(e.m_20182_());
                    double maxSpeed = swinging ? 0.9 : 0.5;
                    // The step is capped at 0.5 per tick in the line-up and 0.9 in the swing; e.g.
                    // a target 2 blocks away gives a 0.5 step during the line-up.
                    if (drift.m_82556_() > maxSpeed * maxSpeed) drift = drift.m_82541_().m_82490_(maxSpeed);
                    // Vertical motion is floored at 0.05, so links are never pushed down; the next
                    // two lines flag the change and reset f_19789_ every tick.
                    e.m_20334_(drift.f_82479_, Math.max(0.05, drift.f_82480_), drift.f_82481_);
                    e.f_19864_ = true;
                    e.f_19789_ = 0;
                }
                if (tick % 2 == 0) {
                    // Only links passing m_6084_ become beam stops, in chain order, so a fallen
                    // link is skipped and the beam joins its neighbours.
                    List<Vec3> stops = new ArrayList<>();
                    for (LivingEntity e : chain) {
                        if (e.m_6084_()) stops.add(e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0));
                    }
                    BeamSpellKit.draw(level, pv, stops, beamParticle);
                }
                if (swinging && tick % 6 == 0) {
                    // Pitch rises 0.01 per tick: 0.72 at tick 12 and 0.96 at tick 36 with
                    // defaults.
                    SpellMakerUtil.playSoundId(level, caster.m_20182_(),
                        "minecraft:entity.player.attack.sweep", 0.7f, 0.6f + tick * 0.01f);
                }
            }, t);
        }
        // Crack! Each link flung outward-and-up from the caster, harder the further through the chain.
        DelayedTaskScheduler.schedule(() -> {
            // Props go before the fling, including those of links that fail m_6084_ and are
            // skipped below.
            necks.forEach(Entity::m_146870_);
            SpellMakerUtil.playSoundId(level, caster.m_20182_(),
                "minecraft:entity.player.attack.knockback", 1.4f, 0.5f);
            for (int i = 0; i < chain.size(); i++) {
                LivingEntity e = chain.get(i);
                if (!e.m_6084_()) continue;
                Vec3 dir = e.m_20182_().m_82546_(caster.m_20182_());
                // If a link sits on the caster, SpellFx.flatForward(caster) supplies the direction
                // instead of a zero vector.
                Vec3 flat = dir.m_82556_() < 1.0E-4 ? SpellFx.flatForward(caster)
                    : new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82541_();
                // Speed grows 25% per link index: with whip 1.6, the lead gets 1.6, the third link
                // 2.4 and the sixth 3.6.
                double speed = pv.getFloat("whip", 1.6f) * (1.0 + 0.25 * i);
                e.m_20334_(flat.f_82479_ * speed, 0.5, flat.f_82481_ * speed);
                e.f_19864_ = true;
                // Damage also grows down the chain: with defaults, 6 for the lead, 8 for the
                // second link, 16 for the sixth.
                BeamSpellKit.hit(level, caster, pv, e,
                    pv.getFloat("damage", 6f) + i * pv.getFloat("tailBonus", 2f),
                    "irons_spellbooks:evocation");
                SpellParticles.send(level, beamParticle, e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(),
                    8, 0.3, 0.3, 0.3, 0.1);
            }
        }, gatherTicks + swingTicks);
    }
}
