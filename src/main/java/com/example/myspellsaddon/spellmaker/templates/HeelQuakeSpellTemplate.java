/*
 * A melee spell that hops the caster forward, slams them down halfway through the air time, and
 * resolves the landing once the air time ends. On landing it drops a boot prop onto a
 * ground-snapped impact point and hits enemies within impactRadius. It then schedules one particle
 * ring per block of waveRange, and only the last ring deals cone damage. The landing task and the
 * ring tasks share one set of hit UUIDs, so anyone struck by the burst is skipped by the cone.
 * Ring delays are counted from when the landing task runs, not from the cast.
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
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Heel Quake — hop forward, slam down, then hit enemies around the landing
 * spot and send an expanding cone-shaped shockwave ahead of the caster.
 */
public class HeelQuakeSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "heel_quake"; }
    @Override public TemplateCategory category() { return TemplateCategory.MELEE; }
    @Override public String displayName() { return "Heel Quake"; }

    @Override
    public List<ParamDef> params() {
        // The base list is copied into an ArrayList because List.of is immutable and the addAll
        // calls below would otherwise throw.
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:iron_boots", "Boot Visual"),
                ParamDef.particleParam("particle", "minecraft:cloud", "Shockwave Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("hop", 0.70f, "Hop Height"),
                ParamDef.floatParam("forward", 2.5f, "Landing Distance Ahead"),
                ParamDef.intParam("airTicks", 8, "Time in the Air (ticks)"),
                ParamDef.floatParam("impactRadius", 2.5f, "Impact Radius"),
                ParamDef.floatParam("impactDamage", 9.0f, "Impact Damage"),
                ParamDef.floatParam("waveRange", 8.0f, "Shockwave Range"),
                ParamDef.floatParam("waveAngle", 35.0f, "Shockwave Cone Half-Angle"),
                ParamDef.floatParam("waveDamage", 6.0f, "Shockwave Damage"),
                ParamDef.floatParam("knockUp", 0.6f, "Knock-Up")));
        out.addAll(SpellMakerUtil.dotParams(false));
        out.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:cloud"));
        out.addAll(SpellMakerUtil.spellOnlyParams());
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // When tryBoundSpellOverride returns true, none of the hop, slam or landing logic runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        Vec3 groundDir = SpellFx.flatForward(caster);
        // A floor of 2 keeps air/2 at least 1 and stops the division below from ever being by
        // zero; airTicks 0 becomes 2, so the slam runs after 1 tick and the landing after 2.
        int air = Math.max(2, v.getInt("airTicks", 8));
        // With the defaults 2.5 and 8, each horizontal component of the hop is groundDir times 2.5
        // / 8 * 1.6 = 0.5.
        double fwd = Math.max(0, v.getFloat("forward", 2.5f));
        // Hop up with a forward push scaled by the `forward` param over the air time.
        caster.m_20334_(groundDir.f_82479_ * fwd / air * 1.6, v.getFloat("hop", 0.7f),
                groundDir.f_82481_ * fwd / air * 1.6);
        caster.f_19864_ = true;
        SpellMakerUtil.playSoundId(level, caster.m_20182_(),
                "minecraft:entity.player.attack.sweep", 0.8f, 0.6f);

        ParticleOptions wavePart = SpellFx.particle(v, "particle",
                "minecraft:cloud", ParticleTypes.f_123796_);

        // Halfway through the air time, slam down.
        DelayedTaskScheduler.schedule(() -> {
            // The slam is skipped if m_6084_ is false for the caster when the task fires.
            if (!caster.m_6084_()) return;
            // This keeps 30% of the current horizontal motion and forces a vertical value of -1.2;
            // integer division puts it at tick 4 for both 8 and 9 air ticks.
            caster.m_20334_(caster.m_20184_().f_82479_ * 0.3, -1.2,
                    caster.m_20184_().f_82481_ * 0.3);
            caster.f_19864_ = true;
        }, air / 2);

        // Everything from here to the end runs in a single task, air ticks after the cast.
        DelayedTaskScheduler.schedule(() -> {
            if (!caster.m_6084_()) return;
            caster.f_19789_ = 0f;
            // The impact point is 0.8 blocks ahead of where the caster is at landing time, along
            // the cast-time flat direction, passed through groundSnap.
            Vec3 impact = SpellMakerUtil.groundSnap(level, caster,
                    caster.m_20182_().m_82549_(groundDir.m_82490_(0.8)));
            // The boot prop starts 1.5 blocks above the impact point and is sent by SpellFx.travel
            // to a point 0.1 above it, a drop of 1.4 blocks.
            Vec3 boot = impact.m_82520_(0, 1.5, 0);
            SpellFx.travel(level, SpellVisualProp.spawn(level, boot, v, "mainVisual",
                    "minecraft:iron_boots", 8), boot, impact.m_82520_(0, 0.1, 0), 2, null, null);
            SpellParticles.send(level, ParticleTypes.f_123813_,
                    impact.f_82479_, impact.f_82480_ + 0.2, impact.f_82481_, 1, 0, 0, 0, 0);
            SpellMakerUtil.playSoundId(level, impact, "minecraft:entity.generic.explode",
                    0.8f, 0.7f);
            SpellMakerUtil.playSoundId(level, impact, "minecraft:block.anvil.land",
                    0.5f, 0.5f);

            float knockUp = v.getFloat("knockUp", 0.6f);
            // The ring tasks scheduled below capture this set, so it outlives this task and
            // carries burst hits into the final cone check.
            Set<java.util.UUID> hit = new HashSet<>();

            // Burst at the landing spot.
            for (LivingEntity t : DrawnSpellUtil.enemiesNear(level, caster, impact,
                    Math.max(0.5f, v.getFloat("impactRadius", 2.5f)))) {
                // Recording the UUID here is what lets the later cone pass skip this target.
                hit.add(t.m_20148_());
                BeamSpellKit.hit(level, caster, v, t,
                        v.getFloat("impactDamage", 9.0f), "irons_spellbooks:evocation");
                // The burst keeps the target's horizontal motion and only replaces the vertical
                // component with knockUp.
                t.m_20334_(t.m_20184_().f_82479_, knockUp, t.m_20184_().f_82481_);
                t.f_19864_ = true;
            }

            // Shockwave: expanding cone-rings over the travel time.
            double waveRange = Math.max(1, v.getFloat("waveRange", 8.0f));
            // The angle is a half-angle with a floor of 5 degrees, and the range has a floor of 1.
            double waveAngle = Math.max(5, v.getFloat("waveAngle", 35.0f));
            // Ceil means a fractional range still gets a last ring: 8.0 gives rings 1 to 8, and
            // 7.3 also gives 8 rings, at delays 1 to 8.
            for (int r = 1; r <= (int) Math.ceil(waveRange); r++) {
                // This is an effectively final copy of the loop counter for the lambda.
                final int cur = r;
                DelayedTaskScheduler.schedule(() -> {
                    // The arc spans twice the half-angle at radius cur, with max(3, cur*2) points,
                    // so ring 1 has 3 points and ring 8 has 16.
                    for (Vec3 p : BeamSpellKit.arc(impact, groundDir, cur,
                            waveAngle * 2, Math.max(3, cur * 2))) {
                        SpellParticles.send(level, wavePart, p.f_82479_, p.f_82480_ + 0.2, p.f_82481_,
                                2, 0.15, 0.05, 0.15, 0.02);
                    }
                    // Only the outermost ring's task deals damage, and it covers the whole cone
                    // out to the unrounded waveRange in one pass.
                    if (cur == (int) Math.ceil(waveRange)) {
                        for (LivingEntity t : SpellFx.cone(level, caster, impact,
                                groundDir, waveRange, waveAngle)) {
                            // add returns false for a UUID already in the set, so burst victims
                            // and repeat results take no wave damage.
                            if (hit.add(t.m_20148_())) {
                                BeamSpellKit.hit(level, caster, v, t,
                                        v.getFloat("waveDamage", 6.0f),
                                        "irons_spellbooks:evocation");
                                // Unlike the burst, this replaces the target's horizontal motion
                                // with a 0.6 push along groundDir.
                                t.m_20334_(groundDir.f_82479_ * 0.6, knockUp,
                                        groundDir.f_82481_ * 0.6);
                                t.f_19864_ = true;
                            }
                        }
                    }
                }, r);
            }
        }, air);
    }
}
