/*
 * Builds a stack of visual-prop blocks at a ground point picked near enemies, sways it every tick
 * and periodically pulls a random non-base block to arc into the nearest enemy for damage. When
 * one block or fewer remains, or the caster dies, the remaining blocks are flung outward and
 * damage enemies near where each lands. All timing comes from DelayedTaskScheduler delays: blocks
 * appear 2 ticks apart, and per-tick sway tasks begin after the build finishes. The scheduled
 * tasks share the tower list plus one-element arrays holding the pull count and a collapsed flag;
 * the arrays let lambdas mutate that state.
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
 * A block tower forms at the cast spot and sways while blocks are pulled out of it and
 * thrown at the nearest enemy, until the tower is spent and collapses.
 */
public class BlockTowerPullSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "block_tower_pull"; }
    @Override public TemplateCategory category() { return TemplateCategory.SUMMON; }
    @Override public String displayName() { return "Pull-Block Tower"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:oak_planks", "Block Visual"),
                ParamDef.particleParam("particle", "minecraft:poof", "Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 16f, "Range"),
                ParamDef.intParam("blocks", 12, "Tower Height (blocks)"),
                ParamDef.intParam("pullInterval", 12, "Ticks Between Pulls"),
                ParamDef.floatParam("seekRadius", 12f, "Seek Radius"),
                ParamDef.floatParam("damage", 6f, "Thrown Block Damage"),
                ParamDef.floatParam("collapseRadius", 3.5f, "Collapse Radius"),
                ParamDef.floatParam("collapseDamage", 5f, "Collapse Damage (per block)")));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:poof"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A true result means a bound spell replaced this cast.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 spot = DrawnSpellUtil.enemyGroundPoint(level, caster, Math.max(2f, values.getFloat("range", 16f)));
        // blocks is clamped to 2..40 and pullInterval to at least 2, which keeps the task count
        // and the modulo test below bounded and valid.
        int blocks = Math.max(2, Math.min(40, values.getInt("blocks", 12)));
        int pullInterval = Math.max(2, values.getInt("pullInterval", 12));
        // Props must outlive every pull plus slack. For example, 12 blocks × 12 ticks + 60 gives
        // 204 ticks.
        int lifetime = blocks * pullInterval + 60;
        ParticleOptions particle = SpellFx.particle(values, "particle", "minecraft:poof", ParticleTypes.f_123759_);
        Vec3 look = SpellFx.flatForward(caster);

        List<SpellVisualProp> tower = new ArrayList<>();
        // The tower snaps together block by block, each with a wooden clunk.
        for (int i = 0; i < blocks; i++) {
            // Tasks fire at y*2 ticks, so blocks are added bottom to top and a block's list index
            // equals its layer.
            int y = i;
            DelayedTaskScheduler.schedule(() -> {
                Vec3 pos = spot.m_82520_(0, 0.5 + y, 0);
                SpellVisualProp block = SpellVisualProp.spawn(level, pos, values, "mainVisual",
                        "minecraft:oak_planks", lifetime);
                // Even layers face the look direction and odd layers face it rotated 90°
                // horizontally ((x, z) → (−z, x)), so the layers alternate crosswise.
                block.place(pos, y % 2 == 0 ? look : new Vec3(-look.f_82481_, 0, look.f_82479_));
                tower.add(block);
                // Pitch rises 0.05 per layer, so the build-up sounds climb.
                SpellMakerUtil.playSoundId(level, pos, "minecraft:block.wood.place", 0.8f, 0.8f + y * 0.05f);
            }, y * 2);
        }

        // Phase 2: pulls. Each one knocks a random block above the base loose toward the nearest enemy.
        int towerUp = blocks * 2 + 6;
        int[] pulls = {0};
        boolean[] collapsed = {false};
        // One task is scheduled per tick for blocks+1 intervals. With 12 blocks and a 12-tick
        // interval that is 156 tasks, allowing at most 13 pulls.
        for (int t = 0; t < blocks * pullInterval + pullInterval; t++) {
            int tick = t;
            DelayedTaskScheduler.schedule(() -> {
                // Once the tower has collapsed, every later task does nothing.
                if (collapsed[0]) return;
                // Props whose lifetime ran out or that were removed are dropped, so indices stay
                // dense.
                tower.removeIf(f -> !f.m_6084_());
                // The limit of 1 counts the base block, which is never pulled because the pull
                // index starts at 1.
                if (tower.size() <= 1 || !caster.m_6084_()) {
                    // Tower spent or caster gone → collapse.
                    collapsed[0] = true;
                    collapse(level, caster, values, spot, tower, particle);
                    return;
                }
                // Creak: the tower leans more each time it's nibbled.
                double lean = 0.04 * pulls[0];
                for (int i = 0; i < tower.size(); i++) {
                    double sway = Math.sin(tick * 0.35 + i * 0.25) * lean * i * 0.15;
                    Vec3 pos = spot.m_82520_(look.f_82479_ * sway, 0.5 + i, look.f_82481_ * sway);
                    // Positions come from the current index each tick, so after a pull the blocks
                    // above it drop one slot.
                    tower.get(i).place(pos, null);
                }
                // Pulls happen only on the last tick of each interval; with interval 12 that is
                // ticks 11, 23, 35 and so on.
                if (tick % pullInterval != pullInterval - 1) return;
                // The search centre sits half the current stack height above the spot; 10 blocks
                // gives 5.
                Vec3 top = spot.m_82520_(0, tower.size() * 0.5, 0);
                LivingEntity target = null;
                double best = Double.MAX_VALUE;
                // The nearest enemy is chosen by squared distance, which avoids a square root and
                // keeps the same ordering.
                for (LivingEntity enemy : DrawnSpellUtil.enemiesNear(level, caster, top, values.getFloat("seekRadius", 12f))) {
                    double d = enemy.m_20238_(top);
                    if (d < best) { best = d; target = enemy; }
                }
                // With no enemy in range this pull slot is skipped: no block is removed and the
                // lean does not grow.
                if (target == null) return;
                // Picks a random index from 1 to size−1; size is at least 2 here, so the bound is
                // at least 1. For example, size 5 gives nextInt(4)+1, which is 1..4.
                SpellVisualProp chunk = tower.remove(1 + level.f_46441_.m_188503_(tower.size() - 1));
                pulls[0]++;
                LivingEntity finalTarget = target;
                Vec3 start = chunk.m_20182_();
                // The throw aims at the target's mid-height.
                Vec3 aim = finalTarget.m_20182_().m_82520_(0, finalTarget.m_20206_() * 0.5, 0);
                SpellMakerUtil.playSoundId(level, start, "minecraft:entity.item_frame.remove_item", 1.0f, 0.6f);
                // The block arcs from the tower into the target, trailing particles.
                SpellFx.arc(level, chunk, start, aim, 8, 1.5,
                        (p, n) -> SpellParticles.send(level, particle, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0.0),
                        q -> {
                            // The target may die while the block is in flight, so liveness is
                            // checked again on arrival.
                            if (finalTarget.m_6084_()) BeamSpellKit.hit(level, caster, values, finalTarget,
                                    values.getFloat("damage", 6f), "irons_spellbooks:evocation");
                            SpellParticles.send(level, particle, q.f_82479_, q.f_82480_, q.f_82481_, 10, 0.3, 0.3, 0.3, 0.05);
                            SpellMakerUtil.playSoundId(level, q, "minecraft:block.wood.break", 1.0f, 0.7f);
                        });
            }, towerUp + t);
        }
    }

    /** The tower gives out: every remaining block tumbles outward and splinters. */
    private static void collapse(ServerLevel level, LivingEntity caster, ParamValues values,
                                 Vec3 spot, List<SpellVisualProp> tower, ParticleOptions particle) {
        // The radius is floored at 1 so blocks always spread out somewhat.
        float radius = Math.max(1f, values.getFloat("collapseRadius", 3.5f));
        SpellMakerUtil.playSoundId(level, spot, "minecraft:block.wood.break", 1.5f, 0.4f);
        int n = 0;
        // Iterates over a copy because the tower is cleared at the end; each scheduled arc keeps
        // its own block reference.
        for (SpellVisualProp block : new ArrayList<>(tower)) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            // Each block lands at a random angle and a distance in [0, radius), 0.3 above the
            // spot.
            double dist = level.f_46441_.m_188500_() * radius;
            Vec3 to = spot.m_82520_(Math.cos(angle) * dist, 0.3, Math.sin(angle) * dist);
            // Blocks start one tick apart, and the arc argument 6 + delay%4 cycles through 6, 7,
            // 8, 9 to vary their flights.
            int delay = n++;
            Vec3 from = block.m_20182_();
            DelayedTaskScheduler.schedule(() -> SpellFx.arc(level, block, from, to, 6 + delay % 4, 0.5, null,
                    p -> {
                        SpellParticles.send(level, particle, p.f_82479_, p.f_82480_, p.f_82481_, 6, 0.3, 0.1, 0.3, 0.03);
                        // Each landing damages every enemy within 1.3; an enemy near several
                        // landings is hit by each one, since hit clears the cooldown.
                        for (LivingEntity enemy : DrawnSpellUtil.enemiesNear(level, caster, p, 1.3)) {
                            BeamSpellKit.hit(level, caster, values, enemy, values.getFloat("collapseDamage", 5f),
                                    "irons_spellbooks:evocation");
                        }
                    }), delay);
        }
        // Clearing the list does not cancel the collapse, because the scheduled arcs hold their
        // blocks directly.
        tower.clear();
    }
}
