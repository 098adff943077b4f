/*
 * Seals the enemy the caster aims at within range, then schedules tasks at delays 1..ttl that read
 * its health and add every drop to a stored total. These tasks share three one-element arrays, for
 * last health, stored total and a blown flag, so the lambdas can update the same values from tick
 * to tick. The stored total, as a fraction of capacity, sizes a steam ring drawn at the valve
 * prop. Once the total reaches capacity, the last tick arrives or the target stops being alive,
 * the burst deals the total times release, but never less than minBlast, to enemies in the blast
 * radius.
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
 * <b>Pressure Cooker</b> — Fire. Seals the aimed enemy under a {@code mainVisual} valve. Every
 * point of health the victim loses is stored as pressure, shown by a ring of steam above its head.
 * When {@code capacity} is reached, {@code durationTicks} run out, or the victim dies, the valve
 * blows: a burst deals (stored × {@code release}), at least {@code minBlast}, to enemies within
 * {@code blastRadius}.
 */
public class PressureCookerSpellTemplate implements SpellMakerTemplate {
  @Override public String id() { return "pressure_cooker"; }
  @Override public TemplateCategory category() { return TemplateCategory.CURSES; }
  @Override public String displayName() { return "Pressure Cooker"; }

  @Override public List<ParamDef> params() {
    List<ParamDef> d = new ArrayList<>(List.of(
        ParamDef.itemParam("mainVisual", "minecraft:iron_trapdoor", "Valve Visual"),
        ParamDef.particleParam("particle", "minecraft:cloud", "Steam Particle"),
        ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
        ParamDef.floatParam("range", 22f, "Range"),
        ParamDef.intParam("durationTicks", 120, "Max Time Sealed (ticks)"),
        ParamDef.floatParam("capacity", 30f, "Damage Needed to Blow"),
        ParamDef.floatParam("release", 1f, "Blast Damage per Point Stored"),
        ParamDef.floatParam("minBlast", 4f, "Smallest Blast"),
        ParamDef.floatParam("blastRadius", 4f, "Blast Radius")));
    // White-to-red pulsing beam used for the steam ring.
    d.addAll(BeamSpellKit.beams("Smooth Beam", "#FFFFFF", 3, 0.08f,
        Map.of("beamEndColor", "#FF3B1F", "beamPulse", "0.6")));
    d.addAll(SpellMakerUtil.dotParams(false));
    d.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:cloud"));
    d.addAll(SpellMakerUtil.spellOnlyParams());
    return d;
  }

  @Override
  public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
    if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
    LivingEntity target = DrawnSpellUtil.aimedEnemy(level, caster, Math.max(2f, v.getFloat("range", 22f)));
    // With no aimed enemy the cast ends after a small puff at the cast origin, and no prop is
    // spawned and no task scheduled.
    if (target == null) {
      Vec3 origin = SpellMakerUtil.castOrigin(caster);
      SpellParticles.send(level, ParticleTypes.f_123762_, origin.f_82479_,
          origin.f_82480_, origin.f_82481_, 6, 0.1, 0.1, 0.1, 0.02);
      return;
    }
    int ttl = Math.max(10, v.getInt("durationTicks", 120));
    // Capacity is floored at 1, so the division that computes charge never divides by zero.
    double capacity = Math.max(1f, v.getFloat("capacity", 30f));
    ParticleOptions particle = SpellFx.particle(v, "particle", "minecraft:cloud", ParticleTypes.f_123796_);
    SpellVisualProp valve = SpellVisualProp.spawn(level, target.m_20182_(), v, "mainVisual",
        "minecraft:iron_trapdoor", ttl + 2);
    SpellMakerUtil.playSoundId(level, target.m_20182_(), "minecraft:block.iron_trapdoor.close", 1.2f, 0.6f);
    // Starting from the current health means damage taken before this cast is not counted.
    float[] lastHp = {target.m_21223_()};
    double[] kept = {0};
    boolean[] blown = {false};

    for (int i = 1; i <= ttl; i++) {
      final int tick = i;
      DelayedTaskScheduler.schedule(() -> {
        if (blown[0]) return;
        boolean dead = !target.m_6084_();
        // A dead target reads as 0 health, so whatever health it had left still counts as pressure
        // on that tick: with lastHp 6, kept rises by 6.
        float hp = dead ? 0f : target.m_21223_();
        // Health lost by the target is stored as pressure.
        if (hp < lastHp[0]) kept[0] += lastHp[0] - hp;
        lastHp[0] = hp;
        // Only charge is capped at 1; kept itself keeps growing past capacity and is what the
        // blast uses.
        double charge = Math.min(1.0, kept[0] / capacity);
        // Once the target is dead the steam stays at the valve's last position.
        Vec3 steamAt = dead ? valve.m_20182_() : target.m_20182_().m_82520_(0, target.m_20206_() + 0.5, 0);
        valve.place(steamAt, new Vec3(0, 1, 0));
        // The steam ring widens and closes as the pressure builds.
        if (tick % 2 == 0) {
          List<Vec3> ring = new ArrayList<>();
          double radius = 0.4 + charge * 1.2;
          // Points sit 1/24 of a turn apart, so the ring is an open arc that closes as charge
          // grows. At charge 0.5 the radius is 1.0 and 12 steps give a half circle; at charge 1
          // the radius is 1.6 and 25 points close the circle. The lowest value, 24 × 0.08,
          // truncates to 1, so the floor of 2 applies.
          int arcSteps = Math.max(2, (int) (24 * Math.max(0.08, charge)));
          for (int b = 0; b <= arcSteps; b++) {
            double a = Math.PI * 2 * b / 24.0;
            ring.add(steamAt.m_82520_(Math.cos(a) * radius, 0.1, Math.sin(a) * radius));
          }
          BeamSpellKit.draw(level, v, ring, particle);
        }
        // Steam puff and hiss every 10 ticks once the pressure is above 30%.
        if (tick % 10 == 0 && charge > 0.3) {
          SpellParticles.send(level, particle, steamAt.f_82479_, steamAt.f_82480_ + 0.3, steamAt.f_82481_,
              (int) (charge * 6), 0.1, 0.2, 0.1, 0.05);
          SpellMakerUtil.playSoundId(level, steamAt, "minecraft:block.fire.extinguish", 0.4f,
              1.6f + (float) charge * 0.4f);
        }
        // Because kept only grows, the blast fires on the same tick capacity is reached. A single
        // 45-point hit against capacity 30 blows with all 45 stored.
        if (kept[0] < capacity && tick != ttl && !dead) return;
        // The pot blows: a burst that remembers what went in.
        blown[0] = true;
        valve.m_146870_();
        // A living target bursts at half its height; a dead one bursts where the steam was last
        // drawn.
        Vec3 boom = dead ? steamAt : target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        blast(level, caster, v, particle, boom, kept[0]);
      }, tick);
    }
  }

  private void blast(ServerLevel level, LivingEntity caster, ParamValues v, ParticleOptions particle,
                     Vec3 at, double stored) {
    // With release 1 and minBlast 4, a stored total of 12 gives 12 and a total of 2 gives 4; with
    // release 0 the blast is always minBlast.
    float power = (float) Math.max(v.getFloat("minBlast", 4f), stored * v.getFloat("release", 1f));
    double radius = Math.max(0.5f, v.getFloat("blastRadius", 4f));
    SpellParticles.send(level, ParticleTypes.f_123812_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
    SpellParticles.send(level, particle, at.f_82479_, at.f_82480_, at.f_82481_, 40, radius * 0.4, 0.6, radius * 0.4, 0.15);
    SpellMakerUtil.playSoundId(level, at, "minecraft:entity.generic.explode", 1.2f, 0.8f);
    SpellMakerUtil.playSoundId(level, at, "minecraft:block.fire.extinguish", 1.4f, 0.5f);
    // Every enemy returned gets the same power, with no scaling by distance from the burst point.
    for (LivingEntity e : DrawnSpellUtil.enemiesNear(level, caster, at, radius)) {
      BeamSpellKit.hit(level, caster, v, e, power, "irons_spellbooks:fire");
    }
  }
}
