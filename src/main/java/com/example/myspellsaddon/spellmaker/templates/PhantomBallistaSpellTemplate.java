package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.SpellVisualProp;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Phantom Ballista</b> — Eldritch. A {@code mainVisual} ballista hovers behind the caster's
 * shoulder for {@code aimTicks}, drawing a sighting beam along the look direction. It then fires a
 * {@code boltVisual} bolt at {@code boltSpeed} blocks per tick. The nearest enemy on the shot line
 * takes {@code damage} and is dragged along the shot direction for {@code dragDistance} blocks; if
 * it runs into a wall it is pinned there for {@code wallBonus} extra damage and heavy slowness.
 */
public class PhantomBallistaSpellTemplate implements SpellMakerTemplate {
  @Override public String id() { return "phantom_ballista"; }
  @Override public TemplateCategory category() { return TemplateCategory.ATTACK; }
  @Override public String displayName() { return "Phantom Ballista"; }

  @Override public List<ParamDef> params() {
    List<ParamDef> d = new ArrayList<>(List.of(
        ParamDef.itemParam("mainVisual", "minecraft:crossbow", "Ballista Visual"),
        ParamDef.itemParam("boltVisual", "minecraft:spectral_arrow", "Bolt Visual"),
        ParamDef.particleParam("particle", "minecraft:soul", "Impact Particle"),
        ParamDef.schoolParam("school", "irons_spellbooks:eldritch", "School"),
        ParamDef.floatParam("range", 30f, "Range"),
        ParamDef.intParam("aimTicks", 15, "Sighting Time (ticks)"),
        ParamDef.floatParam("boltSpeed", 1.6f, "Bolt Speed (blocks per tick)"),
        ParamDef.floatParam("dragDistance", 10f, "Carry Distance"),
        ParamDef.floatParam("damage", 10f, "Skewer Damage"),
        ParamDef.floatParam("wallBonus", 10f, "Extra Damage if Pinned to a Wall")));
    // Red sighting beam shown while aiming.
    d.addAll(BeamSpellKit.beams("Smooth Beam", "#FF3030", 2, 0.035f, Map.of("beamGlow", "4.0")));
    d.addAll(SpellMakerUtil.dotParams(false));
    d.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:soul"));
    d.addAll(SpellMakerUtil.spellOnlyParams());
    return d;
  }

  @Override
  public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
    if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
    // Clamped to at least one tick so the release task always runs after at least one sighting
    // frame, even if aimTicks is zero or negative.
    int aimTicks = Math.max(1, v.getInt("aimTicks", 15));
    float range = Math.max(4f, v.getFloat("range", 30f));
    ParticleOptions particle = SpellFx.particle(v, "particle", "minecraft:soul", ParticleTypes.f_123746_);
    // One prop lives for the whole aim, plus a few ticks.
    SpellVisualProp ballista = SpellVisualProp.spawn(level, mount(caster), v, "mainVisual",
        "minecraft:crossbow", aimTicks + 4);
    SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:item.crossbow.loading_start", 1f, 0.6f);

    // One sighting task per tick from 0 to aimTicks-1; the release is scheduled at aimTicks, so
    // the beam never overlaps the shot.
    for (int t = 0; t < aimTicks; t++) {
      DelayedTaskScheduler.schedule(() -> {
        // The caster can die mid-aim; later frames quietly do nothing while the prop expires on
        // its own lifetime.
        if (!caster.m_6084_()) return;
        Vec3 muzzle = mount(caster);
        Vec3 tip = muzzle.m_82549_(caster.m_20154_().m_82490_(range));
        Vec3 end = BeamSpellKit.clip(level, caster, muzzle, tip);
        ballista.place(muzzle, caster.m_20154_());
        BeamSpellKit.draw(level, v, List.of(muzzle, end), particle);
      }, t);
    }

    // The ballista prop is removed before the alive check so it disappears even when the caster
    // died during the aim.
    DelayedTaskScheduler.schedule(() -> {
      ballista.m_146870_();
      if (!caster.m_6084_()) return;
      Vec3 muzzle = mount(caster);
      // Aim is re-read at release, so the shot follows where the caster looks now, not where the
      // first frame pointed.
      fire(level, caster, v, particle, muzzle, caster.m_20154_(), range);
    }, aimTicks);
  }

  /** Mount point behind the caster, off to the right and raised above the cast origin. */
  private static Vec3 mount(LivingEntity caster) {
    Vec3 look = caster.m_20154_();
    // Horizontal perpendicular to the look vector: for look (0,0,1) this gives (-1,0,0).
    Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_);
    // Looking straight up or down makes the perpendicular zero length, and normalising it would
    // fail, so a fixed +X side is used.
    right = right.m_82556_() < 1.0e-6 ? new Vec3(1, 0, 0) : right.m_82541_();
    // 0.8 back, 0.9 to the side and 0.6 up from the cast origin, recomputed every tick so the
    // ballista follows the caster.
    return SpellMakerUtil.castOrigin(caster).m_82549_(look.m_82490_(-0.8)).m_82549_(right.m_82490_(0.9))
        .m_82520_(0, 0.6, 0);
  }

  private void fire(ServerLevel level, LivingEntity caster, ParamValues v, ParticleOptions particle,
                    Vec3 muzzle, Vec3 dir, float range) {
    // The shot stops at the first block hit, so enemies behind a wall are never picked as the
    // target.
    Vec3 aimedEnd = BeamSpellKit.clip(level, caster, muzzle, muzzle.m_82549_(dir.m_82490_(range)));
    SpellMakerUtil.playSoundId(level, muzzle, "minecraft:item.crossbow.shoot", 1.4f, 0.5f);

    // The nearest enemy along the shot line is the target, chosen once at release.
    LivingEntity target = null;
    double best = Double.MAX_VALUE;
    // A 1.0-wide line test; the closest by squared distance wins, and squared values keep the
    // ordering without a square root.
    for (LivingEntity e : SpellFx.line(level, caster, muzzle, aimedEnd, 1.0)) {
      double d = e.m_20238_(muzzle);
      if (d < best) { best = d; target = e; }
    }
    // The bolt prop travels from the muzzle to the impact point.
    SpellVisualProp bolt = SpellVisualProp.spawn(level, muzzle, v, "boltVisual", "minecraft:spectral_arrow", 80);
    // Speed is floored at 0.3 blocks per tick, which bounds the flight and drag tick counts and
    // avoids dividing by zero.
    float speed = Math.max(0.3f, v.getFloat("boltSpeed", 1.6f));
    if (target == null) {
      // Flight time rounds up: 7 blocks at 1.6 per tick gives ceil(4.375) = 5 ticks, and at least
      // 1 tick.
      int ticks = Math.max(1, (int) Math.ceil(muzzle.m_82554_(aimedEnd) / speed));
      SpellFx.travel(level, bolt, muzzle, aimedEnd, ticks, (p, i) -> bolt.place(p, dir), end -> {
        SpellParticles.send(level, ParticleTypes.f_123813_, end.f_82479_, end.f_82480_, end.f_82481_, 1, 0, 0, 0, 0);
        SpellParticles.send(level, particle, end.f_82479_, end.f_82480_, end.f_82481_, 14, 0.4, 0.4, 0.4, 0.05);
        SpellMakerUtil.playSoundId(level, end, "minecraft:item.trident.hit_ground", 1.2f, 0.6f);
      });
      return;
    }
    // Effectively-final copy so the lambdas below can capture the chosen target.
    LivingEntity lockedTarget = target;
    Vec3 heart = lockedTarget.m_20182_().m_82520_(0, lockedTarget.m_20206_() * 0.5, 0);
    // The bolt aims at the target's mid-height position taken at release; it does not home if the
    // target moves.
    int ticks = Math.max(1, (int) Math.ceil(muzzle.m_82554_(heart) / speed));
    SpellFx.travel(level, bolt, muzzle, heart, ticks, (p, i) -> bolt.place(p, dir), end -> {
      // If the target died in flight, the hit, sound and drag are all skipped.
      if (!lockedTarget.m_6084_()) return;
      BeamSpellKit.hit(level, caster, v, lockedTarget, v.getFloat("damage", 10f), "irons_spellbooks:eldritch");
      SpellMakerUtil.playSoundId(level, end, "minecraft:item.trident.hit", 1.2f, 0.7f);
      impaled(level, caster, v, particle, lockedTarget, end, dir, speed);
    });
  }

  /** The skewered cascade: carry the quarry along the shot direction, pinning them to the first wall. */
  private void impaled(ServerLevel level, LivingEntity caster, ParamValues v, ParticleOptions particle,
                       LivingEntity quarry, Vec3 at, Vec3 dir, float speed) {
    // A second bolt keeps the impalement visible for the whole drag.
    SpellVisualProp skewer = SpellVisualProp.spawn(level, at, v, "boltVisual", "minecraft:spectral_arrow", 60);
    // A negative dragDistance becomes zero, which still gives one drag tick because of the clamp
    // below.
    double range = Math.max(0, v.getFloat("dragDistance", 10f));
    // Drag ticks at bolt speed: 10 blocks at 1.6 gives ceil(6.25) = 7 ticks, and each tick moves
    // about one speed step.
    int totalTicks = Math.max(1, (int) Math.ceil(range / speed));
    // The horizontal pull is normalised and the vertical pull is limited to ±0.2 afterwards, so a
    // steep shot drags mostly sideways instead of driving the target into the ground or sky.
    double sinkY = Math.max(-0.2, Math.min(0.2, dir.f_82480_));
    Vec3 dragDir = new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82541_().m_82520_(0, sinkY, 0);
    // Single-element array so the scheduled lambdas can share and change one flag; once set, the
    // remaining ticks do nothing.
    boolean[] pinned = {false};
    for (int i = 1; i <= totalTicks; i++) {
      final int t = i;
      DelayedTaskScheduler.schedule(() -> {
        if (pinned[0] || !quarry.m_6084_()) {
          // Removes the skewer only on the first stop, when the target died, because the pin and
          // final-tick paths already removed it.
          if (!pinned[0]) skewer.m_146870_();
          pinned[0] = true;
          return;
        }
        Vec3 heart = quarry.m_20182_().m_82520_(0, quarry.m_20206_() * 0.5, 0);
        Vec3 next = heart.m_82549_(dragDir.m_82490_(speed));
        double half = quarry.m_20205_() * 0.5 + 0.2;
        // The probe reaches half the body width plus 0.2 past the next centre, so a wall is found
        // before the body would enter it.
        Vec3 wall = BeamSpellKit.clip(level, caster, heart, next.m_82549_(dragDir.m_82490_(half)));
        // A clipped end that falls short of the probe end means a block was hit, so the target is
        // pinned.
        if (wall.m_82557_(next.m_82549_(dragDir.m_82490_(half))) > 1.0e-4) {
          // It ran into something solid: pin the quarry on the bolt's tip and deal the wall bonus.
          pinned[0] = true;
          skewer.m_146870_();
          BeamSpellKit.hit(level, caster, v, quarry, v.getFloat("wallBonus", 10f), "irons_spellbooks:eldritch");
          // Velocity is zeroed and marked for sync so the client shows the pin at once.
          quarry.m_20256_(Vec3.f_82478_);
          quarry.f_19864_ = true;
          SpellParticles.send(level, particle, heart.f_82479_, heart.f_82480_, heart.f_82481_, 20, 0.3, 0.5, 0.3, 0.05);
          SpellMakerUtil.playSoundId(level, heart, "minecraft:block.anvil.land", 0.8f, 0.6f);
          // Slowness level 7 (amplifier 6) for 40 ticks holds the pinned target nearly still.
          quarry.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 6));
          return;
        }
        Vec3 moved = quarry.m_20182_().m_82549_(dragDir.m_82490_(speed));
        // Teleport by one step from the feet position, matching the step checked above from the
        // centre.
        quarry.m_6021_(moved.f_82479_, moved.f_82480_, moved.f_82481_);
        // Fall distance is reset every step, so a drag off a ledge adds no fall damage from the
        // carry.
        quarry.f_19789_ = 0;
        skewer.place(next, dragDir);
        if (t == totalTicks) {
          pinned[0] = true;
          skewer.m_146870_();
        }
      }, t);
    }
  }
}
