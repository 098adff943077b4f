/*
 * Builds a trailing visual and optional landing and cast effects for entities spawned while a
 * spell cast is in progress. onJoin registers each new Projectile or FallingBlockEntity against
 * the ParamValues returned by SpellCastContext.current(). onServerTick then samples each tracked
 * entity once per tick and keeps a rolling history of points. It redraws the trail from that
 * history and, when the entity goes away or times out, plays the landing effect at its last
 * sampled point. onCast is separate from tracking and only plays the cast effect, while params()
 * supplies the parameter definitions that every lookup here reads back by key.
 */
package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.particle.TintedParticleOptions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Universal "make any launched visual travel with a moving trail" — re-plants the BeamFx shapes along the
 * historical path of projectiles and falling blocks created by a cast, and plays an optional landing effect
 * where they stop plus an optional cast effect at the caster's feet.
 *
 * Tracking is applied only to objects the current cast actually created (via {@link SpellCastContext}) and
 * only while the spell's {@code vfxTrail} / {@code vfxImpact} params are set, so the whole system is a no-op
 * for the default parameters. Trail shapes reuse {@link BeamFx#pathWith}.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpellVfx {

    /**
     * Both caps are checked only when an entity is registered, so an entity that is already
     * tracked is never dropped because a cap is reached.
     */
    private static final int MAX_TRACKED = 400;   // global cap across every cast in flight
    private static final int MAX_PER_EFFECT = 24; // cap per cast's parameter set

    /**
     * Keyed by reference identity, so two distinct entities are always tracked separately even if
     * they compare equal; each entry lives until onServerTick removes it.
     */
    private static final Map<Entity, Tracked> TRACKED = new IdentityHashMap<>();
    /**
     * Counts how many entities each parameter set has registered; the shown code only ever
     * increments it, so after 24 registrations for one ParamValues instance every later entity
     * from it is ignored.
     */
    private static final Map<ParamValues, Integer> COUNTS = new WeakHashMap<>();

    private SpellVfx() {}

    /** The trail and landing / cast effect params every template gets. */
    public static List<ParamDef> params() {
        return List.of(
                ParamDef.boolParam("vfxTrail", false, "Trail Behind Launched Visuals (projectiles, waves, props, blocks)"),
                new ParamDef("vfxTrailStyle", ParamType.BEAM_STYLE, "Smooth Beam", "Trail Style"),
                new ParamDef("vfxTrailColor", ParamType.COLOR, "#66CCFF", "Trail Color"),
                new ParamDef("vfxTrailTailColor", ParamType.COLOR, "", "Trail Tail Color (blank = same)"),
                new ParamDef("vfxTrailCoreColor", ParamType.COLOR, "#FFFFFF", "Trail Core Color"),
                ParamDef.floatParam("vfxTrailWidth", 0.25f, "Trail Width"),
                ParamDef.intParam("vfxTrailLength", 12, "Trail Length (ticks of movement)"),
                ParamDef.floatParam("vfxTrailJitter", 0.35f, "Trail Jaggedness / Twist Size"),
                ParamDef.boolParam("vfxTrailSparkleOn", true, "Trail Sparkles On"),
                ParamDef.intParam("vfxTrailSparkles", 2, "Trail Sparkles per Tick"),
                ParamDef.particleParam("vfxTrailParticle", "minecraft:end_rod", "Trail Sparkle Particle"),
                new ParamDef("vfxTrailSparkleColor", ParamType.COLOR, "", "Trail Sparkle Color (blank = trail colors)"),

                new ParamDef("vfxImpact", ParamType.BEAM_STYLE, "None", "Landing Effect (where launched visuals stop)"),
                new ParamDef("vfxCastImpact", ParamType.BEAM_STYLE, "None", "Cast Effect (at your feet when it fires)"),
                ParamDef.floatParam("vfxImpactSize", 1.5f, "Landing / Cast Effect Size"),
                new ParamDef("vfxImpactColor", ParamType.COLOR, "", "Landing / Cast Effect Color (blank = trail colors)"),
                ParamDef.intParam("vfxImpactTicks", 16, "Landing / Cast Effect Duration (ticks)"));
    }

    /** True if the current context's params ask for any tracking at all. */
    private static boolean wantsTracking(ParamValues v) {
        // A cast effect alone does not count, because it plays once in onCast and needs no
        // per-tick state.
        return v.getBoolean("vfxTrail", false)
                || BeamFx.impactIndex(v.getString("vfxImpact", "None")) > 0;
    }

    /** Plays the configured cast effect at the caster's feet. */
    public static void onCast(ServerLevel level, LivingEntity owner, ParamValues v) {
        // An index of 0 or below means "None", so with the default parameters nothing is spawned.
        int impactType = BeamFx.impactIndex(v.getString("vfxCastImpact", "None"));
        if (impactType > 0) impact(level, v, impactType, owner.m_20182_().m_82520_(0, 0.2, 0), new Vec3(0, -1, 0));
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent e) {
        // Runs only when m_5776_ is false and the entity was freshly added rather than loaded from
        // disk, so reloaded chunks never start new trails.
        if (e.getLevel().m_5776_() || e.loadedFromDisk()) return;
        ParamValues v = SpellCastContext.current();
        // A null context means no cast is running, so entities spawned outside a cast are never
        // tracked.
        if (v == null) return;
        Entity ent = e.getEntity();
        boolean visual = ent instanceof Projectile || ent instanceof FallingBlockEntity;
        if (!visual || TRACKED.size() >= MAX_TRACKED || !wantsTracking(v)) return;
        int n = COUNTS.getOrDefault(v, 0);
        if (n >= MAX_PER_EFFECT) return;
        COUNTS.put(v, n + 1);
        // The starting point is stored as `last` so that the first tick's movement is measured
        // against where the entity appeared.
        TRACKED.put(ent, new Tracked(v, ent.m_20182_().m_82520_(0, ent.m_20206_() * 0.5, 0)));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Working only in the END phase samples every tracked entity exactly once per server tick.
        if (e.phase != TickEvent.Phase.END || TRACKED.isEmpty()) return;
        Iterator<Map.Entry<Entity, Tracked>> it = TRACKED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Entity, Tracked> en = it.next();
            Entity ent = en.getKey();
            Tracked t = en.getValue();
            // Entities not in a ServerLevel are dropped with no landing effect, because impact
            // needs a ServerLevel to spawn into.
            if (!(ent.m_9236_() instanceof ServerLevel level)) { it.remove(); continue; }
            // An entity is removed when m_213877_ reports true, or when its age passes 1200 ticks.
            // In either case the landing effect fires at the last sampled point.
            if (ent.m_213877_() || ++t.age > 1200) { it.remove(); impact(level, t); continue; }
            Vec3 pos = ent.m_20182_().m_82520_(0, ent.m_20206_() * 0.5, 0);
            Vec3 delta = pos.m_82546_(t.last);
            // Movement at or below 0.0025 on m_82556_ counts as standing still, which leaves both
            // the motion and the history unchanged.
            if (delta.m_82556_() > 0.0025) {
                t.motion = delta;
                t.history.addLast(pos);
                // The trail length is clamped to 2..80 points: 12 stays 12, 0 becomes 2 and 500
                // becomes 80.
                int len = Math.max(2, Math.min(80, t.values.getInt("vfxTrailLength", 12)));
                while (t.history.size() > len) t.history.removeFirst();
            } else if (!t.history.isEmpty()) {
                // A visual that stopped moving drops its oldest point each tick, so the trail tapers to
                // nothing instead of re-lighting the same spot every tick.
                t.history.removeFirst();
            }
            // The point is updated on every tick, moving or not, so the next delta is measured
            // from the current spot.
            t.last = pos;
            // Two points are the minimum for a segment. The history is copied so that drawing
            // works on a snapshot rather than the live deque.
            if (t.values.getBoolean("vfxTrail", false) && t.history.size() >= 2)
                trail(level, t.values, new ArrayList<>(t.history));
        }
    }

    /**
     * Converts the vfxTrail* values into the beam* keys that BeamFx.pathWith reads, then draws the
     * path oldest point first.
     */
    private static void trail(ServerLevel level, ParamValues v, List<Vec3> points) {
        String head = v.getString("vfxTrailColor", "#66CCFF");
        String tail = v.getString("vfxTrailTailColor", "");
        Map<String, String> p = new HashMap<>();
        p.put("beamStyle", v.getString("vfxTrailStyle", "Smooth Beam"));
        // When a tail colour is set, the head colour moves to the end. For example, head #66CCFF
        // with tail #FF0000 gives beamColor #FF0000 and beamEndColor #66CCFF; with a blank tail
        // only beamColor is set, to the head colour.
        p.put("beamColor", tail.isBlank() ? head : tail);
        p.put("beamEndColor", tail.isBlank() ? "" : head);
        p.put("beamCoreColor", v.getString("vfxTrailCoreColor", "#FFFFFF"));
        p.put("beamWidth", String.valueOf(v.getFloat("vfxTrailWidth", 0.25f)));
        p.put("beamJitter", String.valueOf(v.getFloat("vfxTrailJitter", 0.35f)));
        p.put("beamTaperStart", "1");
        p.put("beamTicks", "2");
        String sp = v.getString("vfxTrailParticle", "minecraft:end_rod");
        // Sparkles are off if the toggle is false, the particle id is blank or the id ends in
        // ":air".
        boolean sparkles = v.getBoolean("vfxTrailSparkleOn", true) && !sp.isBlank() && !sp.endsWith(":air");
        p.put("beamSparkles", String.valueOf(sparkles ? v.getInt("vfxTrailSparkles", 2) : 0));
        p.put("beamSparkleParticle", sp);
        p.put("beamSparkleColor", v.getString("vfxTrailSparkleColor", ""));
        p.put("beamKeepParticles", "false");

        // The particle style draws no beam, only a particle line between the two newest points.
        // The count is m_82554_ between them times 3, truncated and at least 2: a value of 2.0
        // gives 6, and 0.4 gives 2.
        if (BeamFx.styleIndex(p.get("beamStyle")) == BeamFx.PARTICLES) {
            if (!sparkles) return; // "none" style + sparkles off = nothing to draw
            ParticleOptions po = SpellMakerUtil.resolveParticle(v.getResourceLocation("vfxTrailParticle", "minecraft:end_rod"));
            int col = BeamFx.parseColor(v.getString("vfxTrailSparkleColor", ""), -1);
            // The tint applies only when the sparkle colour parses to a value of 0 or more and the
            // particle is a SimpleParticleType; otherwise the particle is used unchanged.
            ParticleOptions tinted = col >= 0 && po instanceof SimpleParticleType
                    ? new TintedParticleOptions(v.getResourceLocation("vfxTrailParticle", "minecraft:end_rod"), col) : po;
            Vec3 a = points.get(points.size() - 2), b = points.get(points.size() - 1);
            if (tinted != null)
                BeamFx.withoutBeams(() -> SpellMakerUtil.spawnParticleLine(level, tinted, a, b, Math.max(2, (int) (a.m_82554_(b) * 3.0))));
            return;
        }
        BeamFx.pathWith(new ParamValues(p), level, points, BeamFx.SMOOTH);
    }

    private static void impact(ServerLevel level, Tracked t) {
        int impactType = BeamFx.impactIndex(t.values.getString("vfxImpact", "None"));
        if (impactType <= 0) return;
        // An entity that never moved has zero motion, so the effect points straight down;
        // otherwise it uses the last motion passed through m_82541_.
        impact(level, t.values, impactType, t.last, t.motion.m_82556_() < 1.0e-6 ? new Vec3(0, -1, 0) : t.motion.m_82541_());
    }

    private static void impact(ServerLevel level, ParamValues v, int impactType, Vec3 at, Vec3 dir) {
        String c = v.getString("vfxImpactColor", "");
        // A blank impact colour falls back to both trail colours. A set impact colour always uses
        // a white core.
        int col = BeamFx.parseColor(c.isBlank() ? v.getString("vfxTrailColor", "#66CCFF") : c, 0x66CCFF);
        int core = BeamFx.parseColor(c.isBlank() ? v.getString("vfxTrailCoreColor", "#FFFFFF") : "#FFFFFF", 0xFFFFFF);
        BeamFx.impactAt(level, at, dir, impactType, col, core,
                v.getFloat("vfxImpactSize", 1.5f), v.getInt("vfxImpactTicks", 16), v.getString("vfxTrailParticle", "minecraft:end_rod"));
    }

    /**
     * Holds per-entity state that is read and written only from onJoin and onServerTick. The
     * history is ordered oldest first, newest last.
     */
    private static final class Tracked {
        final ParamValues values;
        final Deque<Vec3> history = new ArrayDeque<>();
        Vec3 last;
        Vec3 motion = Vec3.f_82478_;
        /**
         * Counts ticks since registration and drives the 1200-tick timeout.
         */
        int age;

        Tracked(ParamValues values, Vec3 at) {
            this.values = values;
            this.last = at;
        }
    }
}
