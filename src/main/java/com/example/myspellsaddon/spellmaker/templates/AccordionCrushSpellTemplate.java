/*
 * Grabs the enemies standing in a box ahead of the caster. It then swings two block handles in and
 * out, for squeezes × cycleTicks ticks, along the horizontal axis square to the caster's facing.
 * cast fixes the geometry and the grabbed list once, then schedules one task per tick, and every
 * task shares those final values. Each task moves the handles, redraws the bellows beam and pulls
 * grabbed entities back between the handles. At mid-cycle a task also plays a sound and deals
 * damage, and the last task removes both handles.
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
 * Accordion Crush: two handles in front of the caster squeeze toward their
 * centre and then spring back open, pulling in and damaging anyone caught
 * between them. Both handles are {@link SpellVisualProp} blocks; a zig-zag
 * beam bellows stretches between them.
 */
public class AccordionCrushSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "accordion_crush"; }
    @Override public TemplateCategory category() { return TemplateCategory.CONTROL; }
    @Override public String displayName() { return "Accordion Crush"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
            ParamDef.itemParam("mainVisual", "minecraft:note_block", "Handle Visual"),
            ParamDef.particleParam("particle", "minecraft:note", "Squeeze Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
            ParamDef.floatParam("distance", 6.0f, "Distance Ahead"),
            ParamDef.floatParam("width", 10.0f, "Open Width"),
            ParamDef.floatParam("depth", 3.0f, "Grab Depth"),
            ParamDef.intParam("squeezes", 4, "Squeezes"),
            ParamDef.intParam("cycleTicks", 20, "Ticks per Squeeze"),
            ParamDef.floatParam("damage", 5.0f, "Damage per Squeeze")));
        p.addAll(BeamSpellKit.beams("Lightning", "#C24B4B", 2, 0.07f, Map.of("beamJitter", "0.0")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:note"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        // When a bound spell override takes the cast, none of the squeeze below runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        Vec3 forward = SpellFx.flatForward(caster);
        // side is forward turned a quarter turn about the vertical: forward (0, 0, 1) gives side
        // (-1, 0, 0). The handles sit at negative and positive multiples of side.
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        // The centre is at least one block ahead whatever distance is set, and it passes through
        // groundSnap before anything uses it.
        Vec3 center = SpellMakerUtil.groundSnap(level, caster,
            caster.m_20182_().m_82549_(forward.m_82490_(Math.max(1.0f, params.getFloat("distance", 6.0f)))));
        // Width is floored at 2, so halfWidth is at least 1; the default width 10 gives halfWidth
        // 5.
        double halfWidth = Math.max(2.0f, params.getFloat("width", 10.0f)) / 2.0f;
        double depth = Math.max(1.0f, params.getFloat("depth", 3.0f));
        // Squeezes are clamped to 1..12 and cycles to at least 6 ticks, so the defaults give total
        // = 4 × 20 = 80 ticks.
        int squeezes = Math.max(1, Math.min(12, params.getInt("squeezes", 4)));
        int cycleTicks = Math.max(6, params.getInt("cycleTicks", 20));
        int total = squeezes * cycleTicks;
        ParticleOptions particle = SpellFx.particle(params, "particle", "minecraft:note", ParticleTypes.f_123758_);

        List<LivingEntity> grabbed = new ArrayList<>();
        // Candidates come from a sphere of radius halfWidth + depth (8 with defaults). The test
        // below keeps only those within halfWidth along side and within depth along forward;
        // height is bounded only by the sphere. The list is fixed here, so enemies who walk in
        // later are never grabbed.
        for (LivingEntity entity : DrawnSpellUtil.enemiesNear(level, caster, center, halfWidth + depth)) {
            Vec3 delta = entity.m_20182_().m_82546_(center);
            if (Math.abs(delta.m_82526_(side)) <= halfWidth && Math.abs(delta.m_82526_(forward)) <= depth) {
                grabbed.add(entity);
            }
        }
        Vec3 up = new Vec3(0.0, 1.0, 0.0);   // handles sit one block above the ground point
        // Both handles last total + 4 ticks, which outlasts the final task at tick total that
        // removes them.
        SpellVisualProp left = SpellVisualProp.spawn(level,
            center.m_82549_(side.m_82490_(-halfWidth)).m_82549_(up),
            params, "mainVisual", "minecraft:note_block", total + 4);
        SpellVisualProp right = SpellVisualProp.spawn(level,
            center.m_82549_(side.m_82490_(halfWidth)).m_82549_(up),
            params, "mainVisual", "minecraft:note_block", total + 4);
        // Schedules total + 1 tasks, with task t running t ticks from now; the extra task at t ==
        // total only removes the handles.
        for (int tick = 0; tick <= total; tick++) {
            final int t = tick;
            DelayedTaskScheduler.schedule(() -> {
                if (t == total) {
                    left.m_146870_();
                    right.m_146870_();
                    return;
                }
                // The accordion opens and closes `squeezes` times over the cast.
                double factor = 0.12 + 0.88 * (0.5 + 0.5 * Math.cos((t % cycleTicks) / (double) cycleTicks * Math.PI * 2.0));
                double openHalf = halfWidth * factor;
                Vec3 leftPos = center.m_82549_(side.m_82490_(-openHalf)).m_82549_(up);
                Vec3 rightPos = center.m_82549_(side.m_82490_(openHalf)).m_82549_(up);
                // Each handle is given the side direction that points toward the other handle.
                left.place(leftPos, side);
                right.place(rightPos, side.m_82490_(-1.0));

                // Bellows between the handles: a zig-zag beam path.
                List<Vec3> bellows = new ArrayList<>();
                // Nine points (f = 0..8) are spaced evenly between the handles. Even points shift
                // 0.45 forward and 0.36 up, and odd points 0.45 back and 0.36 down, so both ends,
                // being even, sit forward and raised.
                int folds = 8;
                for (int f = 0; f <= folds; f++) {
                    Vec3 foldBase = leftPos.m_165921_(rightPos, f / (double) folds);
                    double zig = (f % 2 == 0 ? 0.9 : -0.9);
                    bellows.add(foldBase.m_82549_(forward.m_82490_(zig * 0.5)).m_82520_(0.0, zig * 0.4, 0.0));
                }
                BeamSpellKit.draw(level, params, bellows, particle);

                // Whoever stands in the gap travels with the closing handles.
                for (LivingEntity entity : grabbed) {
                    // Dead entities stay in the list and are skipped here and at the damage step.
                    if (!entity.m_6084_()) continue;
                    double along = entity.m_20182_().m_82546_(center).m_82526_(side);
                    // limit keeps grabbed entities 0.6 inside the handles but never less than 0.3
                    // from the centre: openHalf 5 gives 4.4 and openHalf 0.6 gives 0.3.
                    double limit = Math.max(0.3, openHalf - 0.6);
                    if (Math.abs(along) > limit) {
                        // Moves the entity along side by the excess only: along 3 with limit 1
                        // shifts it 2 toward the centre and leaves its forward offset alone.
                        // Entities are only pulled in, never pushed out, so as the handles reopen
                        // they stay where the squeeze left them.
                        Vec3 fixed = entity.m_20182_().m_82546_(side.m_82490_(along - Math.copySign(limit, along)));
                        // Only x and z come from the corrected point; the entity keeps its own y.
                        entity.m_6021_(fixed.f_82479_, entity.m_20186_(), fixed.f_82481_);
                    }
                }

                int indexInCycle = t % cycleTicks;
                // Half a cycle is the tightest point of the squeeze, so sound, particles and
                // damage land there; with an odd cycleTicks the integer half falls just before it.
                // Each live grabbed entity is hit once per cycle, so the defaults deal up to 4 × 5
                // damage.
                if (indexInCycle == cycleTicks / 2) {
                    // t / cycleTicks is integer division and gives the cycle number, so pitch
                    // rises 0.12 per squeeze: 0.5, 0.62, 0.74, 0.86 for four squeezes.
                    SpellMakerUtil.playSoundId(level, center, "minecraft:block.note_block.bass", 1.5f, 0.5f + (t / cycleTicks) * 0.12f);
                    SpellParticles.send(level, particle, center.f_82479_, center.f_82480_ + 1.2, center.f_82481_, 8, 0.4, 0.4, 0.4, 0.5);
                    for (LivingEntity entity : grabbed) {
                        if (!entity.m_6084_()) continue;
                        BeamSpellKit.hit(level, caster, params, entity, params.getFloat("damage", 5.0f), "irons_spellbooks:evocation");
                    }
                } else if (indexInCycle == 0) {
                    // Index 0 is the fully open point, and it includes the very first task at t =
                    // 0.
                    SpellMakerUtil.playSoundId(level, center, "minecraft:block.note_block.harp", 1.0f, 0.7f);
                }
            }, t);
        }
    }
}
