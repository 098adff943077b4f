/*
 * Defines a spell that plants a fork prop at a ground point near the aimed enemy, then schedules
 * two kinds of work through DelayedTaskScheduler. Ring tasks, at delays 1 up to the rounded-up
 * radius, draw growing particle circles and add every enemy they reach to a shared set of entity
 * ids. Hum tasks start one tick after the last ring and repeat every pulse ticks until the
 * resonate duration. Each hum reads that set, links caught enemies standing close together, and
 * damages and nudges them, so an enemy once caught stays eligible for every later hum.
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
 * Tuning Fork (unique). Strikes a fork into the ground near the aimed enemy.
 *
 * - Rings expand outward one block per tick up to the radius; enemies they
 *   reach are caught in the field.
 * - Every {@code pulseTicks} the fork hums until {@code resonateTicks}: caught
 *   enemies within {@code linkDistance} of each other are linked and take
 *   {@code linkDamage} per link; unlinked ones take {@code damage}.
 */
public class TuningForkSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "tuning_fork"; }

    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }

    @Override public String displayName() { return "Tuning Fork"; }

    /**
     * The template's own fields come first, then a cyan wave beam preset and the shared
     * damage-over-time, particle-slot and spell-only groups. cast and hum read these keys with the
     * same defaults.
     */
    @Override public List<ParamDef> params() {
        List<ParamDef> list = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:lightning_rod", "Fork Visual"),
                ParamDef.particleParam("particle", "minecraft:note", "Note Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 20.0f, "Range"),
                ParamDef.floatParam("radius", 10.0f, "Resonance Radius"),
                ParamDef.floatParam("linkDistance", 4.0f,
                        "Enemies This Close Get Linked"),
                ParamDef.intParam("resonateTicks", 80, "Resonates For (ticks)"),
                ParamDef.intParam("pulseTicks", 10, "Ticks Between Hums"),
                ParamDef.floatParam("damage", 1.0f, "Lone Enemy Damage per Hum"),
                ParamDef.floatParam("linkDamage", 3.0f, "Damage per Link per Hum")));
        // Cyan wave beams for the links.
        list.addAll(BeamSpellKit.beams("Wave", "#7FE8FF", 3, 0.07f, Map.of(
                "beamJitter", "0.15", "beamPulse", "0.8")));
        list.addAll(SpellMakerUtil.dotParams(false));
        list.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:note"));
        list.addAll(SpellMakerUtil.spellOnlyParams());
        return list;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A bound spell override replaces the whole cast when it returns true.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Range is floored at 2 blocks.
        Vec3 struck = DrawnSpellUtil.enemyGroundPoint(level, caster,
                Math.max(2.0f, values.getFloat("range", 20.0f)));
        // Radius and duration are floored at 2 and 10; the default radius of 10 means ten rings.
        double radius = Math.max(2.0f, values.getFloat("radius", 10.0f));
        int duration = Math.max(10, values.getInt("resonateTicks", 80));
        ParticleOptions particle = SpellFx.particle(values, "particle",
                "minecraft:note", ParticleTypes.f_123758_);

        // The fork lives duration + 10 ticks and is placed once, 1 block above the strike point
        // and pointing straight up.
        SpellVisualProp fork = SpellVisualProp.spawn(level, struck.m_82520_(0, 1.0, 0),
                values, "mainVisual", "minecraft:lightning_rod", duration + 10);
        fork.place(struck.m_82520_(0, 1.0, 0), new Vec3(0, 1, 0));
        SpellMakerUtil.playSoundId(level, struck,
                "minecraft:block.note_block.bell", 1.5f, 0.5f);
        SpellMakerUtil.playSoundId(level, struck,
                "minecraft:block.amethyst_block.resonate", 1.5f, 0.6f);

        // Rings expand outward one block per tick, catching the enemies they reach.
        Set<UUID> field = new HashSet<>();
        // Ring r runs at delay r, so the wave grows one block per tick; a radius of 3.5 gives
        // rings 1 through 4.
        for (int r = 1; r <= (int) Math.ceil(radius); r++) {
            final int ring = r;
            DelayedTaskScheduler.schedule(() -> {
                // Six points per block of radius keeps the spacing roughly even: ring 1 has 6
                // points and ring 10 has 60.
                int pts = ring * 6;
                for (int i = 0; i < pts; i++) {
                    double a = (Math.PI * 2) * i / pts;
                    SpellParticles.send(level, particle,
                            struck.f_82479_ + Math.cos(a) * ring, struck.f_82480_ + 0.3,
                            struck.f_82481_ + Math.sin(a) * ring, 1, 0, 0, 0, 0.5);
                }
                // Each ring queries enemies within its own radius, so inner enemies are added
                // again and the set drops the duplicates. The set is only ever added to, never
                // cleared.
                for (LivingEntity enemy : DrawnSpellUtil.enemiesNear(
                        level, caster, struck, ring)) {
                    field.add(enemy.m_20148_());
                }
            }, r);
        }

        // Hum spacing is floored at 2 ticks.
        int pulse = Math.max(2, values.getInt("pulseTicks", 10));
        // With radius 10, warmup is 11, and the default pulse of 10 gives hums at 11, 21, … 71:
        // seven before tick 80. If the duration is not past warmup, no hum runs at all.
        int warmup = (int) Math.ceil(radius) + 1;
        for (int t = warmup; t < duration; t += pulse) {
            // Every hum shares the same field set, which the earlier ring tasks filled.
            DelayedTaskScheduler.schedule(() -> hum(level, caster, values,
                    particle, struck, radius, field, pulse), t);
        }
    }

    /**
     * An enemy must be both in the field set and within radius + 6 of the fork to take part, so a
     * caught enemy who moves farther away skips this hum but can rejoin later.
     */
    private void hum(ServerLevel level, LivingEntity caster, ParamValues values,
                     ParticleOptions particle, Vec3 struck, double radius,
                     Set<UUID> field, int pulse) {
        // Only caught enemies still within radius + 6 of the fork take part.
        List<LivingEntity> held = new ArrayList<>();
        for (LivingEntity enemy : DrawnSpellUtil.enemiesNear(
                level, caster, struck, radius + 6.0)) {
            if (field.contains(enemy.m_20148_())) held.add(enemy);
        }
        // Link distance is floored at 0.5 and compared below against its square.
        double linkDistance = Math.max(0.5f, values.getFloat("linkDistance", 4.0f));
        // Pair off the held enemies; each linked pair strings a line.
        Map<UUID, Integer> linksOf = new HashMap<>();
        // Each unordered pair is checked once, because b starts after a, so n enemies need
        // n(n-1)/2 checks; both members of a linked pair gain one link.
        for (int a = 0; a < held.size(); a++) {
            for (int b = a + 1; b < held.size(); b++) {
                LivingEntity e1 = held.get(a), e2 = held.get(b);
                if (e1.m_20280_(e2) <= linkDistance * linkDistance) {
                    linksOf.merge(e1.m_20148_(), 1, Integer::sum);
                    linksOf.merge(e2.m_20148_(), 1, Integer::sum);
                    // Beam endpoints are captured at hum time at half the enemy's height, so the
                    // drawn link stays where they stood even if they move.
                    Vec3 p1 = e1.m_20182_().m_82520_(0, e1.m_20206_() * 0.5, 0);
                    Vec3 p2 = e2.m_20182_().m_82520_(0, e2.m_20206_() * 0.5, 0);
                    // The link beam is redrawn every 2 ticks until the next hum; with a pulse of
                    // 10, draws fall at delays 0, 2, 4, 6 and 8 from this hum.
                    for (int w = 0; w < pulse; w += 2) {
                        DelayedTaskScheduler.schedule(() -> BeamSpellKit.draw(
                                level, values, List.of(p1, p2), particle), w);
                    }
                }
            }
        }
        for (LivingEntity enemy : held) {
            int links = linksOf.getOrDefault(enemy.m_20148_(), 0);
            // A lone enemy takes the flat damage; a linked one takes links times linkDamage, so an
            // enemy linked to three others takes 9 at the default of 3.
            float hurt = links == 0
                    ? values.getFloat("damage", 1.0f)
                    : links * values.getFloat("linkDamage", 3.0f);
            BeamSpellKit.hit(level, caster, values, enemy, hurt,
                    "irons_spellbooks:evocation");
            // Adds a random horizontal nudge of up to about 0.1 either way on each axis to the
            // current velocity.
            enemy.m_20256_(enemy.m_20184_().m_82520_(
                    (level.f_46441_.m_188500_() - 0.5) * 0.2, 0,
                    (level.f_46441_.m_188500_() - 0.5) * 0.2));
            enemy.f_19864_ = true;
            // One particle is spawned above the head, plus one more per link.
            SpellParticles.send(level, particle,
                    enemy.m_20185_(), enemy.m_20186_() + enemy.m_20206_() + 0.3,
                    enemy.m_20189_(), 1 + links, 0.3, 0.1, 0.3, 0.5);
        }
        // The chime plays only when someone was held, and its pitch rises 0.05 per held enemy:
        // four enemies give 0.8.
        if (!held.isEmpty()) {
            SpellMakerUtil.playSoundId(level, struck,
                    "minecraft:block.amethyst_block.chime", 1.0f,
                    0.6f + held.size() * 0.05f);
        }
    }
}
