/*
 * Builds a timed spell in which two toothed particle gears, each carrying a spawned visual prop,
 * turn in opposite directions beside a hub placed at the enemy ground point and drift along the
 * caster's flat facing. params() declares the tunable values, and cast() reads and clamps them,
 * then queues one task per tick on DelayedTaskScheduler. Each task recomputes the gear centers
 * from its own step index, redraws both gears through drawGear and moves the two props, which are
 * spawned once and shared by all tasks. Enemies near the hub are pulled in, and those within reach
 * are held and damaged every fourth step.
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
import com.example.myspellsaddon.spellmaker.VisualTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Clockwork Gears — two toothed gears spin open at a hub and roll forward as
 * they turn, carrying their visuals; foes near the hub are pulled into the
 * teeth, and those close enough are held and ground.
 */
public class ClockworkGearsSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "clockwork_gears"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Clockwork Gears"; }

    @Override
    public List<ParamDef> params() {
        // cast passes these same numbers as its getFloat and getInt fallbacks, so a default
        // changed here should be matched there.
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:clock", "Hub Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Grinding Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 20.0F, "Range"),
                ParamDef.floatParam("radius", 2.5F, "Gear Radius"),
                ParamDef.intParam("teeth", 12, "Teeth per Gear"),
                ParamDef.floatParam("spin", 6.0F, "Spin (degrees per tick)"),
                ParamDef.floatParam("roll", 0.05F, "Roll Forward (blocks per tick)"),
                ParamDef.intParam("durationTicks", 100, "Duration (ticks)"),
                ParamDef.floatParam("pull", 0.35F, "Pull Into the Teeth"),
                ParamDef.floatParam("damage", 3.0F, "Grind Damage (every 4 ticks)")
        ));
        out.addAll(BeamSpellKit.beams("Smooth Beam", "#D9A441", 3, 0.09F,
                Map.of("beamCoreColor", "#FFF0C2")));
        out.addAll(SpellMakerUtil.dotParams(false));
        out.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        out.addAll(SpellMakerUtil.spellOnlyParams());
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        // When this returns true the bound spell override has taken the cast, and none of the gear
        // effect below runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) return;
        VisualTransform.Facing facing = VisualTransform.read(params, "mainVisual").facing();
        boolean flatMode = facing == VisualTransform.Facing.FLAT;     // flat = gears lie horizontal
        boolean billboardMode = facing == VisualTransform.Facing.BILLBOARD;
        // The hub lies at least 2 blocks out, and is raised 0.4 above the ground point for flat
        // gears and 1.2 for upright ones.
        Vec3 hub = DrawnSpellUtil.enemyGroundPoint(level, caster,
                Math.max(2.0F, params.getFloat("range", 20.0F)))
                .m_82520_(0.0, flatMode ? 0.4 : 1.2, 0.0);
        Vec3 fwd = SpellFx.flatForward(caster);
        // Turning the flat forward a quarter turn about the vertical gives a horizontal side axis:
        // for forward (1,0,0) this is (0,0,1), and its dot product with forward is always zero.
        Vec3 right = new Vec3(-fwd.f_82481_, 0.0, fwd.f_82479_);
        // Clamps: gear radius at least 1, teeth between 4 and 32 (so 40 becomes 32), and duration
        // at least 10 ticks.
        double gearRadius = Math.max(1.0F, params.getFloat("radius", 2.5F));
        int teeth = Math.max(4, Math.min(32, params.getInt("teeth", 12)));
        int ticks = Math.max(10, params.getInt("durationTicks", 100));

        ParticleOptions particle = SpellFx.particle(params, "particle", "minecraft:crit", ParticleTypes.f_123797_);
        // Both props live ticks + 2, which outlasts the last step at delay ticks - 1, so they
        // still exist when that step places them.
        SpellVisualProp leftGear = SpellVisualProp.spawn(level, hub, params, "mainVisual", "minecraft:clock", ticks + 2);
        SpellVisualProp rightGear = SpellVisualProp.spawn(level, hub, params, "mainVisual", "minecraft:clock", ticks + 2);
        SpellMakerUtil.playSoundId(level, hub, "minecraft:block.piston.extend", 1.0F, 0.6F);

        // One task is queued per step, delayed by the step count; each derives every position from
        // s alone, so no step relies on an earlier one having run.
        for (int step = 0; step < ticks; step++) {
            final int s = step;
            DelayedTaskScheduler.schedule(() -> {
                // The hub slides roll blocks per step along forward; with the defaults the last
                // step (s = 99) sits 4.95 blocks ahead of the start.
                Vec3 center = hub.m_82549_(fwd.m_82490_(params.getFloat("roll", 0.05F) * s));
                // The gear's turning plane: vertical wheels (side/world-up) by
                // default; flat mode lays them flat (side/forward), and
                // billboards turn them to face the caster.
                Vec3 wheelRight = right;
                Vec3 wheelUp = new Vec3(0.0, 1.0, 0.0);
                if (flatMode) {
                    wheelUp = fwd;
                } else if (billboardMode) {
                    Vec3 toFace = caster.m_146892_().m_82546_(center);
                    Vec3 edge = toFace.m_82537_(new Vec3(0.0, 1.0, 0.0));
                    // When the line to the caster's eyes is almost vertical, the cross product is
                    // near zero and cannot be normalized, so the default upright plane is kept.
                    if (edge.m_82556_() > 1.0E-6) {
                        wheelRight = edge.m_82541_();
                        // Crossing the side axis with the direction to the caster gives an up axis
                        // at right angles to both, so the gear plane faces the caster.
                        wheelUp = wheelRight.m_82537_(toFace).m_82541_();
                    }
                }
                // The centers are 2 × radius apart along the side axis, so both base circles touch
                // at the hub and the 0.35 teeth overlap there.
                Vec3 leftCenter = center.m_82549_(wheelRight.m_82490_(-gearRadius));
                Vec3 rightCenter = center.m_82549_(wheelRight.m_82490_(gearRadius));
                // Spin is in degrees per tick and grows with s: at 6 degrees, step 15 has turned a
                // quarter circle.
                double turn = Math.toRadians(params.getFloat("spin", 6.0F) * s);
                drawGear(level, params, particle, leftCenter, wheelRight, wheelUp, gearRadius, teeth, turn);
                // The second gear turns the other way and is offset by pi / teeth, half of one
                // tooth period (2pi / teeth), so its teeth fall between the first gear's teeth.
                drawGear(level, params, particle, rightCenter, wheelRight, wheelUp, gearRadius, teeth,
                        -turn + Math.PI / teeth);
                leftGear.place(leftCenter, fwd);
                rightGear.place(rightCenter, fwd);
                // Foes near the hub are pulled in; those close enough are held and ground.
                for (LivingEntity enemy : DrawnSpellUtil.enemiesNear(level, caster, center, gearRadius * 2.0 + 1.5)) {
                    // The distance is measured from the enemy's mid-height to the hub, so tall and
                    // short foes are judged at their centers.
                    Vec3 toHub = center.m_82546_(enemy.m_20182_().m_82520_(0.0, enemy.m_20206_() * 0.5, 0.0));
                    // Within 1.4 blocks of the hub the foe is held, with its motion zeroed every
                    // step; on steps 0, 4, 8 and so on it also takes grind damage and a particle
                    // burst.
                    if (toHub.m_82556_() < 1.4 * 1.4) {
                        enemy.m_20256_(Vec3.f_82478_);
                        enemy.f_19864_ = true;
                        if (s % 4 == 0) {
                            BeamSpellKit.hit(level, caster, params, enemy,
                                    params.getFloat("damage", 3.0F), "irons_spellbooks:evocation");
                            SpellParticles.send(level, particle, center.f_82479_, center.f_82480_, center.f_82481_, 6,
                                    0.3, 0.3, 0.3, 0.2);
                        }
                        // Held foes skip the pull below.
                        continue;
                    }
                    // Other foes get a velocity of pull blocks per tick aimed at the hub; the
                    // vertical part is clamped at zero, so a hub below a foe never drives it
                    // downward.
                    Vec3 pull = toHub.m_82541_().m_82490_(params.getFloat("pull", 0.35F));
                    enemy.m_20334_(pull.f_82479_, Math.max(0.0, pull.f_82480_), pull.f_82481_);
                    enemy.f_19864_ = true;
                }
                // The grinding sound plays on steps 0, 6, 12 and so on, not every tick.
                if (s % 6 == 0) {
                    SpellMakerUtil.playSoundId(level, center, "minecraft:block.grindstone.use", 0.6F, 0.8F);
                }
            }, step);
        }
    }

    /**
     * Traces one gear outline and three spokes in the plane spanned by right and up, rotated by
     * turn radians, and draws each one with BeamSpellKit.draw.
     */
    private static void drawGear(ServerLevel level, ParamValues params, ParticleOptions particle,
                                 Vec3 center, Vec3 right, Vec3 up, double radius, int teeth, double turn) {
        List<Vec3> ring = new ArrayList<>();
        // There are four vertices per tooth: remainders 1 and 2 sit 0.35 past the radius and
        // remainders 0 and 3 sit on it, so each tooth is a flat-topped bump.
        int segments = teeth * 4;
        // Running to segments inclusive repeats the starting angle at the end, which closes the
        // ring; 12 teeth give 48 segments and 49 points.
        for (int i = 0; i <= segments; i++) {
            double angle = turn + 2.0 * Math.PI * i / segments;
            // Teeth: alternate the two outer vertices of each tooth period.
            double r = (i % 4 == 1 || i % 4 == 2) ? radius + 0.35 : radius;
            ring.add(center.m_82549_(right.m_82490_(Math.cos(angle) * r))
                    .m_82549_(up.m_82490_(Math.sin(angle) * r)));
        }
        BeamSpellKit.draw(level, params, ring, particle);
        for (int i = 0; i < 3; i++) {     // hub spokes
            // The spokes are 120 degrees apart, turn with the gear and reach the base radius, not
            // the tooth tips.
            double angle = turn + 2.0 * Math.PI * i / 3.0;
            BeamSpellKit.draw(level, params, List.of(center,
                    center.m_82549_(right.m_82490_(Math.cos(angle) * radius))
                            .m_82549_(up.m_82490_(Math.sin(angle) * radius))), particle);
        }
    }
}
