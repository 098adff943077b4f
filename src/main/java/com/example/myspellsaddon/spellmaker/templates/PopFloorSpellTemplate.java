/*
 * Lays an n-by-n grid of visual props around a ground point picked within range, then schedules
 * one task per tick for ttl ticks that animates every tile and checks it for nearby enemies. The
 * tiles and bases lists are filled together, so index idx names the same tile in both, and every
 * scheduled task walks them in that order. A tile is ended on the last tick, or earlier on the
 * first tick an enemy is within 0.55 × spacing of its base; then each such enemy is damaged and
 * bounced upward by hop.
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

/**
 * <b>Pop Floor</b> — Aqua. A grid of bubble tiles appears at the aimed ground point and hovers,
 * each wobbling softly. When an enemy comes close to a tile it pops: the tile vanishes in a burst
 * of particles, nearby enemies take pop damage and are bounced upward by {@code hop}.
 */
public class PopFloorSpellTemplate implements SpellMakerTemplate {
  @Override public String id() { return "pop_floor"; }
  @Override public TemplateCategory category() { return TemplateCategory.GROUND_EFFECTS; }
  @Override public String displayName() { return "Pop Floor"; }

  @Override public List<ParamDef> params() {
    List<ParamDef> d = new ArrayList<>(List.of(
        ParamDef.itemParam("mainVisual", "minecraft:slime_ball", "Bubble Visual"),
        ParamDef.particleParam("particle", "minecraft:bubble_pop", "Pop Particle"),
        ParamDef.schoolParam("school", "irons_spellbooks:aqua", "School"),
        ParamDef.floatParam("range", 16f, "Range"),
        ParamDef.intParam("gridSize", 6, "Grid Size (per side, max 8)"),
        ParamDef.floatParam("spacing", 1.4f, "Bubble Spacing"),
        ParamDef.intParam("durationTicks", 240, "Duration (ticks)"),
        ParamDef.floatParam("damage", 3f, "Pop Damage"),
        ParamDef.floatParam("hop", 0.55f, "Hop Height")));
    d.addAll(SpellMakerUtil.dotParams(false));
    d.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:bubble_pop"));
    d.addAll(SpellMakerUtil.spellOnlyParams());
    return d;
  }

  @Override
  public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
    if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
    Vec3 center = DrawnSpellUtil.enemyGroundPoint(level, caster, Math.max(2f, v.getFloat("range", 16f)));
    // gridSize is clamped to 2..8, so there are at most 64 props: 10 becomes 8 and 1 becomes 2.
    int n = Math.max(2, Math.min(8, v.getInt("gridSize", 6)));
    double spacing = Math.max(0.6f, v.getFloat("spacing", 1.4f));
    int ttl = Math.max(20, v.getInt("durationTicks", 240));
    ParticleOptions particle = SpellFx.particle(v, "particle", "minecraft:bubble_pop", ParticleTypes.f_123772_);

    Vec3 fwd = SpellFx.flatForward(caster);
    // Rows step along fwd and columns along right, built as (−z, 0, x) from fwd's components so
    // that its dot product with fwd is always zero.
    Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
    List<SpellVisualProp> tiles = new ArrayList<>();
    List<Vec3> bases = new ArrayList<>();
    for (int i = 0; i < n; i++) {
      for (int j = 0; j < n; j++) {
        // Offsets are centred on the grid. For n = 6, (n − 1) / 2.0 = 2.5, so the index offsets
        // run from −2.5 to +2.5, and with spacing 1.4 the outer rows sit 3.5 blocks from center;
        // integer division would give 2 and shift even grids to one side.
        Vec3 b = center.m_82549_(fwd.m_82490_((i - (n - 1) / 2.0) * spacing))
            .m_82549_(right.m_82490_((j - (n - 1) / 2.0) * spacing));
        b = SpellMakerUtil.groundSnap(level, caster, b).m_82520_(0, 0.25, 0);
        bases.add(b);
        // The prop lifetime of ttl + 2 runs past the last scheduled tick, ttl − 1, on which each
        // remaining tile is ended explicitly.
        tiles.add(SpellVisualProp.spawn(level, b, v, "mainVisual", "minecraft:slime_ball", ttl + 2));
      }
    }
    SpellMakerUtil.playSoundId(level, center, "minecraft:block.bubble_column.upwards_inside", 1.2f, 1.2f);

    // Each task works out its wobble phase and end check from its own captured tick, not from a
    // shared counter.
    for (int t = 0; t < ttl; t++) {
      final int tick = t;
      DelayedTaskScheduler.schedule(() -> {
        for (int idx = 0; idx < tiles.size(); idx++) {
          SpellVisualProp tile = tiles.get(idx);
          if (!tile.m_6084_()) continue;
          Vec3 base = bases.get(idx);
          // Soft cartoon wobble.
          double wob = Math.sin((tick + idx * 7) * 0.2) * 0.06;
          tile.place(base.m_82520_(0, wob, 0), null);
          // On the final tick the tile is ended before the enemy check, so a tile never pops on
          // tick ttl − 1.
          if (tick == ttl - 1) {
            tile.m_146870_();
            continue;
          }
          // The search radius is 0.55 × spacing, or 0.77 at the default 1.4, so the radii of
          // adjacent tiles (1.54 combined) reach past the 1.4 gap between them.
          List<LivingEntity> under = DrawnSpellUtil.enemiesNear(level, caster, base, spacing * 0.55);
          if (under.isEmpty()) continue;
          tile.m_146870_();
          SpellParticles.send(level, particle, base.f_82479_, base.f_82480_ + 0.2, base.f_82481_, 12, 0.3, 0.2, 0.3, 0.1);
          SpellMakerUtil.playSoundId(level, base, "minecraft:entity.chicken.egg", 1f,
              1.6f + level.f_46441_.m_188501_() * 0.3f);
          for (LivingEntity e : under) {
            BeamSpellKit.hit(level, caster, v, e, v.getFloat("damage", 3f), "irons_spellbooks:aqua");
            Vec3 vel = e.m_20184_();
            // Horizontal velocity is halved and vertical velocity is replaced, not added to: (0.4,
            // −0.1, 0.2) becomes (0.2, 0.55, 0.1) with the default hop.
            e.m_20334_(vel.f_82479_ * 0.5, v.getFloat("hop", 0.55f), vel.f_82481_ * 0.5);
            e.f_19864_ = true;
          }
        }
      }, t);
    }
  }
}
