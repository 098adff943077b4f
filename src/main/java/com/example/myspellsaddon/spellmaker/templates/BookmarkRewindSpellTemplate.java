/*
 * Marks the aimed enemy's position, records the path it moves along for recordTicks ticks, then
 * drags it back along that path in reverse. A list of positions is shared by the per-tick
 * recording tasks, the rewind task queued after them, and the rewind-step tasks that one queues.
 * Damage is computed once from the recorded path length, clamped between minDamage and maxDamage.
 * It is dealt when the rewind reaches the first recorded point, which is also when the book prop
 * is removed.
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

public class BookmarkRewindSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "bookmark_rewind"; }
    @Override public TemplateCategory category() { return TemplateCategory.CURSES; }
    @Override public String displayName() { return "Bookmark Rewind"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.<ParamDef>of(
                ParamDef.itemParam("mainVisual", "minecraft:book", "Bookmark Visual"),
                ParamDef.particleParam("particle", "minecraft:enchant", "Rewind Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
                ParamDef.floatParam("range", 22f, "Range"),
                ParamDef.intParam("recordTicks", 60, "Recording Time (ticks)"),
                ParamDef.intParam("rewindSpeed", 3, "Rewind Speed (recorded ticks per tick)"),
                ParamDef.floatParam("damagePerBlock", 1.2f, "Damage per Block Rewound"),
                ParamDef.floatParam("maxDamage", 24f, "Most Damage"),
                ParamDef.floatParam("minDamage", 3f, "Least Damage")));
        // Default look: a purple beam fading to blue.
        params.addAll(BeamSpellKit.beams("Pulse Stream", "#C58CFF", 3, 0.07f,
                Map.of("beamEndColor", "#4FC3FF")));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:enchant"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues p) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, p)) return;

        // Range is floored at 2 blocks. With no aimed enemy the cast only puffs particles at the
        // cast origin and ends.
        LivingEntity target = DrawnSpellUtil.aimedEnemy(level, caster, Math.max(2f, p.getFloat("range", 22f)));
        if (target == null) {
            Vec3 from = SpellMakerUtil.castOrigin(caster);
            SpellParticles.send(level, ParticleTypes.f_123762_, from.f_82479_, from.f_82480_, from.f_82481_,
                    6, 0.1, 0.1, 0.1, 0.02);
            return;
        }
        // At least 5 ticks are recorded, and the speed is at least 1 so the later division and
        // step count stay finite.
        int recordTicks = Math.max(5, p.getInt("recordTicks", 60));
        int rewindSpeed = Math.max(1, p.getInt("rewindSpeed", 3));
        ParticleOptions particle = SpellFx.particle(p, "particle",
                "minecraft:enchant", ParticleTypes.f_123809_);

        List<Vec3> trail = new ArrayList<>();
        trail.add(target.m_20182_());
        // The prop's lifetime covers recording, the approximate rewind length and a 10-tick
        // margin: with defaults that is 60 + 20 + 10 = 90.
        SpellVisualProp page = SpellVisualProp.spawn(level,
                target.m_20182_().m_82520_(0, 0.6, 0), p, "mainVisual", "minecraft:book",
                recordTicks + recordTicks / rewindSpeed + 10);
        page.place(target.m_20182_().m_82520_(0, 0.6, 0), new Vec3(0, 1, 0));
        SpellMakerUtil.playSoundId(level, target.m_20182_(), "minecraft:item.book.put", 1.2f, 0.8f);

        for (int i = 1; i <= recordTicks; i++) {
            final int step = i;
            DelayedTaskScheduler.schedule(() -> {
                // A dead target records nothing, but later tasks still run and return here.
                if (!target.m_6084_()) return;
                Vec3 pos = target.m_20182_();
                // A point is added only after moving more than 0.05 blocks (0.0025 is that
                // distance squared), so standing still leaves no duplicate points.
                if (pos.m_82557_(trail.get(trail.size() - 1)) > 0.0025) trail.add(pos);
                // The trail is redrawn every third tick, lifted 0.15 blocks so it sits above the
                // ground.
                if (step % 3 == 0 && trail.size() >= 2) {
                    List<Vec3> shown = new ArrayList<>();
                    for (Vec3 v : trail) shown.add(v.m_82520_(0, 0.15, 0));
                    BeamSpellKit.draw(level, p, shown, particle);
                }
                if (step % 20 == 0) {
                    SpellMakerUtil.playSoundId(level, pos, "minecraft:block.note_block.hat", 0.5f, 1.8f);
                }
            }, i);
        }

        // Scheduled at recordTicks + 1, this runs after the last recording task, so the trail is
        // final when read.
        DelayedTaskScheduler.schedule(() -> {
            // Fewer than two points means the target never moved, so there is nothing to rewind
            // and no damage.
            if (!target.m_6084_() || trail.size() < 2) { page.m_146870_(); return; }
            double length = 0;
            // The length sums the straight segments between recorded points. For example, 10
            // blocks at 1.2 per block gives 12 damage, inside the 3 to 24 clamp.
            for (int i = 1; i < trail.size(); i++) length += trail.get(i - 1).m_82554_(trail.get(i));
            float damage = (float) Math.max(p.getFloat("minDamage", 3f),
                    Math.min(p.getFloat("maxDamage", 24f), length * p.getFloat("damagePerBlock", 1.2f)));
            SpellMakerUtil.playSoundId(level, target.m_20182_(), "minecraft:entity.enderman.teleport", 1f, 0.5f);
            // Rewind steps are the trail size minus one divided by the speed, rounded up. For 10
            // points at speed 3 that is 3 steps, and the last one lands on index 0.
            int steps = (int) Math.ceil((double) (trail.size() - 1) / rewindSpeed);
            for (int s = 1; s <= steps; s++) {
                final int back = s;
                DelayedTaskScheduler.schedule(() -> {
                    if (!target.m_6084_()) return;
                    // Each step jumps back rewindSpeed points, and the clamp makes the last step
                    // land on 0 even when it overshoots: 8 points at speed 3 visit indices 4, 1
                    // and then 0.
                    int index = Math.max(0, trail.size() - 1 - back * rewindSpeed);
                    Vec3 pos = trail.get(index);
                    target.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                    // Velocity is zeroed and fall distance cleared after each jump, so the forced
                    // moves neither carry momentum nor count as a fall.
                    target.m_20256_(Vec3.f_82478_);
                    target.f_19789_ = 0f;
                    // Only the part of the path not yet rewound is drawn, so the beam shrinks back
                    // toward the start.
                    BeamSpellKit.draw(level, p, new ArrayList<>(trail.subList(0, index + 1)), particle);
                    SpellParticles.send(level, particle, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 6, 0.3, 0.5, 0.3, 0.5);
                    // Reaching index 0 ends the rewind: the book is removed and the damage fixed
                    // before the rewind began is dealt.
                    if (index == 0) {
                        page.m_146870_();
                        BeamSpellKit.hit(level, caster, p, target, damage, "irons_spellbooks:ender");
                        SpellMakerUtil.playSoundId(level, pos, "minecraft:block.respawn_anchor.deplete", 1.2f, 1.2f);
                    }
                }, s);
            }
        }, recordTicks + 1);
    }
}
