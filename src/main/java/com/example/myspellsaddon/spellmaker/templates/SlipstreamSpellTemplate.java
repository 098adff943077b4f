/*
 * Runs a timed wind lane that starts just above the caster's feet and extends forward along the
 * caster's flat facing. cast plays a sound and starts tick at step 0, and each tick reschedules
 * itself one tick later until total steps have run. Each step scans a box around the lane, keeps
 * only entities inside the lane rectangle, and acts on them. Projectiles owned by the caster or an
 * ally that are moving with the wind speed up, while other projectiles moving against it are
 * reversed and given to the caster. Non-allied living entities are pushed along the lane. origin,
 * look and params are fixed at cast and reused by every step.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SlipstreamSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "slipstream"; }

    @Override public TemplateCategory category() { return TemplateCategory.CONTROL; }

    @Override public String displayName() { return "Slipstream"; }

    private static final String DEFAULT_WIND_PARTICLE = "minecraft:cloud";

    @Override public List<ParamDef> params() {
        // A mutable copy is needed because List.of is immutable and the shared slot and spell
        // params are appended below.
        List<ParamDef> p = new ArrayList<>(List.of(
            ParamDef.particleParam("particle", DEFAULT_WIND_PARTICLE, "Wind Particle"),
            ParamDef.floatParam("length", 24f, "Tunnel Length"),
            ParamDef.floatParam("width", 3f, "Tunnel Half-Width"),
            ParamDef.intParam("durationTicks", 200, "Duration (ticks)"),
            ParamDef.floatParam("push", 0.18f, "Push on Enemies (per tick)"),
            ParamDef.floatParam("boost", 1.06f, "Tailwind Projectile Speed-Up (per tick)"),
            ParamDef.floatParam("maxProjectileSpeed", 4f, "Max Boosted Projectile Speed")
        ));
        p.addAll(SpellMakerUtil.particleSlotParams(1, DEFAULT_WIND_PARTICLE));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        // When a bound spell override handles the cast, this template does nothing.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        Vec3 look = SpellFx.flatForward(caster);
        // The lane is anchored here once, so it stays in place even if the caster moves during the
        // duration.
        Vec3 origin = caster.m_20182_().m_82520_(0, 0.2, 0);
        SpellMakerUtil.playSoundId(level, origin, "minecraft:item.elytra.flying", 1f, 1.4f);
        // Clamping to at least 1 means a zero or negative durationTicks still runs one step.
        tick(level, caster, params, origin, look, 0, Math.max(1, params.getInt("durationTicks", 200)));
    }

    private void tick(ServerLevel level, LivingEntity caster, ParamValues params,
                      Vec3 origin, Vec3 look, int i, int total) {
        if (i >= total) return;
        // Length and width are re-read from params on every step, not cached at cast.
        double length = params.getFloat("length", 24f);
        double width = params.getFloat("width", 3f);
        Vec3 center = origin.m_82549_(look.m_82490_(length / 2.0));
        ParticleOptions wind = SpellFx.particle(params, "particle", DEFAULT_WIND_PARTICLE,
                ParticleTypes.f_123796_);
        // Particles are drawn on even steps only, six per burst, at random spots inside the lane.
        if (i % 2 == 0) {
            for (int n = 0; n < 6; n++) {
                double along = level.f_46441_.m_188500_() * length;
                double across = (level.f_46441_.m_188500_() - 0.5) * 2.0 * width;
                // The sideways offset uses (-look.z, look.x), which is perpendicular to look. For
                // example, look (1,0,0) puts across on the Z axis. The height is 0.3 to 2.8 above
                // origin.
                Vec3 pt = origin.m_82549_(look.m_82490_(along)).m_82520_(-look.f_82481_ * across,
                        0.3 + level.f_46441_.m_188500_() * 2.5, look.f_82479_ * across);
                SpellParticles.send(level, wind, pt.f_82479_,pt.f_82480_,pt.f_82481_, 0, look.f_82479_,0,look.f_82481_, 0.6);
            }
        }
        // This is a coarse box around the lane midpoint, grown by length/2+1 horizontally and 4
        // vertically, and the exact lane test follows. The search excludes the caster.
        for (Entity e : level.m_45933_(caster, new AABB(center, center)
                .m_82377_(length / 2.0 + 1, 4, length / 2.0 + 1))) {
            Vec3 rel = e.m_20182_().m_82546_(origin);
            double ahead = rel.f_82479_ * look.f_82479_ + rel.f_82481_ * look.f_82481_; // distance along the lane
            // This is the perpendicular distance from the lane's centre line. For example, look
            // (1,0,0) and rel (5,0,-2) give ahead 5 and side 2, which is inside the default width
            // of 3.
            double side = Math.abs(rel.f_82479_ * -look.f_82481_ + rel.f_82481_ * look.f_82479_);
            // Entities behind the origin, past the end, or wider than the half-width are skipped.
            // Height is limited only by the box.
            if (ahead < 0 || ahead > length || side > width) continue;
            if (e instanceof SpellVisualProp) continue;
            if (e instanceof Projectile proj) {
                Vec3 v = proj.m_20184_();
                // A positive value means the projectile's horizontal motion runs with the wind.
                double facing = v.f_82479_ * look.f_82479_ + v.f_82481_ * look.f_82481_;
                boolean ours = proj.m_19749_() == caster
                        || (proj.m_19749_() instanceof LivingEntity o && DrawnSpellUtil.isAlly(caster, o));
                if (facing > 0 && ours) {
                    Vec3 boosted = v.m_82490_(params.getFloat("boost", 1.06f));
                    // The boost applies only if the result stays under the cap. With the defaults,
                    // a speed of 3.8 becomes 4.03, which is over the cap, so the projectile keeps
                    // 3.8 rather than being clamped.
                    if (boosted.m_82553_() <= params.getFloat("maxProjectileSpeed", 4f)) {
                        proj.m_20256_(boosted);
                        // Marking the entity is needed so the changed velocity reaches clients.
                        proj.f_19864_ = true;
                    }
                } else if (facing < 0 && !ours) {
                    proj.m_20256_(new Vec3(-v.f_82479_, v.f_82480_, -v.f_82481_));
                    // The caster becomes the owner and the projectile now moves with the wind, so
                    // on the next step it counts as ours and gets boosted.
                    proj.m_5602_(caster);
                    proj.f_19864_ = true;
                }
            } else if (e instanceof LivingEntity le && !DrawnSpellUtil.isAlly(caster, le)) {
                float push = params.getFloat("push", 0.18f);
                // The push is added to the existing velocity on every step, so it builds up while
                // the entity stays in the lane.
                le.m_20256_(le.m_20184_().m_82520_(look.f_82479_ * push, 0, look.f_82481_ * push));
                le.f_19864_ = true;
            }
        }
        // Each step schedules the next one, and the i >= total check is the only thing that ends
        // the chain.
        DelayedTaskScheduler.schedule(() -> tick(level, caster, params, origin, look, i + 1, total), 1);
    }
}
