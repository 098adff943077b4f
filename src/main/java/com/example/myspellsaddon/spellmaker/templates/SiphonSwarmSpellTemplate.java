/*
 * Keeps a defensive swarm around the caster for durationTicks: each tick it moves a core prop
 * above the caster, draws orbiting motes and catches projectiles within radius, each adding one
 * charge up to maxCharge. The last tick, caster.m_6084_() turning false, or a fresh sneak press
 * after tick 6 ends it. Unless the caster check is false, burst then hits nearby enemies with
 * damage, radius and shove that grow with the stored charge. Every tick's task is scheduled up
 * front in cast; the one-element arrays charge, dead and prevCrouch are the state they share, and
 * once dead is set every later task returns at once.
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
import java.util.Random;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SiphonSwarmSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "siphon_swarm"; }
    @Override public TemplateCategory category() { return TemplateCategory.DEFENSE; }
    @Override public String displayName() { return "Siphon Swarm"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:echo_shard", "Swarm Core Visual"),
                ParamDef.particleParam("particle", "minecraft:soul_fire_flame", "Mote Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
                ParamDef.floatParam("radius", 3.2f, "Swarm Radius"),
                ParamDef.intParam("motes", 24, "Motes"),
                ParamDef.intParam("durationTicks", 200, "Duration (ticks)"),
                ParamDef.floatParam("burstDamage", 4f, "Burst Damage (base)"),
                ParamDef.floatParam("damagePerCharge", 1.5f, "Extra Damage per Swallowed Projectile"),
                ParamDef.floatParam("burstRadius", 6f, "Burst Radius"),
                ParamDef.intParam("maxCharge", 20, "Max Charge")));
        p.addAll(BeamSpellKit.beams("Lightning", "#7A5CFF", 4, 0.08f));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:soul_fire_flame"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Duration is floored at 20, radius at 1.2, motes clamped to 4..80, and maxCharge floored
        // at 1 so the mote count formula never divides by zero.
        int duration = Math.max(20, values.getInt("durationTicks", 200));
        double radius = Math.max(1.2f, values.getFloat("radius", 3.2f));
        int motes = Math.max(4, Math.min(80, values.getInt("motes", 24)));
        int maxCharge = Math.max(1, values.getInt("maxCharge", 20));
        ParticleOptions part = SpellFx.particle(values, "particle", "minecraft:soul_fire_flame",
                ParticleTypes.f_123745_);
        SpellVisualProp core = SpellVisualProp.spawn(level, caster.m_20182_(), values, "mainVisual",
                "minecraft:echo_shard", duration + 4);
        // One-element arrays let the scheduled lambdas, which can only capture effectively final
        // locals, still update this state.
        int[] charge = {0};
        boolean[] dead = {false};
        // Seeded with the crouch state at cast time, so a sneak already held when casting does not
        // count as a fresh press.
        boolean[] prevCrouch = {caster.m_6144_()};
        // A salt drawn once per cast; each tick reseeds a new Random with it, so every mote keeps
        // the same tilt, speed, radius and phase and only t moves it along its orbit.
        long salt = level.f_46441_.m_188505_();
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:block.sculk.spread", 1.2f, 0.8f); // winds up
        // Schedules duration + 1 tasks at delays 0 through duration; the last one always ends the
        // swarm.
        for (int tick = 0; tick <= duration; tick++) {
            final int t = tick;
            DelayedTaskScheduler.schedule(() -> {
                if (dead[0]) return;
                Vec3 center = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.55, 0);
                boolean crouching = caster.m_6144_();
                // The t > 6 grace keeps a crouch in the first few ticks from collapsing the swarm,
                // and requiring !prevCrouch means holding sneak does not trigger it again.
                if (!caster.m_6084_() || t == duration || (crouching && !prevCrouch[0] && t > 6)) {
                    dead[0] = true;
                    core.m_146870_();
                    // Burst is centred on this tick's center, so it follows where the caster is
                    // now, not where it was cast.
                    if (caster.m_6084_()) burst(level, caster, values, center, charge[0], part);
                    return; // a fresh sneak press collapses the swarm early
                }
                // prevCrouch is only updated on ticks that continue, after the press check has
                // used the old value.
                prevCrouch[0] = crouching;
                core.place(center.m_82520_(0, caster.m_20206_() * 0.6 + Math.sin(t * 0.15) * 0.1, 0), null);

                // swarm motes: half shown with no charge, all shown at full charge
                Random rng = new Random(salt);
                // Integer math: with 24 motes and maxCharge 20, charge 0 shows 12, charge 10 shows
                // 12 + 240 / 40 = 18, and charge 20 shows all 24.
                int drawn = Math.min(motes, motes / 2 + charge[0] * motes / (2 * maxCharge));
                for (int i = 0; i < drawn; i++) {
                    // a tilts each mote's orbit plane, and b is its angular speed of 0.08 to 0.18
                    // radians per tick.
                    double a = rng.nextDouble() * Math.PI, b = 0.08 + rng.nextDouble() * 0.1;
                    double rr = radius * (0.6 + 0.4 * rng.nextDouble());
                    double ang = t * b + rng.nextDouble() * Math.PI * 2;
                    // The vertical part is scaled by 0.6, which flattens the swarm into an
                    // ellipsoid.
                    double x = Math.cos(ang) * rr, y = Math.sin(ang) * rr * Math.sin(a) * 0.6;
                    double z = Math.sin(ang) * rr * Math.cos(a);
                    SpellParticles.send(level, part, center.f_82479_ + x, center.f_82480_ + y, center.f_82481_ + z, 1, 0, 0, 0, 0);
                }

                // incoming projectiles: draw the catch-beam, swallow, gain charge
                var searchBox = new net.minecraft.world.phys.AABB(center, center).m_82400_(radius + 1.0);
                for (Projectile pj : ShieldKit.incoming(level, caster, searchBox, pos -> pos.m_82554_(center) <= radius)) {
                    BeamSpellKit.draw(level, values, java.util.List.of(pj.m_20182_(), center), part);
                    ShieldKit.block(level, pj, part);
                    // Charge is capped at maxCharge, so later catches still get blocked and play a
                    // sound but add nothing.
                    charge[0] = Math.min(maxCharge, charge[0] + 1);
                    SpellMakerUtil.playSoundId(level, center, "minecraft:entity.warden.heartbeat",
                            0.7f, 1.4f + charge[0] * 0.03f);
                }
            }, t);
        }
    }

    private static void burst(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center,
                              int charge, ParticleOptions part) {
        // With the defaults and full charge of 20, damage is 4 + 20 * 1.5 = 34.
        float dmg = values.getFloat("burstDamage", 4f) + charge * values.getFloat("damagePerCharge", 1.5f);
        // The radius is floored at 1 and grows 3% per charge, so 6 at charge 20 becomes 6 * 1.6 =
        // 9.6.
        double radius = Math.max(1, values.getFloat("burstRadius", 6f)) * (1 + charge * 0.03);
        SpellMakerUtil.playSoundId(level, center, "minecraft:entity.warden.sonic_boom", 0.8f, 1.6f);
        // Three rings at one third, two thirds and the full radius are drawn at delays 0, 2 and 4
        // ticks; this is visual only, since the damage below lands at once.
        for (int s = 0; s < 3; s++) {
            final int stage = s;
            DelayedTaskScheduler.schedule(() -> {
                double r = radius * (stage + 1) / 3.0;
                for (int i = 0; i < 24; i++) {
                    double a = Math.PI * 2 * i / 24;
                    SpellParticles.send(level, part, center.f_82479_ + Math.cos(a) * r,
                            center.f_82480_, center.f_82481_ + Math.sin(a) * r, 1, 0, 0.1, 0, 0.02);
                }
            }, s * 2);
        }
        // Each enemy gets a beam drawn to its middle height, the damage hit, and a shove from the
        // center of strength 0.6 + 0.03 per charge.
        for (LivingEntity e : DrawnSpellUtil.enemiesNear(level, caster, center, radius)) {
            BeamSpellKit.draw(level, values, java.util.List.of(center, e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0)), part);
            BeamSpellKit.hit(level, caster, values, e, dmg, "irons_spellbooks:ender");
            ShieldKit.shove(e, center, 0.6 + charge * 0.03);
        }
    }
}
