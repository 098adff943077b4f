/*
 * Turns the caster into a stationary gunner: it seats them on an emplacement prop, spawns a gun
 * prop at the barrel position, and then runs a loop of gunTick calls once per tick. The loop's
 * state (tick, cooldown, heat, overheatLeft) is passed as arguments to the next scheduled call,
 * not kept in fields. Each call re-anchors the seat and gun, decides whether to fire and how heat
 * changes, and schedules the next call. The loop ends when the caster is no longer seated or the
 * duration runs out, and then releases the seat and discards the gun. fire() clips the shot
 * against blocks first, then damages only the closest entity before that point.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.SpellSeats;
import com.example.myspellsaddon.entity.SpellVisualProp;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.SpellParticles;
import com.example.myspellsaddon.spellmaker.TemplateCategory;
import com.example.myspellsaddon.spellmaker.VisualTransform;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Gunner's Seat — sit a stationary turret and fire a hitscan shot in the
 * look direction. Moving forward fires twice as fast and builds heat, while
 * standing fire cools the gun; too much heat overheats it until it cools.
 */
public class GunnersSeatSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "gunners_seat";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.RIDES;
    }

    @Override
    public String displayName() {
        return "Gunner's Seat";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>();
        // Reuse the shared seat params with a dispenser emplacement visual,
        // shown by default here.
        for (ParamDef def : SpellSeats.seatParams("minecraft:dispenser", "Emplacement Visual")) {
            // Every shared seat param is kept as is except showSeat, which is rebuilt with a true
            // default and its original label.
            params.add(def.key().equals("showSeat")
                    ? ParamDef.boolParam("showSeat", true, def.label()) : def);
        }
        params.addAll(List.of(
                ParamDef.itemParam("gunVisual", "minecraft:dispenser", "Gun Barrel Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Tracer Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("durationTicks", 200, "Max Time Seated (ticks)"),
                ParamDef.intParam("fireIntervalTicks", 6, "Ticks Between Shots"),
                ParamDef.floatParam("range", 40F, "Shot Range"),
                ParamDef.floatParam("damage", 4F, "Shot Damage"),
                ParamDef.floatParam("shotWidth", 0.4F, "Shot Width"),
                ParamDef.intParam("overheatShots", 20, "Rapid Shots Before Overheating"),
                ParamDef.intParam("overheatTicks", 40, "Overheat Cooldown (ticks)")));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues p) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, p)) {
            return;
        }
        int duration = Math.max(1, p.getInt("durationTicks", 200));
        // A null seat aborts the cast before any gun prop is spawned or the loop starts.
        SpellVisualProp seat = SpellSeats.seat(level, caster, p, "minecraft:dispenser", duration + 10);
        if (seat == null) {
            return;
        }
        // The seat visual is applied at 2.4 times its configured scale.
        SpellMakerUtil.applyVisual(seat, SpellMakerUtil.resolveItem(
                p.getResourceLocation("seatVisual", "minecraft:dispenser")),
                p.getFloat("seatVisualScale", 1F) * 2.4F, VisualTransform.read(p, "seatVisual"));
        SpellVisualProp gun = SpellVisualProp.spawn(level, barrelPos(caster), p, "gunVisual",
                "minecraft:dispenser", duration + 10);
        // The gun visual is applied at 1.6 times its configured scale.
        SpellMakerUtil.applyVisual(gun, SpellMakerUtil.resolveItem(
                p.getResourceLocation("gunVisual", "minecraft:dispenser")), p.getFloat("gunVisualScale", 1F) * 1.6F,
                VisualTransform.read(p, "gunVisual"));
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:block.piston.extend", 1F, 0.6F);
        // The loop starts with all counters at zero, and the caster's current position becomes the
        // fixed platform the seat is pinned to.
        gunTick(level, caster, p, seat, gun, caster.m_20182_(), 0, 0, 0, 0, duration);
    }

    /**
     * The barrel sits at 55% of the caster's height and 0.9 block along their look vector, so it
     * follows both pitch and yaw.
     */
    private static Vec3 barrelPos(LivingEntity caster) {
        Vec3 look = caster.m_20154_();
        return caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.55, 0)
                .m_82520_(look.f_82479_ * 0.9, look.f_82480_ * 0.9, look.f_82481_ * 0.9);
    }

    private void gunTick(ServerLevel level, LivingEntity caster, ParamValues p, SpellVisualProp seat,
                         SpellVisualProp gun, Vec3 platform, int tick, int cooldown, int heat,
                         int overheatLeft, int duration) {
        // Checking this first means cleanup runs on the tick where the caster leaves the seat or
        // the duration is reached, and no further call is scheduled after it.
        if (!SpellSeats.isSeated(seat, caster) || tick >= duration) {
            SpellSeats.release(seat);
            gun.m_146870_();
            return;
        }
        // Re-placing the seat and gun every tick keeps them at the platform and turned toward the
        // caster's current look.
        SpellSeats.place(seat, caster, platform, caster.m_20154_());
        gun.place(barrelPos(caster), caster.m_20154_());
        // The effect lasts 10 ticks but is reapplied every tick, so it stays active for as long as
        // the caster is seated.
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 0, false, false));
        // Horizontal motion is zeroed and upward motion is clamped to zero, so the caster can only
        // fall while seated.
        caster.m_20334_(0, Math.min(0, caster.m_20184_().f_82480_), 0);

        int nextHeat = heat;
        // The overheat countdown drops by one each tick and stops at zero.
        int nextOverheat = Math.max(0, overheatLeft - 1);
        // The cooldown counts ticks since the last shot and is reset to 0 only when the gun fires.
        int nextCooldown = cooldown + 1;
        int interval = Math.max(1, p.getInt("fireIntervalTicks", 6));
        boolean moving = caster.f_20902_ > 0.1;
        // Forward input halves the interval (6 becomes 3); integer division and the floor of 1
        // keep an interval of 1 at 1.
        int effectiveInterval = moving ? Math.max(1, interval / 2) : interval;
        // The incoming values are tested, not the updated ones. With an interval of 6, a shot
        // fires when the incoming cooldown reaches 6, which is every 6th tick, and firing resumes
        // on the tick after overheatLeft has reached 0.
        if (overheatLeft == 0 && cooldown >= effectiveInterval) {
            fire(level, caster, p);
            nextCooldown = 0;
            // Moving shots add one heat and standing shots remove one, never going below zero.
            nextHeat = moving ? heat + 1 : Math.max(0, heat - 1);
            // With the defaults, 20 net moving shots at an interval of 3 trigger an overheat of 40
            // ticks, and heat then restarts from zero.
            if (nextHeat >= Math.max(1, p.getInt("overheatShots", 20))) {
                nextOverheat = Math.max(1, p.getInt("overheatTicks", 40));
                nextHeat = 0;
                SpellMakerUtil.playSoundId(level, caster.m_20182_(),
                        "minecraft:block.fire.extinguish", 1F, 1F);
            }
        }
        // While overheated, particles are emitted on every fourth tick.
        if (overheatLeft > 0 && tick % 4 == 0) {
            SpellParticles.send(level, ParticleTypes.f_123762_,
                    caster.m_20185_(), caster.m_20188_(), caster.m_20189_(), 2, 0.2, 0.1, 0.2, 0.01);
        }

        // The updated counters are copied into final locals so the next tick's lambda can capture
        // them.
        final int cd = nextCooldown, h = nextHeat, ov = nextOverheat;
        DelayedTaskScheduler.schedule(() ->
                gunTick(level, caster, p, seat, gun, platform, tick + 1, cd, h, ov, duration), 1);
    }

    /** Hitscan: the shot stops at the first block and damages the nearest mob along the line. */
    private void fire(ServerLevel level, LivingEntity caster, ParamValues p) {
        // The shot starts 0.5 block past the barrel along the normalised look vector.
        Vec3 from = barrelPos(caster).m_82549_(caster.m_20154_().m_82541_().m_82490_(0.5));
        Vec3 to = from.m_82549_(caster.m_20154_().m_82541_().m_82490_(p.getFloat("range", 40F)));
        // The clip tests block collision shapes, ignores fluids and uses the caster as context;
        // any hit that is not a miss shortens the shot.
        HitResult blockHit = level.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            to = blockHit.m_82450_();
        }
        // Entities are gathered only up to the shortened end point, so targets behind the block
        // that was hit are excluded.
        List<LivingEntity> targets = SpellMakerUtil.gatherAlongLine(
                level, from, to, caster, p.getFloat("shotWidth", 0.4F));
        // Sorting by squared distance from the muzzle puts the closest entity first, and only that
        // one takes damage.
        targets.sort((a, b) -> Double.compare(a.m_20238_(from), b.m_20238_(from)));
        Vec3 impact = to;
        if (!targets.isEmpty()) {
            LivingEntity target = targets.get(0);
            // Reset the hurt cooldown so rapid shots all land.
            target.f_19802_ = 0;
            SpellMakerUtil.applyDamage(level, caster, caster, target,
                    p.getFloat("damage", 4F), p.getString("school", "irons_spellbooks:evocation"), p);
            // On a hit, the tracer ends at the target's mid-height instead of at the block or at
            // full range.
            impact = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        }
        // There is about one particle per block of tracer length, with at least 4; for example, a
        // 30-block shot draws 30 particles.
        SpellMakerUtil.spawnParticleLine(level, SpellMakerUtil.resolveParticle(
                p.getResourceLocation("particle", "minecraft:crit")), from, impact,
                Math.max(4, (int) from.m_82554_(impact)));
        SpellMakerUtil.playSoundId(level, from, "minecraft:block.dispenser.launch", 0.6F, 1.6F);
    }
}
