/*
 * Orb Uppercut is a melee spell: it punches the nearest enemy in front of the caster, lifts it
 * into the air, and later slams it down for area damage. On cast, a fist prop rises through the
 * punch point and a sound plays, whether or not anything was hit. When there is a victim, damage
 * and the lift are applied at once. Delayed tasks then draw a tether beam while the victim hangs,
 * pull it back down at tick `hang`, and deal the slam damage at tick `hang + 4`. Each delayed task
 * captures `victim`, `groundAnchor` and `orb`, and checks `m_6084_()` itself before it acts.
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

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class OrbUppercutSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "orb_uppercut"; }
    @Override public TemplateCategory category() { return TemplateCategory.MELEE; }
    @Override public String displayName() { return "Orb Uppercut"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>();
        p.add(ParamDef.itemParam("mainVisual", "minecraft:iron_block", "Fist Visual"));
        p.add(ParamDef.particleParam("particle", "minecraft:flame", "Impact Particle"));
        p.add(ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"));
        p.add(ParamDef.floatParam("reach", 3.5f, "Reach"));
        p.add(ParamDef.floatParam("damage", 7f, "Uppercut Damage"));
        p.add(ParamDef.floatParam("launch", 1.1f, "Launch Power"));
        p.add(ParamDef.intParam("hangTicks", 14, "Ticks Before the Slam"));
        p.add(ParamDef.floatParam("slamDamage", 9f, "Slam Damage"));
        p.add(ParamDef.floatParam("slamRadius", 2.5f, "Slam Radius"));
        p.addAll(BeamSpellKit.beams("Orbs", "#FF8A1E", 4, 0.2f));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:flame"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        // When `tryBoundSpellOverride` returns true, the rest of this template is skipped
        // entirely, including the visuals.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;

        Vec3 forward = SpellFx.flatForward(caster);
        Vec3 eye = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.5, 0);
        // Reach is floored at 1, so a configured 0 or a negative value still searches a 1-block
        // cone.
        double reach = Math.max(1, params.getFloat("reach", 3.5f));
        LivingEntity target = null;
        // Keeps the cone result with the smallest `m_20280_` to the caster. On a tie the earlier
        // entry wins, because the comparison is strict.
        for (LivingEntity e : SpellFx.cone(level, caster, eye, forward, reach, 50)) {
            if (target == null || e.m_20280_(caster) < target.m_20280_(caster)) target = e;
        }
        // With no target, the punch lands 70% of the reach ahead of the eye point: the default
        // reach 3.5 puts it 2.45 blocks out.
        Vec3 punchPoint = target != null
                ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                : eye.m_82549_(forward.m_82490_(reach * 0.7));
        // The fist starts 0.8 below the punch point and travels to 0.8 above it over 3 ticks,
        // which gives the 1.6-block upward swing.
        SpellVisualProp fist = SpellVisualProp.spawn(level, punchPoint.m_82492_(0, 0.8, 0),
                params, "mainVisual", "minecraft:iron_block", 6);
        SpellFx.travel(level, fist, punchPoint.m_82492_(0, 0.8, 0), punchPoint.m_82520_(0, 0.8, 0),
                3, null, null);
        SpellMakerUtil.playSoundId(level, punchPoint,
                "minecraft:entity.iron_golem.attack", 1f, 1.2f);

        ParticleOptions orb = SpellFx.particle(params, "particle", "minecraft:flame",
                ParticleTypes.f_123744_);
        // A whiff stops here, after the fist and sound, and deals no damage.
        if (target == null) return;
        // The final copy exists because `target` is reassigned in the loop above, so the lambdas
        // below cannot capture it directly.
        final LivingEntity victim = target;
        BeamSpellKit.hit(level, caster, params, victim, params.getFloat("damage", 7f),
                "irons_spellbooks:fire");
        victim.m_20334_(0, params.getFloat("launch", 1.1f), 0);
        victim.f_19864_ = true;
        // The anchor is taken before any scheduled tick runs, so it marks where the victim stood
        // when punched. It also serves as the slam point if the victim is gone.
        final Vec3 groundAnchor = SpellMakerUtil.groundSnap(level, caster, victim.m_20182_());
        // `hang` is at least 2. For the default 14, tethers draw at ticks 0, 2, …, 12 (seven
        // draws), the pull-down happens at 14 and the slam at 18.
        int hang = Math.max(2, params.getInt("hangTicks", 14));
        // Tether beam from the ground to the airborne target while it hangs
        for (int t = 0; t < hang; t += 2) {
            DelayedTaskScheduler.schedule(() -> {
                // Every delayed step re-checks `m_6084_()`, because the victim can die or be
                // removed during the wait.
                if (!victim.m_6084_()) return;
                BeamSpellKit.draw(level, params, List.of(groundAnchor,
                        victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0)), orb);
            }, t);
        }
        DelayedTaskScheduler.schedule(() -> {
            if (!victim.m_6084_()) return;
            victim.m_20334_(0, -2.2, 0);
            victim.f_19864_ = true;
            SpellMakerUtil.playSoundId(level, victim.m_20182_(),
                    "minecraft:entity.player.attack.knockback", 1f, 0.6f);
        }, hang);
        DelayedTaskScheduler.schedule(() -> {
            // When the victim fails `m_6084_()`, the slam still goes off, at the ground anchor.
            Vec3 impact = victim.m_6084_() ? victim.m_20182_() : groundAnchor;
            SpellParticles.send(level, orb, impact.f_82479_, impact.f_82480_ + 0.2, impact.f_82481_, 30, 1.0, 0.2, 1.0, 0.08);
            SpellParticles.send(level, ParticleTypes.f_123813_, impact.f_82479_, impact.f_82480_ + 0.3, impact.f_82481_, 1, 0, 0, 0, 0);
            SpellMakerUtil.playSoundId(level, impact, "minecraft:entity.generic.explode", 0.9f, 1.3f);
            float slamDamage = params.getFloat("slamDamage", 9f);
            // The slam radius is floored at 0.5. The uppercut victim can be hit a second time if
            // it lies inside that radius.
            for (LivingEntity hit : DrawnSpellUtil.enemiesNear(level, caster, impact,
                    Math.max(0.5f, params.getFloat("slamRadius", 2.5f)))) {
                BeamSpellKit.hit(level, caster, params, hit, slamDamage, "irons_spellbooks:fire");
            }
        }, hang + 4);
    }
}
