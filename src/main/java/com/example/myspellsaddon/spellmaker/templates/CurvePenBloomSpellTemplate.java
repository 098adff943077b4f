/*
 * Traces a closed hypotrochoid rose on the ground near a targeted point, moving a pen prop along
 * it over drawTicks and nicking enemies near the nib, then damages everything on the finished
 * drawing. cast samples the whole curve once into path, rotated to the caster's yaw, and schedules
 * one task per tick that advances perTick samples, draws ink and deals nib damage. A final task at
 * drawTicks + 2 removes the pen, redraws the whole path and deals flash damage. The path, the pen
 * and the lastCrossTick map are shared across all scheduled tasks.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Curve Pen Bloom — a pen traces a hypotrochoid rose pattern on the ground at the targeted point,
 * chip-damaging anyone the nib passes over, before detonating the whole finished drawing at once.
 */
public class CurvePenBloomSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "curve_pen_bloom"; }
    @Override public TemplateCategory category() { return TemplateCategory.GEOMETRY; }
    @Override public String displayName() { return "Curve Pen Bloom"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
            ParamDef.itemParam("mainVisual", "minecraft:feather", "Pen Visual"),
            ParamDef.particleParam("particle", "minecraft:end_rod", "Ink Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
            ParamDef.floatParam("range", 14f, "Range"),
            ParamDef.floatParam("size", 6f, "Drawing Size"),
            ParamDef.intParam("petals", 7, "Petals"),
            ParamDef.floatParam("loop", 0.6f, "Loop Tightness (0-1)"),
            ParamDef.intParam("drawTicks", 60, "Draw Time (ticks)"),
            ParamDef.floatParam("nibDamage", 3f, "Nib Damage"),
            ParamDef.floatParam("flashDamage", 10f, "Flash Damage")));
        p.addAll(BeamSpellKit.beams("Smooth Beam", "#E070FF", 4, 0.06f));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:end_rod"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues pv) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, pv)) return;
        Vec3 center = DrawnSpellUtil.enemyGroundPoint(level, caster, Math.max(2f, pv.getFloat("range", 14f)))
            .m_82520_(0, 0.15, 0);
        double size = Math.max(1.5f, pv.getFloat("size", 6f));
        // Petals are clamped to 2..16 and loop to 0.05..1; drawTicks is floored at 10 so perTick
        // stays small.
        int petals = Math.max(2, Math.min(16, pv.getInt("petals", 7)));
        double loop = Math.max(0.05, Math.min(1.0, pv.getFloat("loop", 0.6f)));
        int drawTicks = Math.max(10, pv.getInt("drawTicks", 60));
        double yaw = SpellFacing.yaw(caster);

        // Hypotrochoid curve: a little circle rolling around and around inside a bigger one.
        // 'loop' controls how chunky each petal gets relative to the overall size.
        double R = size;
        // Because r = size/petals, (R - r)/r equals petals - 1, a whole number, so the curve
        // closes after one turn of t.
        double r = size / petals;
        // d sets the petal depth: with size 6, 7 petals and loop 0.6, r ≈ 0.857, d ≈ 1.166 and
        // scale = 6/(5.143 + 1.166) ≈ 0.951, which maps the farthest reach R - r + d onto size.
        double d = r * (0.4 + loop * 1.6);
        double scale = size / (R - r + d);
        // 24 samples per petal; the inclusive loop stores sampleCount + 1 points, and since t runs
        // from 0 to 2π, the first and last coincide.
        int sampleCount = petals * 24;
        List<Vec3> path = new ArrayList<>();
        for (int i = 0; i <= sampleCount; i++) {
            double t = 2 * Math.PI * i / sampleCount;
            double lx = ((R - r) * Math.cos(t) + d * Math.cos(((R - r) / r) * t)) * scale;
            double lz = ((R - r) * Math.sin(t) - d * Math.sin(((R - r) / r) * t)) * scale;
            // Rotate to whatever direction the caster is facing.
            double wx = lx * Math.cos(yaw) - lz * Math.sin(yaw);
            double wz = lx * Math.sin(yaw) + lz * Math.cos(yaw);
            path.add(center.m_82520_(wx, 0, wz));
        }

        ParticleOptions inkParticle = SpellFx.particle(pv, "particle", "minecraft:end_rod", ParticleTypes.f_123810_);
        SpellVisualProp pen = SpellVisualProp.spawn(level, path.get(0).m_82520_(0, 0.6, 0), pv, "mainVisual",
            "minecraft:feather", drawTicks + 5);
        Map<UUID, Integer> lastCrossTick = new HashMap<>();
        // Defaults give 168 samples over 60 ticks, so perTick = ceil(2.8) = 3 and the curve is
        // finished by tick 55; ticks 56–59 exit early once from reaches 168.
        int perTick = Math.max(1, (int) Math.ceil((double) sampleCount / drawTicks));
        SpellMakerUtil.playSoundId(level, center, "minecraft:item.book.page_turn", 1.2f, 0.6f);

        for (int tick = 0; tick < drawTicks; tick++) {
            final int t = tick;
            DelayedTaskScheduler.schedule(() -> {
                // If the caster fails m_6084_, the pen is removed and this tick ends.
                if (!caster.m_6084_()) {
                    pen.m_146870_();
                    return;
                }
                int from = Math.min(sampleCount, t * perTick);
                int to = Math.min(sampleCount, from + perTick);
                if (from >= sampleCount) return;
                // Because to is clamped to sampleCount, path.get(to) always stays in range.
                Vec3 head = path.get(to);
                // The second argument is the segment from the previous point to the head, giving
                // the pen its heading.
                pen.place(head.m_82520_(0, 0.6, 0), head.m_82546_(path.get(from)));
                // Every third tick redraw everything drawn so far; otherwise only the newest segment.
                if (t % 3 == 0) {
                    // subList's end is exclusive, hence to + 1, so the newest point is included.
                    BeamSpellKit.draw(level, pv, path.subList(0, to + 1), inkParticle);
                } else {
                    BeamSpellKit.draw(level, pv, path.subList(from, to + 1), inkParticle);
                }
                if (t % 4 == 0) SpellMakerUtil.playSoundId(level, head, "minecraft:ui.cartography_table.take_result", 0.5f, 1.5f);
                // Nip anything near the pen nib, at most once every 10 ticks per enemy.
                for (LivingEntity enemy : DrawnSpellUtil.enemiesNear(level, caster, head, 1.2)) {
                    // lastCrossTick is keyed by UUID and shared by every tick task, so an enemy
                    // nicked at tick t can be nicked again at tick t + 10 at the earliest.
                    Integer last = lastCrossTick.get(enemy.m_20148_());
                    if (last != null && t - last < 10) continue;
                    lastCrossTick.put(enemy.m_20148_(), t);
                    BeamSpellKit.hit(level, caster, pv, enemy, pv.getFloat("nibDamage", 3f), "irons_spellbooks:ender");
                }
            }, tick);
        }

        // The whole drawing lights up a beat after the last stroke lands.
        DelayedTaskScheduler.schedule(() -> {
            // The pen's lifetime is drawTicks + 5, so it still exists when this drawTicks + 2 task
            // removes it.
            pen.m_146870_();
            BeamSpellKit.draw(level, pv, path, inkParticle);
            Set<UUID> hit = new HashSet<>();
            // Only every sixth path point is tested, each within 1.0 blocks, and the hit set
            // limits each enemy to one flash hit however many points are near it.
            for (int i = 0; i < path.size(); i += 6) {
                Vec3 pt = path.get(i);
                SpellParticles.send(level, inkParticle, pt.f_82479_, pt.f_82480_ + 0.2, pt.f_82481_, 3, 0.1, 0.3, 0.1, 0.05);
                for (LivingEntity enemy : DrawnSpellUtil.enemiesNear(level, caster, pt, 1.0)) {
                    if (hit.add(enemy.m_20148_())) {
                        BeamSpellKit.hit(level, caster, pv, enemy, pv.getFloat("flashDamage", 10f), "irons_spellbooks:ender");
                    }
                }
            }
            SpellMakerUtil.playSoundId(level, center, "minecraft:block.amethyst_block.resonate", 1.5f, 0.6f);
            SpellMakerUtil.playSoundId(level, center, "minecraft:entity.generic.explode", 0.6f, 1.6f);
        }, drawTicks + 2);
    }
}
