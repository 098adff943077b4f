/*
 * Builds the Tetromino Drop spell. cast picks one of the SHAPES entries at random and centers its
 * four cells on their average. It schedules fallTicks + 1 fall tasks, which lower four block
 * visuals along an eased curve and turn them a quarter turn. At the landing delay, enemies inside
 * any rotated square are crushed once each. cellPos turns grid offsets into world positions for
 * the falling blocks, the landing outline drawn by outline, and the crush squares.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Drops a random tetromino from {@code height} onto the aimed ground. The piece turns a quarter
 * turn while it falls, its landing outline is shown below it, and on landing it crushes the
 * enemies standing on each square.
 */
public class TetrominoDropSpellTemplate implements SpellMakerTemplate {
    /**
     * Seven shapes, each four {x, z} grid cells. cast assumes exactly four cells: it divides by 4
     * for the average and spawns and moves four visuals.
     */
    private static final int[][][] SHAPES = {
            {{0, 0}, {1, 0}, {2, 0}, {3, 0}},
            {{0, 0}, {1, 0}, {0, 1}, {1, 1}},
            {{0, 0}, {1, 0}, {2, 0}, {1, 1}},
            {{1, 0}, {2, 0}, {0, 1}, {1, 1}},
            {{0, 0}, {1, 0}, {1, 1}, {2, 1}},
            {{0, 0}, {0, 1}, {0, 2}, {1, 2}},
            {{1, 0}, {1, 1}, {1, 2}, {0, 2}}
    };

    @Override public String id() { return "tetromino_drop"; }
    @Override public TemplateCategory category() { return TemplateCategory.GEOMETRY; }
    @Override public String displayName() { return "Tetromino Drop"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:cyan_concrete", "Block Visual"),
                ParamDef.particleParam("particle", "minecraft:end_rod", "Outline Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 22.0F, "Range"),
                ParamDef.floatParam("cell", 1.8F, "Square Size"),
                ParamDef.floatParam("height", 14.0F, "Drop Height"),
                ParamDef.intParam("fallTicks", 18, "Fall Time (ticks)"),
                ParamDef.floatParam("damage", 16.0F, "Crush Damage"),
                ParamDef.intParam("stayTicks", 30, "Pieces Stay For (ticks)")));
        out.addAll(BeamSpellKit.beams("Pulse Stream", "#33E0FF", 3, 0.06F));
        out.addAll(SpellMakerUtil.dotParams(false));
        out.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:end_rod"));
        out.addAll(SpellMakerUtil.spellOnlyParams());
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues p) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, p)) return;
        float range = Math.max(2.0F, p.getFloat("range", 22.0F));
        Vec3 surface = DrawnSpellUtil.enemyGroundPoint(level, caster, range);
        Vec3 center = surface.m_82520_(0.0, 0.05, 0.0);
        // The index comes from m_188503_ called with SHAPES.length, which keeps it inside the
        // array.
        int[][] shape = SHAPES[level.f_46441_.m_188503_(SHAPES.length)];
        double cell = Math.max(0.6F, p.getFloat("cell", 1.8F));
        double height = Math.max(3.0F, p.getFloat("height", 14.0F));
        int fall = Math.max(2, p.getInt("fallTicks", 18));
        int stay = Math.max(1, p.getInt("stayTicks", 30));
        ParticleOptions particle = SpellFx.particle(p, "particle",
                "minecraft:end_rod", ParticleTypes.f_123810_);
        // mx and mz are the average cell coordinates. For {0,0},{1,0},{2,0},{1,1} they are 1 and
        // 0.25, so rotating the centered offsets spins the piece about its middle.
        double mx = 0.0;
        double mz = 0.0;
        for (int[] part : shape) {
            mx += part[0] / 4.0;
            mz += part[1] / 4.0;
        }
        double ang = SpellFacing.yaw(caster);

        List<double[]> parts = new ArrayList<>();
        for (int[] part : shape) {
            // Offsets are scaled by the square size. With cell 1.8, the cell {0,0} above becomes
            // (-1.8, -0.45).
            parts.add(new double[]{(part[0] - mx) * cell, (part[1] - mz) * cell});
        }
        List<SpellVisualProp> visuals = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // All four visuals start stacked at height above the center. They live fall + stay + 4
            // ticks, so stayTicks only sets how long they remain after landing.
            visuals.add(SpellVisualProp.spawn(level, center.m_82520_(0.0, height, 0.0),
                    p, "mainVisual", "minecraft:cyan_concrete", fall + stay + 4));
        }
        SpellMakerUtil.playSoundId(level, center, "minecraft:block.note_block.bit", 1.2F, 1.2F);
        // The loop runs to fall inclusive, so the last fall task, at fraction 1, puts the blocks
        // at drop 0.
        for (int t = 0; t <= fall; t++) {
            final int step = t;
            DelayedTaskScheduler.schedule(() -> {
                double fraction = step / (double) fall;
                // The easing falls slowly at first and then speeds up. With height 14 the drop is
                // 14 at the start, 10.5 halfway and 0 at the end.
                double eased = 1.0 - fraction * fraction;
                // The turn reaches its full quarter once fraction × 1.4 passes 1, which is step 13
                // of 18 with the defaults. After that the piece falls without turning.
                double dropAngle = ang + Math.PI / 2.0 * Math.min(1.0, fraction * 1.4);
                double drop = height * eased;
                for (int i = 0; i < 4; i++) {
                    Vec3 pos = cellPos(center, parts.get(i), dropAngle)
                            .m_82520_(0.0, drop + cell * 0.5, 0.0);
                    visuals.get(i).place(pos, null);
                    // Every other step, the outline is drawn at the final angle ang + π/2, so it
                    // shows exactly the squares the landing task will test.
                    if (step % 2 == 0) {
                        outline(level, p, particle, cellPos(center, parts.get(i),
                                ang + Math.PI / 2.0), cell, ang + Math.PI / 2.0);
                    }
                }
            }, t);
        }
        // Scheduled at delay fall, the same delay as the last fall task.
        DelayedTaskScheduler.schedule(() -> {
            // landing: dust and crush the enemies standing on each square
            double landAngle = ang + Math.PI / 2.0;
            SpellMakerUtil.playSoundId(level, center, "minecraft:block.anvil.land", 1.0F, 0.5F);
            SpellMakerUtil.playSoundId(level, center, "minecraft:entity.generic.explode", 0.6F, 1.4F);
            Set<UUID> crushed = new HashSet<>();
            // alongAxis and crossAxis are the unit directions of a square's sides at the landing
            // angle.
            Vec3 alongAxis = new Vec3(Math.cos(landAngle), 0.0, Math.sin(landAngle));
            Vec3 crossAxis = new Vec3(-Math.sin(landAngle), 0.0, Math.cos(landAngle));
            for (double[] part : parts) {
                Vec3 sq = cellPos(center, part, landAngle);
                SpellParticles.send(level, ParticleTypes.f_123796_, sq.f_82479_, sq.f_82480_ + 0.2,
                        sq.f_82481_, 6, cell * 0.3, 0.1, cell * 0.3, 0.05);
                // enemiesNear with radius cell gives a rough candidate set. The next test keeps an
                // enemy only when both m_82526_ values of its offset against the two axes are
                // within cell / 2 + 0.3, which is 1.2 with cell 1.8.
                for (LivingEntity e : DrawnSpellUtil.enemiesNear(level, caster, sq, cell)) {
                    Vec3 d = e.m_20182_().m_82546_(sq);
                    if (Math.abs(d.m_82526_(alongAxis)) > cell / 2.0 + 0.3
                            || Math.abs(d.m_82526_(crossAxis)) > cell / 2.0 + 0.3) continue;
                    // The shared crushed set stops an enemy standing across two squares from being
                    // hit twice.
                    if (crushed.add(e.m_20148_())) {
                        BeamSpellKit.hit(level, caster, p, e,
                                p.getFloat("damage", 16.0F), "irons_spellbooks:evocation");
                        // The entity keeps the x and z of its m_20184_, and -0.5 is set as the y
                        // passed to m_20334_.
                        e.m_20334_(e.m_20184_().f_82479_, -0.5, e.m_20184_().f_82481_);
                        e.f_19864_ = true;
                    }
                }
            }
        }, fall);
    }

    /** Rotates a grid offset by yaw on the horizontal plane and adds it to the center. */
    private static Vec3 cellPos(Vec3 center, double[] part, double yaw) {
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        // This is the standard rotation on the x-z plane, and y is unchanged. With yaw π/2 the
        // offset {1, 0} becomes (0, 1) added to center.
        return center.m_82520_(part[0] * cos - part[1] * sin, 0.0, part[0] * sin + part[1] * cos);
    }

    private static void outline(ServerLevel level, ParamValues p, ParticleOptions particle,
                                Vec3 center, double cell, double yaw) {
        // The five corners repeat the first one, so the drawn path closes the square. Each point
        // is lifted 0.05, which is 0.1 above the ground point given cast's own 0.05 offset.
        double h = cell / 2.0;
        double[][] corners = {{-h, -h}, {h, -h}, {h, h}, {-h, h}, {-h, -h}};
        List<Vec3> pts = new ArrayList<>();
        for (double[] c : corners) {
            pts.add(cellPos(center, c, yaw).m_82520_(0.0, 0.05, 0.0));
        }
        BeamSpellKit.draw(level, p, pts, particle);
    }
}
