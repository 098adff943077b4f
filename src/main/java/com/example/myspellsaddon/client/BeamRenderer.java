/*
 * Draws spell beams and their end-point impact effects on the client from BeamPacket data. add
 * stores or refreshes Beam instances in a shared list, matched by style and origin, and a refresh
 * may also queue an Impact. onClientTick advances a private tick counter, fires particle sparkles,
 * and ages and expires both lists. onRenderLevel writes every beam's glow layers and every impact
 * into one glow batch, then a textured pass for style 4 beams. All animation reads clientTick plus
 * the frame's partial tick, so a paused game holds every effect still, and the static path helpers
 * emit camera-relative vertices with soft alpha edges.
 */
package com.example.myspellsaddon.client;

import com.example.myspellsaddon.network.BeamPacket;
import com.example.myspellsaddon.particle.ImageParticleOptions;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.function.DoubleUnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders spell beams and their impact effects. A beam keeps its last broadcast and is refreshed in place
 * while it keeps being re-sent, so a held beam does not flicker. Glow layers, pulse, tapering, strands,
 * flowing charges and particle sparkles are chosen through the {@link BeamPacket} fields.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BeamRenderer {

    /**
     * Cap on stored beams. When the list is full, add drops the entry at index 0, which is the
     * earliest one still stored, and that beam vanishes without fading.
     */
    private static final int MAX_BEAMS = 512;
    /**
     * World up axis. It is the reference direction for side vectors and tangent frames, and the
     * direction the aurora rays rise along.
     */
    private static final Vec3 UP = new Vec3(0, 1, 0);

    /**
     * Live beams in insertion order. They are changed only by add and onClientTick and read by
     * onRenderLevel, all through static state.
     */
    private static final List<Beam> BEAMS = new ArrayList<>();
    private static final List<Impact> IMPACTS = new ArrayList<>();
    private static final int MAX_IMPACTS = 256;

    /**
     * Counts unpaused client ticks while a world is loaded. refreshedAt, born, lastImpact and
     * every animation phase are measured in it. It is never reset, even when the lists are
     * cleared.
     */
    private static long clientTick;
    /**
     * Camera basis copied on every render. Impact.render uses it to face discs, rings and rays
     * toward the viewer, so between frames these hold the last rendered camera.
     */
    private static Vec3 camLeft = new Vec3(1, 0, 0);
    private static Vec3 camUp = new Vec3(0, 1, 0);

    private BeamRenderer() {}

    /**
     * Beams are matched by origin: a live beam of the same style and origin (with the same end, or else the
     * nearest end) is refreshed in place instead of stacking a new one. A beam is refreshed at most once per
     * client tick.
     */
    public static void add(BeamPacket packet) {
        // A path needs a start and an end. spawnImpact reads the last two points, and the tip
        // matching below reads the last one.
        if (packet.points.size() < 2) return;
        // Style -1: impact only; the beam itself is not kept.
        if (packet.style == -1) {
            // The temporary beam is never added to BEAMS. refresh only copies the packet and, when
            // impact > 0, spawns its impact, which keeps a reference to this beam for its later
            // spark burst. refreshedAt is still -1, so the flow stays non-continuous and a counted
            // flow delays the impact.
            Beam beam = new Beam();
            beam.born = clientTick;
            beam.refresh(packet);
            return;
        }
        // First pass is an exact match: same style, starts and tips within 0.3 blocks, and the
        // same point count. The refreshedAt guard lets a beam take at most one packet per tick, so
        // two beams sent from one origin in the same tick keep separate instances.
        for (Beam existing : BEAMS) {
            if (existing.refreshedAt != clientTick && existing.style == packet.style
                    && existing.matches(packet, true)) {
                existing.refresh(packet);
                return;
            }
        }
        // Second pass, for a re-aimed beam whose tip moved. Among same-style beams starting at the
        // packet's origin that have aged since their last refresh, take the one whose tip is
        // nearest the new tip. Example: stored tips 0.5 and 2.0 blocks from the new tip pick the
        // first.
        Beam tethered = null;
        double nearestSq = Double.MAX_VALUE;
        Vec3 packetTip = packet.points.get(packet.points.size() - 1);
        for (Beam existing : BEAMS) {
            if (existing.refreshedAt == clientTick || existing.age <= 0 || existing.style != packet.style
                    || !existing.matches(packet, false)) continue;
            double distanceSq = existing.points.get(existing.points.size() - 1).m_82557_(packetTip);
            if (distanceSq < nearestSq) {
                nearestSq = distanceSq;
                tethered = existing;
            }
        }
        if (tethered != null) {
            tethered.refresh(packet);
            return;
        }
        // Eviction comes before the add, so the list never grows past MAX_BEAMS.
        if (BEAMS.size() >= MAX_BEAMS) BEAMS.remove(0);
        Beam beam = new Beam();
        // born is set before refresh. The first refresh then sees refreshedAt == -1 and keeps the
        // flow tied to this lifetime instead of switching to continuous.
        beam.born = clientTick;
        beam.refresh(packet);
        BEAMS.add(beam);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Only the END phase counts, so the counter and all ages move one step per tick.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no world loaded every effect is dropped, so nothing carries over into the next
        // world.
        if (mc.f_91073_ == null) {
            BEAMS.clear();
            IMPACTS.clear();
            return;
        }
        if (mc.m_91104_()) return; // paused: hold the current frame still
        // The counter only moves after the pause check. Everything below, and every frame until
        // the next tick, sees the new value.
        clientTick++;

        Iterator<Beam> it = BEAMS.iterator();
        while (it.hasNext()) {
            Beam b = it.next();
            // sparkle runs before age++, so its random seed uses this tick's age. A beam goes once
            // age reaches ticks. refresh sets age back to 0, so a beam re-sent more often than its
            // ticks never expires.
            b.sparkle(mc);
            b.age++;
            if (b.age >= b.ticks) it.remove();
        }

        // A delayed impact does not age; its lifetime counts only after delay reaches zero. Styles
        // 5 and 8 defer their particle burst to that moment. Without a delay, spawnImpact fires
        // the burst at spawn.
        IMPACTS.removeIf(im -> {
            if (im.delay > 0) {
                // Delayed impact: its spark burst fires once the delay runs out.
                if (--im.delay == 0 && (im.style == 5 || im.style == 8)) sparkBurst(im.src, im);
                return false;
            }
            // Example: ticks 10 keeps the impact through ages 0 to 9 and removes it on the tick
            // its age reaches 10.
            im.age++;
            return im.age >= im.ticks;
        });
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        // Only the stage after particles draws. An empty scene returns before any buffer is
        // opened.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (BEAMS.isEmpty() && IMPACTS.isEmpty()) return;

        // The camera's left and up vectors are cached before any drawing, so impacts rendered in
        // this same frame billboard against the current view.
        Vector3f l = e.getCamera().m_252775_();
        Vector3f u = e.getCamera().m_253028_();
        camLeft = new Vec3(l.x(), l.y(), l.z());
        camUp = new Vec3(u.x(), u.y(), u.z());

        // Every helper subtracts camPos before writing a vertex, so vertices are camera-relative
        // and pose carries the view transform from the pose stack.
        Vec3 camPos = e.getCamera().m_90583_();
        float pt = e.getPartialTick();
        Matrix4f pose = e.getPoseStack().m_85850_().m_252922_();
        // Each render type taken from this buffer source is ended explicitly below, so its
        // geometry is drawn at this stage and not at a later flush.
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();

        // -- 1) Glow layers of beams and impacts ----------------------------------------------------
        VertexConsumer glow = buffers.m_6299_(BeamRenderTypes.GLOW);
        // Beams and impacts share the GLOW buffer and are ended as one batch.
        for (Beam b : BEAMS) b.renderGlow(glow, pose, camPos, pt);
        for (Impact im : IMPACTS) im.render(glow, pose, camPos, pt);
        buffers.m_109912_(BeamRenderTypes.GLOW);

        // -- 2) Texture band of textured beams (style 4) ------------------------------------------------
        boolean any = false;
        // The scan means the TEXTURED buffer is opened and ended only when at least one style 4
        // beam exists. Those beams already drew their glow ribbon in the first pass.
        for (Beam b : BEAMS) any |= b.style == 4;
        if (any) {
            VertexConsumer tex = buffers.m_6299_(BeamRenderTypes.TEXTURED);
            for (Beam b : BEAMS) {
                if (b.style == 4) b.renderTexture(tex, pose, camPos, pt);
            }
            buffers.m_109912_(BeamRenderTypes.TEXTURED);
        }
    }

    /** One persistent beam instance. Effect fields are the last-broadcast values (may shift as it re-aims). */
    private static final class Beam {
        /**
         * Chooses the shape in renderGlowShape. Style 4 also gets the textured pass, and any value
         * without its own case falls to the default straight beam.
         */
        int style;
        /**
         * Path from origin to tip, taken from the packet. It holds at least two points because add
         * rejects shorter paths.
         */
        List<Vec3> points;
        /**
         * Colours are packed 0xRRGGBB. ticks is the lifetime in client ticks, at least 1 after
         * refresh. branches is the number of lightning forks.
         */
        int color, coreColor, branches, ticks;
        /**
         * jitter is reused per style: lightning offset, helix and wave radius boost, aurora ray
         * height.
         */
        float width, glow, jitter;
        String texture = "";
        /**
         * Seeds the lightning shape, sparkle positions and impact randomness, and offsets the
         * pulse and aurora phases.
         */
        long seed;
        /**
         * Ticks since the last refresh. refresh resets it to 0, so life, fade and expiry measure
         * from the latest packet.
         */
        int age;
        /**
         * -1 marks a beam that was never refreshed. refresh uses it to tell the first packet from
         * a re-send.
         */
        long refreshedAt = -1L;

        // Effect fields
        float taper;
        /**
         * A negative value means no end colour. farColor then returns color, which makes every
         * gradient flat.
         */
        int endColor = -1;
        float pulse;
        float taperStart;
        int strands = 1;
        int sparkles;
        String sparkleParticle = "";
        boolean sparkleTint = true;

        /**
         * Number of discrete charges in the flow. 0 means evenly spaced marks scrolling at
         * flowSpeed instead (see flowPoints).
         */
        int count;
        float flowSpeed = 1.0f;
        /**
         * Impact style to spawn at the tip; 0 or less spawns none.
         */
        int impact;
        float impactSize;
        int impactColor = -1;
        int impactTicks;
        /**
         * -1 lets each sparkle take a colour blended along the beam instead of one fixed tint.
         */
        int sparkleColor = -1;

        /** Client-tick when this beam instance first appeared; flow phases measure from here, not total uptime. */
        long born;
        /** Client-tick of the last spawned impact; limits the impact rate. */
        long lastImpact = Long.MIN_VALUE / 2;

        /**
         * continuous turns on at the first re-send. From then on flowOffset anchors the counted
         * flow, so charges keep moving from where they were instead of jumping.
         */
        boolean continuous;
        double flowOffset;

        // caches
        private List<List<Vec3>> bolt;
        private int boltStep = -1;
        /**
         * sprite and spriteFor cache the resolved texture per texture id. sprite() also sets
         * diagonal while it resolves.
         */
        private TextureAtlasSprite sprite;
        private String spriteFor;
        private boolean diagonal;

        boolean matches(BeamPacket packet, boolean exactEnd) {
            // Starts must lie within 0.3 blocks, a squared distance below 0.09. With exactEnd the
            // point counts must also agree and the tips lie within 0.3 blocks. Without it any end
            // is accepted.
            if (!near(points.get(0), packet.points.get(0))) return false;
            return !exactEnd || (points.size() == packet.points.size()
                    && near(points.get(points.size() - 1), packet.points.get(packet.points.size() - 1)));
        }

        private static boolean near(Vec3 a, Vec3 b) {
            return a.m_82557_(b) < 0.09;
        }

        void refresh(BeamPacket p) {
            // A new path shape or a moved end forces the lightning bolt to be rebuilt.
            if (points == null || points.size() != p.points.size()
                    || !near(points.get(points.size() - 1), p.points.get(p.points.size() - 1))) {
                boltStep = -1;
            }
            // Copies every packet field onto this beam, restarts its age and stamps refreshedAt.
            style = p.style;
            points = p.points;
            color = p.color;
            coreColor = p.coreColor;
            width = p.width;
            glow = p.glow;
            jitter = p.jitter;
            branches = p.branches;
            // Clamped to 1 so life() never divides by zero and a beam lasts at least one tick.
            ticks = Math.max(1, p.ticks);
            texture = p.texture;
            seed = p.seed;
            taper = p.taper;
            endColor = p.endColor;
            pulse = p.pulse;
            taperStart = p.taperStart;
            strands = p.strands;
            sparkles = p.sparkles;
            sparkleParticle = p.sparkleParticle;
            sparkleTint = p.sparkleTint;
            // Runs on a stored beam's second refresh. It comes before count and flowSpeed are
            // copied, so counted() and flowRate() here still use the previous values, while ticks
            // is already the new one. Example: charge 0 at 3.0 blocks, 10 ticks since born,
            // flowSpeed 1: flowOffset = 3.0 - 10 * 0.5 = -2.0. The continuous formula then returns
            // 3.0 at that same tick.
            if (refreshedAt >= 0 && !continuous) {
                // First refresh: switch to continuous flow, starting where the charges currently are.
                double start = counted(0, 0, length(p.points));
                continuous = true;
                flowOffset = start - (clientTick - born) * flowRate();
            }
            count = p.count;
            flowSpeed = p.flowSpeed;
            impact = p.impact;
            impactSize = p.impactSize;
            impactColor = p.impactColor;
            impactTicks = p.impactTicks;
            sparkleColor = p.sparkleColor;
            // Resetting age lengthens a held beam's life, and fade() returns to full on every
            // re-send.
            age = 0;
            refreshedAt = clientTick;
            // Impact rate limit: the gap must reach half of impactTicks, and at least 3 ticks.
            // Example: impactTicks 20 allows one impact per 10 ticks, and impactTicks 4 still
            // waits 3. lastImpact starts at Long.MIN_VALUE / 2, so this subtraction cannot
            // overflow and the first refresh always spawns.
            if (impact > 0 && clientTick - lastImpact >= Math.max(3, impactTicks / 2)) {
                lastImpact = clientTick;
                spawnImpact(this);
            }
        }

        /** Travel speed of the flow, in path-length per tick. */
        private double flowRate() {
            // Example: flowSpeed 2 gives 1.0 block of travel per tick.
            return 0.5 * flowSpeed;
        }

        /** Position along the path of charge {@code index} in a counted flow. */
        double counted(int index, float pt, double length) {
            // At least one charge is assumed, so index / total never divides by zero.
            int total = Math.max(1, count);
            double uptime = (clientTick - born) + pt;
            if (!continuous) {
                // Not yet refreshed: the phase follows the beam's own lifetime.
                double ratio = Math.min(0.999, uptime * Math.max(0.05, flowSpeed)
                        / Math.max(1.0, ticks * 0.75)) + (double) index / total;
                // Before continuous, charge 0 crosses the path once over three quarters of the
                // lifetime, and charge i is shifted by i / count of the length. Example: count 4,
                // ticks 20, flowSpeed 1, uptime 5: 5 / 15 = 0.333. Charge 2 adds 0.5 to get 0.833,
                // so it sits at 83% of the length. The 0.999 cap stops charge 0 from wrapping to
                // the start.
                return (ratio - Math.floor(ratio)) * length;
            }
            // Refreshed beam: the phase keeps advancing at the flow rate.
            double offset = flowOffset + uptime * flowRate();
            // length * index / total spaces the charges evenly. The double modulo keeps the result
            // in [0, length) even when flowOffset is negative. Example: offset -2.0, length 5,
            // index 0 gives ((-2 % 5) + 5) % 5 = 3.0.
            return ((offset + length * index / total) % length + length) % length;
        }

        /** Positions along the path of every current charge of a flow. */
        private List<Double> flowPoints(double length, double spacing, float pt) {
            List<Double> out = new ArrayList<>();
            // A near-zero path returns no positions, so flow-based styles draw no charges on it.
            if (length < 0.0001) return out;
            if (count > 0) {
                for (int i = 0; i < count; i++) out.add(counted(i, pt, length));
                return out;
            }
            // Without a count: evenly spaced points scrolling at the flow speed.
            double offset = ((clientTick + pt) * 0.5 * flowSpeed) % spacing;
            for (double segment = offset; segment < length; segment += spacing) out.add(segment);
            return out;
        }

        private float life(float pt) {
            // Remaining fraction of life, from 1 down to 0, clamped. Example: ticks 10, age 8, pt
            // 0.5 gives 0.15.
            return Math.max(0f, Math.min(1f, 1f - (age + pt) / ticks));
        }

        private float fade(float pt) {
            // Example: life 0.2 gives 0.5 opacity, and any life above 0.4 stays at 1.
            return Math.min(1f, life(pt) * 2.5f); // hold full for 60%, then fade out
        }

        /** Draws the glow layers of this beam. */
        void renderGlow(VertexConsumer out, Matrix4f pose, Vec3 camPos, float pt) {
            float fade = fade(pt);
            // A fully faded beam writes no vertices.
            if (fade <= 0.001f) return;
            // Gentle breathing of the whole beam. sin on the global tick + a per-seed phase keeps beams out of sync.
            // Applied by temporarily widening `this.width` so every shape's layer maths scales evenly.
            float breath = pulse <= 0f ? 1f
                    : (1f + 0.35f * pulse * (float) Math.sin((clientTick + pt) * 0.7 + seed % 7));
            float savedW = this.width;
            this.width = savedW * breath;
            // End-width factor. taper 0 keeps the end as wide as the start, and taper 1 narrows it
            // to nothing, except that the main lightning path keeps at least 0.15.
            float k = 1f - taper;
            try {
                // Alpha dips only a little with the breath. At breath 0.65 it is 0.93 of fade, and
                // at breath 1 or more it is capped at 1.
                renderGlowShape(out, pose, camPos, pt, fade * Math.min(1f, 0.8f + 0.2f * breath), k);
            } finally {
                // Restoring in finally keeps the stored width intact for the next frame and for
                // the texture pass, even if a shape throws.
                this.width = savedW;
            }
        }

        private void renderGlowShape(VertexConsumer out, Matrix4f pose, Vec3 camPos, float pt,
                                     float fade, float k) {
            switch (style) {
                case 2 -> { // lightning
                    // Path 0 is the main bolt at full width and alpha. Each later path is a fork
                    // at 0.55 width that tapers to a quarter and fades to 0.6 of the alpha.
                    List<List<Vec3>> bolt = bolt();
                    for (int i = 0; i < bolt.size(); i++) {
                        List<Vec3> path = bolt.get(i);
                        float w = i == 0 ? width : width * 0.55f;
                        layers(out, pose, camPos, path, w, w * (i == 0 ? Math.max(0.15f, k) : 0.25f), fade,
                                fade * (i == 0 ? 1f : 0.6f));
                    }
                }
                case 3 -> { // growing beam
                    // Growth time is 35% of the lifetime, kept within 1 to 6 ticks. Example: ticks
                    // 10 gives 3.5, so at age 2 the beam reaches 57% of its length. The end alpha
                    // of 0 makes the growing tip fade out.
                    float grow = Math.max(1f, Math.min(6f, ticks * 0.35f));
                    float t = Math.min(1f, (age + pt) / grow);
                    layers(out, pose, camPos, truncate(points, t), width, width * 0.5f * k, fade, 0f);
                }
                // The glow is one wide ribbon at glow widths and 0.3 alpha, sitting under the
                // textured band that renderTexture draws.
                case 4 -> ribbon(out, pose, camPos, points, width * glow, width * glow * k,
                        color, farColor(), 0.3f * fade, 0.3f * fade);
                case 5 -> { // helix
                    // Densifying keeps the twist smooth. At least two strands are spread 2π / n
                    // apart and all share one phase, so they turn together around a faint
                    // backbone.
                    List<Vec3> path = densify(points, 0.25);
                    DoubleUnaryOperator s = this::shape;
                    int n = Math.max(2, strands);
                    double radius = width * 1.5 + jitter * 0.6;
                    double phase = (clientTick + pt) * 0.25 * flowSpeed;
                    // faint continuous backbone + n woven strands
                    layersShaped(out, pose, camPos, path, width * 0.45f, s, fade * 0.45f);
                    for (int i = 0; i < n; i++) {
                        layersShaped(out, pose, camPos,
                                twist(path, radius, 1.4, phase + Math.PI * 2 * i / n, s, false),
                                width * 0.6f, s, fade);
                    }
                }
                case 6 -> { // flat waves, half a period apart
                    // A flat twist gives a sine wiggle in one plane. Each extra strand is shifted
                    // by π, so strand 1 mirrors strand 0. With the phase negated the crests move
                    // toward the tip as time passes.
                    List<Vec3> path = densify(points, 0.2);
                    DoubleUnaryOperator s = this::shape;
                    double amplitude = width * 2.0 + jitter * 0.8;
                    double phase = (clientTick + pt) * 0.35 * flowSpeed;
                    for (int i = 0; i < Math.max(1, strands); i++) {
                        layersShaped(out, pose, camPos,
                                twist(path, amplitude, 1.1, -phase + i * Math.PI, s, true),
                                i == 0 ? width : width * 0.6f, s, i == 0 ? fade : fade * 0.7f);
                    }
                }
                case 7 -> { // dashes
                    List<Vec3> path = densify(points, 0.2);
                    DoubleUnaryOperator s = this::shape;
                    // The dash period grows with width and is at least 0.8 blocks.
                    double lambda = Math.max(0.8, width * 10);
                    double phase = (clientTick + pt) * 0.6 * flowSpeed;
                    layersShaped(out, pose, camPos, path, width * 0.35f, s, fade * 0.3f);
                    if (count > 0) {
                        // Separate charge wavelets, not a revealed fraction of one long wave.
                        double window = Math.min(length(path) * 0.5, lambda * 0.45);
                        for (double center : flowPoints(length(path), lambda, pt)) {
                            List<Vec3> dash = new ArrayList<>();
                            for (int i = 0; i <= 6; i++) {
                                dash.add(along(path, Math.max(0, Math.min(length(path), center - window + window * i / 6.0))));
                            }
                            layersShaped(out, pose, camPos, dash, width, u -> 0.9, fade);
                        }
                    } else for (List<Vec3> dash : dashes(path, length(path), lambda, phase)) {
                        layersShaped(out, pose, camPos, dash, width, u -> 0.9, fade);
                    }
                }
                case 8 -> { // point charges
                    List<Vec3> path = densify(points, 0.2);
                    DoubleUnaryOperator s = this::shape;
                    double len = length(path);
                    // Spacing between uncounted point charges is 6 widths, at least 0.6 blocks.
                    double wave = Math.max(0.6, width * 6);
                    // faint backbone so the trace stays traceable
                    layersShaped(out, pose, camPos, path, width * 0.3f, s, fade * (count == 1 ? 0.12f : 0.35f));
                    // small bright glowing point-charges in flight
                    double pw = Math.max(0.2, width * 2.4);
                    // A counted charge skips fade's 60% hold and dims only in the last quarter of
                    // life: life * 4 falls below 1 once life drops under 0.25.
                    float pAlpha = count > 0 ? Math.min(1f, life(pt) * 4f) : fade;
                    for (double head : flowPoints(len, wave, pt)) {
                        Vec3 center = along(path, head);
                        // The tangent is sampled 0.05 blocks either side of the charge, clamped to
                        // the path ends.
                        Vec3 tangent = along(path, Math.min(len, head + 0.05)).m_82546_(along(path, Math.max(0, head - 0.05)));
                        if (tangent.m_82556_() < 1.0E-8) continue; // too local to draw a tangent
                        tangent = tangent.m_82541_();
                        Vec3 half = tangent.m_82490_(pw * 0.5); // length along the trail
                        // A single charge is drawn larger (3.0 widths against 2.2) and is scaled
                        // by the body profile where it sits.
                        float mid = (float) (width * (count == 1 ? 3.0 : 2.2)
                                * s.applyAsDouble(head / len));
                        // Each charge is a three-point stub along the tangent with a sine profile,
                        // so it is widest at its centre and pinched at both ends.
                        layersShaped(out, pose, camPos, List.of(center.m_82546_(half), center,
                                center.m_82549_(half)), mid, u -> Math.max(0.05, Math.sin(Math.PI * u)), pAlpha);
                    }
                }
                case 9 -> renderComet(out, pose, camPos, pt, fade);
                case 10 -> renderFlame(out, pose, camPos, pt, fade);
                case 11 -> { // double helix
                    List<Vec3> path = densify(points, 0.2);
                    // Strand i sits at a 25% larger radius and winds 0.08 turns per block faster
                    // than strand i - 1. The pinch factor sin(πu) * 2.5 reaches 1 near u 0.13 and
                    // 0.87, so the strands close to the axis only near the ends.
                    int n = Math.max(2, strands);
                    double phase = (clientTick + pt) * 0.18 * flowSpeed;
                    DoubleUnaryOperator shape = u -> shape(u)
                            * Math.min(1.0, Math.sin(Math.PI * u) * 2.5); // the strands pinch toward the ends
                    layersShaped(out, pose, camPos, path, width * 0.4f, this::shape, fade * 0.6f);
                    for (int i = 0; i < n; i++) {
                        // alternate strands turn in opposite directions
                        layersShaped(out, pose, camPos,
                                twist(path, (width * 3.0 + jitter * 0.8) * (1.0 + 0.25 * i), 0.3 + 0.08 * i,
                                        phase * (i % 2 == 0 ? 1 : -1) + Math.PI * 2 * i / n, shape, false),
                                width * 1.3f, shape, fade * 0.9f);
                    }
                }
                case 12 -> { // travelling rings
                    List<Vec3> path = densify(points, 0.2);
                    DoubleUnaryOperator s = this::shape;
                    double len = length(path);
                    layersShaped(out, pose, camPos, path, width * 0.45f, s, fade);
                    // Rings are spaced 5 widths apart, at least 0.5 blocks. Toward the tip each
                    // ring grows from 1.2 to 3.0 widths and loses up to 60% of its alpha.
                    for (double center : flowPoints(len, Math.max(0.5, width * 5), pt)) {
                        Vec3 at = along(path, center);
                        Vec3 t = along(path, Math.min(len, center + 0.05)).m_82546_(along(path, Math.max(0, center - 0.05)));
                        if (t.m_82556_() < 1.0E-8) continue;
                        t = t.m_82541_();
                        double u = center / len;
                        double radius = width * (1.2 + 1.8 * u) * s.applyAsDouble(u) + jitter * 0.3;
                        float a = fade * (float) (1.0 - 0.6 * u);
                        // 18 segments give 19 points, the last equal to the first, so the ribbon
                        // closes the ring.
                        List<Vec3> ring = circle(at, t, radius, 18);
                        int sweep = blend(color, farColor(), (float) u);
                        ribbon(out, pose, camPos, ring, width * 1.6f, width * 1.6f, sweep, sweep, 0.35f * a, 0.35f * a);
                        ribbon(out, pose, camPos, ring, width * 0.5f, width * 0.5f, coreColor, coreColor, a, a);
                    }
                }
                case 13 -> renderAurora(out, pose, camPos, pt, fade);
                default -> {
                    // The width shrinks toward half as the beam fades out.
                    float w = width * (0.5f + 0.5f * fade);
                    if (taperStart <= 0f && strands <= 1) {
                        // Plain case: one set of layers from w to w * k. The end alpha also drops
                        // with taper, and taper 1 leaves 55% alpha at the tip.
                        layers(out, pose, camPos, points, w, w * k, fade, fade * (0.55f + 0.45f * k));
                    } else {
                        // Tapered or multi-strand: parallel lanes sharing the same body profile.
                        List<Vec3> path = densify(points, 0.5);
                        DoubleUnaryOperator s = this::shape;
                        layersShaped(out, pose, camPos, path, w, s, fade);
                        // Extra strands alternate sides: i = 1 at +1.3w, i = 2 at -1.3w, i = 3 at
                        // +2.6w, i = 4 at -2.6w. The first two lanes are 0.55 wide and later ones
                        // 0.4, all scaled by the profile.
                        for (int i = 1; i < strands; i++) {
                            layersShaped(out, pose, camPos,
                                    offsetPath(path, (i % 2 == 1 ? 1 : -1) * ((i + 1) / 2) * 1.3 * w, s),
                                    w * (i <= 2 ? 0.55f : 0.4f), s, fade * 0.8f);
                        }
                    }
                }
            }
        }

        /** A comet: widening tail, spiralling strands and a bright head at the end. */
        private void renderComet(VertexConsumer out, Matrix4f pose, Vec3 camPos, float pt, float fade) {
            List<Vec3> path = densify(points, 0.2);
            double len = length(path);
            // A zero-length path has no direction for the head, so nothing is drawn.
            if (len < 0.0001) return;
            double phase = (clientTick + pt) * 0.9 * flowSpeed;
            // The tail profile grows as u^1.4 toward the head with a rippling 15% wobble, so the
            // comet is thinnest at its origin. taperStart narrows the origin side further.
            DoubleUnaryOperator shell = u -> Math.max(0.02,
                    Math.pow(u, 1.4) * (0.85 + 0.15 * Math.sin(u * 37 - phase * 2.3)) * (1 - taperStart * (1 - u)));
            layersShaped(out, pose, camPos, path, width * 1.6f, shell, fade);
            // travelling spiral strands around the tail
            for (int s = 0; s < Math.max(2, strands + 1); s++) {
                final int i = s;
                double radius = width * (0.6 + 0.5 * s) + jitter * 0.25;
                DoubleUnaryOperator profile = u -> Math.max(0.02,
                        Math.pow(u, 2.0) * (0.6 + 0.4 * Math.sin(u * 23 + phase * (1.3 + i * 0.4) + i)));
                layersShaped(out, pose, camPos, twist(path, radius, 1.6 + 0.5 * s, -phase + s * 2.1,
                        profile, true), width * 0.7f, profile, fade * 0.7f);
            }
            Vec3 head = path.get(path.size() - 1);
            // The head points along the last max(0.3, 3 widths) of the path. Its sphere reaches
            // 1.6 of dir behind the tip and 0.6 ahead, pulsing by 8%.
            Vec3 dir = head.m_82546_(along(path, Math.max(0, len - Math.max(0.3, width * 3f))));
            // A degenerate direction leaves the tail without a head.
            if (dir.m_82556_() <= 1.0E-8) return;
            dir = dir.m_82541_().m_82490_(Math.max(0.25, width * 2.2));
            float sphere = width * 4f * (0.92f + 0.08f * (float) Math.sin(phase * 3));
            layersShaped(out, pose, camPos, List.of(head.m_82546_(dir.m_82490_(1.6)), head, head.m_82549_(dir.m_82490_(0.6))),
                    sphere, u -> Math.max(0.05, Math.sin(Math.PI * u)), fade);
        }

        /** Northern-light curtain of upward rays; jitter sets the ray height. */
        private void renderAurora(VertexConsumer out, Matrix4f pose, Vec3 camPos, float pt, float fade) {
            List<Vec3> base = densify(points, 0.18);
            int n = base.size();
            double phase = (clientTick + pt) * flowSpeed;
            // Ray height comes from jitter, at least 0.3 blocks.
            double height = Math.max(0.3, jitter * 5);
            for (int i = 0; i < n; i++) {
                Vec3 p = base.get(i);
                float u = n <= 1 ? 0f : (float) i / (n - 1);
                // Two slow sine waves make each ray between 10% and 100% of the height: 0.55 ±
                // 0.25 ± 0.20, further scaled by the body profile.
                double h = height * shape(u) * (0.55 + 0.25 * Math.sin(i * 0.55 + phase * 0.17)
                        + 0.20 * Math.sin(i * 0.21 - phase * 0.11 + (seed % 5)));
                int ray = blend(color, farColor(), u);
                ribbon(out, pose, camPos, List.of(p, p.m_82549_(UP.m_82490_(h * 0.5)), p.m_82549_(UP.m_82490_(h))),
                        width * 2.6f, width * 1.2f, ray, ray, fade * 0.22f, 0f);
                // Every sixth point gets a brighter, taller thin ray with a core-coloured centre.
                // The chosen points shift as the phase advances.
                if ((i + (int) (phase * 0.05)) % 6 == 0) {
                    List<Vec3> ray2 = List.of(p, p.m_82549_(UP.m_82490_(h * (1.15 + 0.35 * Math.sin(i * 1.7 + phase * 0.3)))));
                    ribbon(out, pose, camPos, ray2, width * 0.9f, width * 0.15f, ray, ray, fade * 0.55f, 0f);
                    ribbon(out, pose, camPos, ray2, width * 0.3f, 0f, coreColor, ray, fade * 0.7f, 0f);
                }
            }
            // The base line is drawn last, over the feet of the rays.
            layersShaped(out, pose, camPos, base, width, this::shape, fade);
        }

        /** Stacked flickering flame sheets that narrow toward the end. */
        private void renderFlame(VertexConsumer out, Matrix4f pose, Vec3 camPos, float pt, float fade) {
            List<Vec3> path = densify(points, 0.2);
            double phase = (clientTick + pt) * 0.8 * flowSpeed;
            // At least three sheets. Sheet 0 is the straight path drawn widest. The others twist
            // around it, flat on even indices and round on odd ones, each further out and
            // flickering faster.
            int sheets = Math.max(3, strands + 2);
            for (int i = 0; i < sheets; i++) {
                final int n = i;
                DoubleUnaryOperator flame = u -> Math.max(0.02,
                        shape(u) * (0.45 + 0.75 * u) * (0.75 + 0.25 * Math.sin(u * 19 - phase * (2.4 + n * 0.5) + n * 1.7))
                                * Math.min(1.0, (1 - u) * 6 + 0.25));
                double radius = width * (0.4 + 0.45 * i) + jitter * 0.3;
                List<Vec3> sheet = i == 0 ? path : twist(path, radius, 0.9 + 0.35 * i,
                        -phase * (1.2 + 0.2 * i) + i * 2.3, flame, i % 2 == 0);
                layersShaped(out, pose, camPos, sheet, width * (i == 0 ? 1.4f : 0.9f), flame,
                        fade * (i == 0 ? 1f : 0.65f));
            }
        }

        /** Width profile along the beam (0 = start, 1 = end): taperStart narrows the first half, taper the rest. */
        double shape(double u) {
            // Example with taperStart 0.5 and taper 1: u 0.25 gives head 1 - 0.5 * 0.5 = 0.75 and
            // tail 1. u 0.75 gives head 1 and tail 1 - smooth(0.5) = 0.5. With taperStart 0 the
            // taper spans the whole beam instead of the second half.
            double head = u < 0.5 ? (1 - taperStart * (1 - smooth(u / 0.5))) : 1;
            double start = taperStart > 0 ? 0.5 : 0;
            double tail = u > start ? (1 - taper * smooth((u - start) / (1 - start))) : 1;
            // The 0.02 floor keeps every ribbon at least a sliver wide, so shaped ribbons never
            // collapse fully.
            return Math.max(0.02, head * tail);
        }

        private static double smooth(double u) {
            // Clamped smoothstep. Example: 0.25 gives 0.15625 and 0.5 gives 0.5.
            double x = Math.max(0, Math.min(1, u));
            return x * x * (3 - 2 * x);
        }

        private void layersShaped(VertexConsumer out, Matrix4f pose, Vec3 camPos, List<Vec3> ribbon,
                                  float w, DoubleUnaryOperator shape, float fade) {
            // The same three layers as layers(), but width and alpha follow the profile instead of
            // a linear ramp. Outer glow is at glow widths and 30% alpha, the shell at 1.8 widths
            // and 75%, and the core at 0.7 widths with coreColor running 35% toward the far
            // colour.
            int far = farColor();
            ribbonShaped(out, pose, camPos, ribbon, w * glow, shape, color, far, 0.30f * fade);
            ribbonShaped(out, pose, camPos, ribbon, w * 1.8f, shape, color, far, 0.75f * fade);
            ribbonShaped(out, pose, camPos, ribbon, w * 0.7f, shape, coreColor, blend(coreColor, far, 0.35f), fade);
        }

        // -- Sparkles: cheap particle pulses while the beam is held ----------------------------------

        void sparkle(Minecraft mc) {
            // Returns early when there are no sparkles, no usable path or no world, or when the
            // particle id ends in :air, which turns sparkles off.
            if (sparkles <= 0 || points == null || points.size() < 2 || mc.f_91073_ == null
                    || sparkleParticle.endsWith(":air")) return;
            Random r = new Random(seed ^ (age * 31L)); // sparkle positions change each tick
            // Path points every block. Each sparkle picks one at random, lands up to 1.25 widths
            // away on each axis, and drifts at most 0.02 per tick per axis.
            List<Vec3> path = densify(points, 1.0);
            for (int i = 0; i < sparkles; i++) {
                int idx = r.nextInt(path.size());
                Vec3 p = path.get(idx);
                double s = width * 2.5;
                // A fixed sparkleColor wins. Otherwise the tint runs from color at the origin to
                // the far colour at the tip.
                int tint = sparkleColor >= 0 ? sparkleColor
                        : blend(color, farColor(), (float) idx / Math.max(1, path.size() - 1));
                ParticleOptions options = sparkleOptions(tint);
                Particle spark = mc.f_91061_.m_107370_(options,
                        p.f_82479_ + (r.nextDouble() - 0.5) * s,
                        p.f_82480_ + (r.nextDouble() - 0.5) * s,
                        p.f_82481_ + (r.nextDouble() - 0.5) * s,
                        (r.nextDouble() - 0.5) * 0.04, (r.nextDouble() - 0.5) * 0.04,
                        (r.nextDouble() - 0.5) * 0.04);
                // Dust and image particles carry their colour in their options; others are tinted here.
                if (spark != null && (sparkleTint || sparkleColor >= 0)
                        && !(options instanceof ImageParticleOptions)
                        && !(options instanceof DustParticleOptions)) {
                    spark.m_107253_(((tint >> 16) & 0xFF) / 255f, ((tint >> 8) & 0xFF) / 255f,
                            (tint & 0xFF) / 255f);
                }
            }
        }

        private ParticleOptions sparkleOptions(int tint) {
            // A null or blank id falls back to the end_rod particle.
            String id = sparkleParticle == null || sparkleParticle.isBlank() ? "minecraft:end_rod" : sparkleParticle;
            String image = "myspellsaddon:image/";
            // Ids under the addon's image prefix become image particles at size 0.6 named by the
            // rest of the id.
            if (id.startsWith(image)) {
                // Untinted images keep their own colours (white tint).
                return new ImageParticleOptions(id.substring(image.length()), 0.6f,
                        (sparkleTint || sparkleColor >= 0) ? tint : 0xFFFFFF);
            }
            // An id that does not parse gives a null location and reaches the fallback particle
            // type. So does a registered type that is not a SimpleParticleType.
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            ParticleType<?> type = rl == null ? null : ForgeRegistries.PARTICLE_TYPES.getValue(rl);
            // For this type the tint is baked into new DustParticleOptions at scale 1, which is
            // why sparkle() leaves such particles untinted.
            if (type == ParticleTypes.f_123805_) {
                return new DustParticleOptions(new Vector3f(
                        ((tint >> 16) & 0xFF) / 255f, ((tint >> 8) & 0xFF) / 255f, (tint & 0xFF) / 255f), 1.0f);
            }
            return type instanceof SimpleParticleType simple
                    ? simple : ParticleTypes.f_123810_;
        }

        private int farColor() {
            // Colour at the tip end of every gradient.
            return endColor < 0 ? color : endColor;
        }

        // -- Geometry --------------------------------------------------------------------------

        /** The three standard glow layers: outer glow, mid shell and core. */
        private void layers(VertexConsumer out, Matrix4f pose, Vec3 camPos, List<Vec3> ribbon,
                            float wStart, float wEnd, float aStart, float aEnd) {
            // Linear-ramp version of the three layers: widths run from wStart to wEnd and alphas
            // from aStart to aEnd along the arc length.
            int far = farColor();
            ribbon(out, pose, camPos, ribbon, wStart * glow, wEnd * glow, color, far, 0.30f * aStart, 0.30f * aEnd);
            ribbon(out, pose, camPos, ribbon, wStart * 1.8f, wEnd * 1.8f, color, far, 0.75f * aStart, 0.75f * aEnd);
            ribbon(out, pose, camPos, ribbon, wStart * 0.7f, wEnd * 0.7f, coreColor,
                    blend(coreColor, far, 0.35f), aStart, aEnd);
        }

        /**
         * Textured band: camera-facing quads along the points, repeating the sprite every tile length,
         * drawn at full brightness.
         */
        void renderTexture(VertexConsumer out, Matrix4f pose, Vec3 camPos, float pt) {
            float fade = fade(pt);
            // sprite() is called first because it also decides diagonal.
            TextureAtlasSprite sprite = sprite();
            if (diagonal && sprite != null && fade > 1.0E-3f) {
                renderDiagonal(out, pose, camPos, sprite, fade);
                return;
            }
            // No sprite means no band; the glow ribbon from the first pass still shows.
            if (fade <= 0.001f || sprite == null) return;
            // The band is tinted by coreColor, not color.
            float cr = ((coreColor >> 16) & 0xFF) / 255f;
            float cg = ((coreColor >> 8) & 0xFF) / 255f;
            float cb = (coreColor & 0xFF) / 255f;
            // Example: width 0.4, glow 3: half = 0.2 * max(1, 1.5) = 0.3 and tile = 1.2. A 3-block
            // segment gets tiles 0-1.2, 1.2-2.4 and 2.4-3.0.
            double half = width * 0.5 * Math.max(1f, glow * 0.5f);
            double tile = Math.max(0.2, half * 4.0); // one texture repeat along this length (square aspect)
            for (int i = 0; i + 1 < points.size(); i++) {
                Vec3 a = points.get(i);
                Vec3 b = points.get(i + 1);
                double segLen = a.m_82554_(b);
                if (segLen < 0.0001) continue;
                Vec3 dir = b.m_82546_(a).m_82490_(1 / segLen);
                for (double from = 0; from < segLen; from += tile) {
                    double to = Math.min(segLen, from + tile);
                    Vec3 p0 = a.m_82549_(dir.m_82490_(from));
                    Vec3 p1 = a.m_82549_(dir.m_82490_(to));
                    // Each tile is its own quad, turned toward the camera from its midpoint, so
                    // bends and long segments stay flat to the viewer.
                    Vec3 right = side(dir, p0.m_82549_(p1).m_82490_(0.5).m_82546_(camPos)).m_82490_(half);
                    // A short last tile shows only its share of the sprite. In the example, 0.6 of
                    // 1.2 gives V at 8 of 16, half the sprite.
                    float v1 = sprite.m_118393_(16 * (to - from) / tile);
                    texVertex(out, pose, p0.m_82546_(right).m_82546_(camPos), cr, cg, cb, fade,
                            sprite.m_118409_(), sprite.m_118411_());
                    texVertex(out, pose, p0.m_82549_(right).m_82546_(camPos), cr, cg, cb, fade,
                            sprite.m_118410_(), sprite.m_118411_());
                    texVertex(out, pose, p1.m_82549_(right).m_82546_(camPos), cr, cg, cb, fade,
                            sprite.m_118410_(), v1);
                    texVertex(out, pose, p1.m_82546_(right).m_82546_(camPos), cr, cg, cb, fade,
                            sprite.m_118409_(), v1);
                }
            }
        }

        /** Non-block items: the sprite's diagonal is laid along the beam, one strip per tile length. */
        private void renderDiagonal(VertexConsumer out, Matrix4f pose, Vec3 camPos,
                                    TextureAtlasSprite sprite, float fade) {
            float cr = ((coreColor >> 16) & 0xFF) / 255f;
            float cg = ((coreColor >> 8) & 0xFF) / 255f;
            float cb = (coreColor & 0xFF) / 255f;
            // Half-width is at least 0.08 blocks and a tile at least 0.3 blocks.
            double half = Math.max(0.08, width * Math.max(1f, glow * 0.5f));
            double tile = Math.max(0.3, half * 5.0);
            // The strip is 6 sprite pixels wide, measured on a 0-16 grid. At a tile's start its
            // corners sample U 0-6 and V 10-16. A full tile ends at U 10-16 and V 0-6, so the
            // strip follows the sprite's diagonal from one corner to the other.
            double stripHalfWidth = 3.0;
            double startU = stripHalfWidth;
            for (int segmentIndex = 0; segmentIndex + 1 < points.size(); segmentIndex++) {
                Vec3 a = points.get(segmentIndex);
                Vec3 b = points.get(segmentIndex + 1);
                double segLen = a.m_82554_(b);
                if (segLen < 0.0001) continue;
                Vec3 dir = b.m_82546_(a).m_82490_(1 / segLen);
                for (double from = 0; from < segLen; from += tile) {
                    double to = Math.min(segLen, from + tile);
                    double tileFraction = (to - from) / tile;
                    Vec3 p0 = a.m_82549_(dir.m_82490_(from));
                    Vec3 p1 = a.m_82549_(dir.m_82490_(to));
                    Vec3 right = side(dir, p0.m_82549_(p1).m_82490_(0.5).m_82546_(camPos)).m_82490_(half);
                    // spanV is 10 pixels. A partial tile moves only tileFraction of the way along
                    // the diagonal.
                    double spanV = 16 - 2 * startU;
                    texVertex(out, pose, p0.m_82546_(right).m_82546_(camPos), cr, cg, cb, fade,
                            sprite.m_118367_(startU - stripHalfWidth), sprite.m_118393_(16 - startU - stripHalfWidth));
                    texVertex(out, pose, p0.m_82549_(right).m_82546_(camPos), cr, cg, cb, fade,
                            sprite.m_118367_(startU + stripHalfWidth), sprite.m_118393_(16 - startU + stripHalfWidth));
                    texVertex(out, pose, p1.m_82549_(right).m_82546_(camPos), cr, cg, cb, fade,
                            sprite.m_118367_(startU + spanV * tileFraction + stripHalfWidth), sprite.m_118393_(16 - startU - spanV * tileFraction + stripHalfWidth));
                    texVertex(out, pose, p1.m_82546_(right).m_82546_(camPos), cr, cg, cb, fade,
                            sprite.m_118367_(startU + spanV * tileFraction - stripHalfWidth), sprite.m_118393_(16 - startU - spanV * tileFraction - stripHalfWidth));
                }
            }
        }

        private TextureAtlasSprite sprite() {
            // The cache is keyed by texture id. A null sprite is looked up again on each call.
            if (sprite != null && texture.equals(spriteFor)) return sprite;
            spriteFor = texture;
            ResourceLocation rl = ResourceLocation.m_135820_(texture);
            Item item = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
            // Ids that do not parse, are unregistered or resolve to air all use the same fallback
            // item.
            if (item == null || item == Items.f_41852_) {
                item = Items.f_42585_; // fallback item for an unknown or empty id
            }
            // Block items are drawn as a straight band, other items along the sprite's diagonal.
            diagonal = !(item instanceof BlockItem);
            Minecraft mc = Minecraft.m_91087_();
            // The sprite comes from the item's baked model for a plain stack of that item.
            TextureAtlasSprite particle = mc.m_91291_()
                    .m_174264_(new ItemStack(item), mc.f_91073_, null, 0)
                    .m_6160_();
            // only sprites from the block atlas are used
            sprite = particle != null && InventoryMenu.f_39692_.equals(particle.m_247685_()) ? particle : null;
            return sprite;
        }

        /** MAIN path + jittered branch forks, regenerated every 2 ticks for an arc-like flicker. */
        private List<List<Vec3>> bolt() {
            // The shape changes every 2 ticks of age. Seeding with seed and step keeps it
            // identical on every frame within a step.
            int step = age / 2;
            if (bolt != null && step == boltStep) return bolt;
            boltStep = step;
            Random r = new Random(seed ^ (step * 0x9E3779B97F4A7C15L));
            double total = length(points);
            // main path: densify + per-point jitter weighted by position along the whole beam
            List<Vec3> main = new ArrayList<>();
            double travelled = 0;
            for (int i = 0; i + 1 < points.size(); i++) {
                Vec3 a = points.get(i);
                Vec3 b = points.get(i + 1);
                double segLen = a.m_82554_(b);
                if (segLen < 0.0001) continue;
                Vec3 dir = b.m_82546_(a).m_82490_(1 / segLen);
                Vec3 n1 = side(dir, UP);
                Vec3 n2 = dir.m_82537_(n1).m_82541_();
                // Example: a 5-block segment gets ceil(5 / 0.7) = 8 samples. Very short segments
                // still get 2, and long ones at most 24.
                int steps = (int) Math.max(2, Math.min(24, Math.ceil(segLen / 0.7)));
                for (int j = 0; j < steps; j++) {
                    double s = segLen * j / steps;
                    double t = total < 0.0001 ? 0 : (travelled + s) / total;
                    double envelope = Math.sin(Math.PI * t); // pinned at both ends, max mid-beam
                    Vec3 off = n1.m_82490_((r.nextDouble() * 2 - 1))
                            .m_82549_(n2.m_82490_(r.nextDouble() * 2 - 1)).m_82490_(jitter * envelope);
                    main.add(a.m_82549_(dir.m_82490_(s)).m_82549_(off));
                }
                travelled += segLen;
            }
            // The exact tip is appended unjittered so the bolt ends where the beam does.
            main.add(points.get(points.size() - 1));
            List<List<Vec3>> out = new ArrayList<>();
            out.add(main);
            // Forks need more than three main points. Each starts at an interior point, heads
            // roughly along the local direction with a 0.9 random swerve, and runs 12% to 30% of
            // the beam's length in four jittered steps.
            for (int b = 0; b < branches && main.size() > 3; b++) {
                int at = 1 + r.nextInt(main.size() - 2); // fork origin on the main path
                Vec3 o = main.get(at);
                Vec3 d = main.get(at + 1).m_82546_(main.get(at - 1)).m_82541_()
                        .m_82549_(new Vec3(r.nextDouble() * 2 - 1, r.nextDouble() * 2 - 1, r.nextDouble() * 2 - 1)
                                .m_82490_(0.9)).m_82541_();
                double forkLen = total * (0.12 + 0.18 * r.nextDouble());
                List<Vec3> fork = new ArrayList<>();
                fork.add(o);
                Vec3 p = o;
                for (int j = 1; j <= 4; j++) {
                    Vec3 jit = new Vec3(r.nextDouble() * 2 - 1, r.nextDouble() * 2 - 1, r.nextDouble() * 2 - 1)
                            .m_82490_(jitter * 0.5);
                    p = p.m_82549_(d.m_82490_(forkLen / 4)).m_82549_(jit);
                    fork.add(p);
                }
                out.add(fork);
            }
            bolt = out;
            return bolt;
        }
    }

    // ========================================================================================
    //  Impact FX: small procedural effects at a beam's end point (style-specific)
    // ========================================================================================

    private static void spawnImpact(Beam src) {
        // The oldest impact is dropped first, keeping the list at MAX_IMPACTS.
        if (IMPACTS.size() >= MAX_IMPACTS) IMPACTS.remove(0);
        Impact im = new Impact();
        List<Vec3> points = src.points;
        im.pos = points.get(points.size() - 1);
        // The direction comes from the last segment. A degenerate segment falls back to +Z.
        Vec3 dir = im.pos.m_82546_(points.get(points.size() - 2));
        im.dir = dir.m_82556_() < 1.0E-8 ? new Vec3(0, 0, 1) : dir.m_82541_();
        im.style = src.impact;
        im.size = src.impactSize;
        // Without an impact colour, the impact uses the beam's far and core colours. With one, the
        // core is that colour blended 60% toward white.
        im.color = src.impactColor < 0 ? src.farColor() : src.impactColor;
        im.core = src.impactColor < 0 ? src.coreColor : blend(src.impactColor, 0xFFFFFF, 0.6f);
        im.ticks = src.impactTicks;
        // XOR with the tick gives each spawn its own randomness, even from the same beam.
        im.seed = src.seed ^ clientTick;
        im.src = src;
        // findSurface needs pos and dir set first, and it may move pos onto a block face.
        im.findSurface();
        // counted flow: the impact waits for the charges to reach the end
        if (src.count > 0 && !src.continuous && src.flowSpeed > 0f) {
            // The delay matches the time counted() needs to carry charge 0 to the tip. Example:
            // ticks 20, flowSpeed 1 gives ceil(15 / 1) = 15 ticks. A very slow flow is capped at
            // ticks.
            im.delay = (int) Math.min(src.ticks, Math.ceil(src.ticks * 0.75 / Math.max(0.05, src.flowSpeed)));
        }
        IMPACTS.add(im);
        // Undelayed bursts fire now. Delayed ones fire from onClientTick when the delay runs out.
        if (im.delay == 0 && (im.style == 5 || im.style == 8)) sparkBurst(src, im);
    }

    /** Particle burst at the impact point, using the beam's sparkle particle. */
    private static void sparkBurst(Beam beam, Impact im) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Random r = new Random(im.seed);
        // Example: size 2 gives 10 + 16 = 26 particles, never more than 48.
        int n = (int) Math.min(48f, 10f + im.size * 8f);
        for (int i = 0; i < n; i++) {
            // Random directions lean upward and are pushed back against the beam direction, so
            // sparks fly off the struck point toward the caster's side. Speeds run 0.08 plus up to
            // 0.18 times size.
            Vec3 vel = new Vec3(r.nextGaussian(), r.nextGaussian() * 0.6 + 0.3, r.nextGaussian())
                    .m_82541_().m_82546_(im.dir.m_82490_(0.6)).m_82541_()
                    .m_82490_(0.08 + r.nextDouble() * 0.18 * im.size);
            int tint = blend(im.core, im.color, r.nextFloat());
            ParticleOptions options = beam.sparkleOptions(tint);
            Particle spark = mc.f_91061_.m_107370_(options, im.pos.f_82479_, im.pos.f_82480_, im.pos.f_82481_,
                    vel.f_82479_, vel.f_82480_, vel.f_82481_);
            // Unlike sparkle(), this tints only when sparkleTint is set. A fixed sparkleColor
            // alone does not tint burst particles.
            if (spark != null && beam.sparkleTint && !(options instanceof ImageParticleOptions)
                    && !(options instanceof DustParticleOptions)) {
                spark.m_107253_(((tint >> 16) & 0xFF) / 255f, ((tint >> 8) & 0xFF) / 255f, (tint & 0xFF) / 255f);
            }
        }
    }

    /**
     * One impact effect. It is placed by findSurface, aged by onClientTick and drawn by render at
     * pos, using either the camera basis or the face basis.
     */
    private static final class Impact {
        Vec3 pos, dir;
        int style, color, core, ticks, age;
        float size;
        long seed;
        /** Ticks left before the impact shows. */
        int delay;
        /**
         * The beam that spawned this impact; the delayed spark burst reads its particle settings.
         */
        Beam src;
        /** Surface normal + tangent basis once {@link #findSurface} runs. */
        Vec3 normal = UP, u = new Vec3(1, 0, 0), v = new Vec3(0, 0, 1);
        private List<List<Vec3>> cracks;
        void findSurface() {
            Minecraft mc = Minecraft.m_91087_();
            // Fallback normal when no block is found: back along the beam toward its source.
            normal = dir.m_82490_(-1); // fallback: facing back along the beam
            if (mc.f_91073_ != null && mc.f_91074_ != null) {
                // Probes from half a block before the impact point to 0.6 blocks past it along the
                // beam, against block collision shapes and ignoring fluids.
                BlockHitResult ray = mc.f_91073_.m_45547_(
                        new ClipContext(
                                pos.m_82546_(dir.m_82490_(0.5)), pos.m_82549_(dir.m_82490_(0.6)),
                                ClipContext.Block.COLLIDER,
                                ClipContext.Fluid.NONE, mc.f_91074_));
                if (ray.m_6662_() != HitResult.Type.BLOCK) {
                    // no face along the beam: probe downward
                    ray = mc.f_91073_.m_45547_(new ClipContext(
                            pos, pos.m_82520_(0, -1.5, 0),
                            ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, mc.f_91074_));
                }
                // A hit sets the normal to the face's axis and snaps pos onto the exact hit point.
                if (ray.m_6662_() == HitResult.Type.BLOCK) {
                    Vec3i dv = ray.m_82434_().m_122436_();
                    normal = new Vec3(dv.m_123341_(), dv.m_123342_(), dv.m_123343_());
                    pos = ray.m_82450_(); // sit on the exact face
                }
            }
            // tangent basis (deterministic, seed-free): any axis not parallel to the normal
            Vec3 ref = Math.abs(normal.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : UP;
            u = normal.m_82537_(ref).m_82541_();
            v = normal.m_82537_(u).m_82541_();
        }
        /**
         * Crack lines fanning out over the hit face: 5-7 zigzag polylines, some with a fork, in
         * plane-(u,v) coordinates lifted 3cm off the face. Deterministic per impact.
         */
        private List<List<Vec3>> cracks() {
            // Built once and cached, so the crack network stays fixed for the whole impact.
            if (cracks != null) return cracks;
            Random r = new Random(seed * 31 + 7);
            cracks = new ArrayList<>();
            Vec3 origin = pos.m_82549_(normal.m_82490_(0.03));
            // 5 to 7 trunks spread around a full turn, each rotated by up to ±0.3 radians and 0.7
            // to 1.4 sizes long.
            int n = 5 + r.nextInt(3);
            for (int i = 0; i < n; i++) {
                double base = i * Math.PI * 2 / n + (r.nextDouble() - 0.5) * 0.6; // rotated, non-uniform fan
                double len = size * (0.7 + 0.7 * r.nextDouble());
                List<Vec3> line = walk(origin, base, len, 5, r);
                cracks.add(line);
                if (r.nextDouble() < 0.7) { // fork off the middle of the trunk
                    // A trunk has six points, so a fork starts at point 2 or 3 near its middle,
                    // turns 0.5 to 1 radian to one side, and runs 45% of the trunk length in 3
                    // steps.
                    int at = 2 + r.nextInt(2);
                    double fa = base + (r.nextBoolean() ? 1 : -1) * (0.5 + 0.5 * r.nextDouble());
                    cracks.add(walk(line.get(at), fa, len * 0.45, 3, r));
                }
            }
            return cracks;
        }

        private List<Vec3> walk(Vec3 start, double angle, double len, int steps, Random r) {
            List<Vec3> line = new ArrayList<>();
            line.add(start);
            Vec3 p = start;
            for (int s = 0; s < steps; s++) {
                // Each step turns by up to ±0.45 radians and varies its length from 0.7 to 1.3 of
                // len / steps. The walk stays in the face plane through u and v.
                angle += (r.nextDouble() - 0.5) * 0.9; // zigzag
                double step = len / steps * (0.7 + 0.6 * r.nextDouble());
                p = p.m_82549_(u.m_82490_(Math.cos(angle) * step))
                        .m_82549_(v.m_82490_(Math.sin(angle) * step));
                line.add(p);
            }
            return line;
        }

        void render(VertexConsumer out, Matrix4f pose, Vec3 camPos, float pt) {
            if (delay > 0) return; // still waiting for the beam's flow; alive but invisible
            // Example: ticks 20, age 10, pt 0 gives s 0.5, inv 0.5 and grow 1 - 0.125 = 0.875.
            float s = Math.min(1f, (age + pt) / Math.max(1, ticks)); // 0 -> 1 over lifetime
            float inv = 1f - s;
            float grow = 1f - (float) Math.pow(1 - s, 3); // fast expansion, soft landing
            // Reseeding every frame reproduces the same random choices, so ray lengths and puff
            // offsets do not flicker.
            Random r = new Random(seed); // same debris every frame of this impact's life
            switch (style) {
                case 1 -> { // blast
                    // Style 1 is an expanding billboard disc with a shrinking bright core.
                    disc(out, pose, camPos, pos, camLeft, camUp, size * (0.35f + 0.75f * grow), color, 0.8f * inv);
                    disc(out, pose, camPos, pos, camLeft, camUp, size * 0.35f * inv, core, inv);
                }
                case 2 -> { // ripple
                    // Style 2 is a ring that grows outward while its band thins, plus a shrinking
                    // core disc.
                    ring(out, pose, camPos, pos, camLeft, camUp, size * grow,
                            size * (0.06f + 0.18f * inv), color, 0.9f * inv);
                    ring(out, pose, camPos, pos, camLeft, camUp, size * grow, size * 0.05f, core, inv);
                    disc(out, pose, camPos, pos, camLeft, camUp, size * 0.5f * inv, core, inv);
                }
                case 3 -> { // burst of rays
                    int rays = 10;
                    for (int i = 0; i < rays; i++) {
                        // Ten rays spaced evenly with random angular jitter, each 0.5 to 1.4 sizes
                        // long, growing out from 30% of that length.
                        double a = (i + r.nextDouble() * 0.6) * Math.PI * 2 / rays;
                        Vec3 d = camLeft.m_82490_(Math.cos(a)).m_82549_(camUp.m_82490_(Math.sin(a)));
                        double len = size * (0.5 + 0.9 * r.nextDouble()) * (0.3 + 0.7 * grow);
                        List<Vec3> ray = List.of(pos, pos.m_82549_(d.m_82490_(len)));
                        ribbon(out, pose, camPos, ray, size * 0.22f * inv, 0, color, color, 0.6f * inv, 0);
                        ribbon(out, pose, camPos, ray, size * 0.08f * inv, 0, core, core, inv, 0);
                    }
                    disc(out, pose, camPos, pos, camLeft, camUp, size * 0.4f * inv, core, inv);
                }
                case 4 -> { // shockwave on the surface
                    // Lifted 0.05 along the normal so the rings lie just off the face instead of
                    // inside it.
                    Vec3 c = pos.m_82549_(normal.m_82490_(0.05));
                    ring(out, pose, camPos, c, u, v, size * 1.5f * grow,
                            size * (0.08f + 0.2f * inv), color, 0.9f * inv);
                    ring(out, pose, camPos, c, u, v, size * 1.1f * grow * grow, size * 0.06f, core, 0.7f * inv);
                    disc(out, pose, camPos, pos, camLeft, camUp, size * 0.45f * inv, core, 0.8f * inv);
                }
                // sparks come from sparkBurst
                case 5 -> disc(out, pose, camPos, pos, camLeft, camUp, size * 0.45f * inv, core, 0.8f * inv);
                case 6 -> {
                    // Rotating five-point star inside rings, flat on the hit face.
                    float a = Math.min(1f, s * 6f);            // snap in quickly, then linger-fade
                    float fadeR = a * Math.min(1f, inv * 3.3f);
                    float radius = size * (0.8f + 0.2f * a);
                    double rot = (clientTick + pt) * 0.05;     // slow rotation
                    Vec3 c = pos.m_82549_(normal.m_82490_(0.06));
                    ring(out, pose, camPos, c, u, v, radius, size * 0.06f, color, fadeR);
                    ring(out, pose, camPos, c, u, v, radius * 0.82f, size * 0.04f, core, fadeR);
                    ring(out, pose, camPos, c, u, v, radius * 0.3f, size * 0.04f, color, fadeR);
                    List<Vec3> pts = new ArrayList<>();
                    int starPoints = 5;
                    for (int m = 0; m <= starPoints; m++) {           // five-point star drawn as one path
                        // Steps of 4π / 5 visit every second point of a pentagon. Six samples, the
                        // last equal to the first, trace a closed five-point star.
                        double th = rot + m * Math.PI * 4 / starPoints;
                        pts.add(c.m_82549_(u.m_82490_(Math.cos(th) * radius * 0.8)).m_82549_(v.m_82490_(Math.sin(th) * radius * 0.8)));
                    }
                    ribbon(out, pose, camPos, pts, size * 0.12f, size * 0.12f, color, color, fadeR * 0.5f, fadeR * 0.5f);
                    ribbon(out, pose, camPos, pts, size * 0.04f, size * 0.04f, core, core, fadeR, fadeR);
                    disc(out, pose, camPos, c, u, v, radius, color, fadeR * 0.15f); // faint filled body
                }
                case 7 -> { // column rising from the face
                    // The column rises 4 sizes along the normal, starting at 30% of that height.
                    List<Vec3> column = List.of(pos, pos.m_82549_(normal.m_82490_(size * 4.0 * (0.3 + 0.7 * grow))));
                    ribbon(out, pose, camPos, column, size * 0.9f, size * 0.4f, color, color, 0.35f * inv, 0);
                    ribbon(out, pose, camPos, column, size * 0.35f, size * 0.12f, core, color, inv, 0);
                    ring(out, pose, camPos, pos.m_82549_(normal.m_82490_(0.05)), u, v,
                            size * 0.8f * grow, size * 0.08f, color, 0.7f * inv);
                }
                case 8 -> { // cloud of puffs
                    disc(out, pose, camPos, pos, camLeft, camUp, size * (0.5f + 0.6f * grow), color, 0.7f * inv);
                    for (int i = 0; i < 6; i++) {
                        // Six puffs scattered around the impact with an upward bias, spreading out
                        // as grow rises, shifting from core colour toward the main colour.
                        Vec3 puff = new Vec3(r.nextGaussian(), r.nextGaussian() * 0.6 + 0.3, r.nextGaussian())
                                .m_82490_(size * 0.45 * grow);
                        int tint = blend(core, color, 0.4f + 0.6f * s);
                        disc(out, pose, camPos, pos.m_82549_(puff), camLeft, camUp,
                                size * (0.3f + 0.4f * grow), tint, 0.55f * inv);
                    }
                    ring(out, pose, camPos, pos, camLeft, camUp, size * 1.3f * grow, size * 0.1f * inv + 0.02f,
                            color, 0.7f * inv);
                    disc(out, pose, camPos, pos, camLeft, camUp, size * 0.3f * inv, core, inv);
                }
                case 9 -> {
                    // Cracks spread over the hit face, hold, then fade.
                    float shatter = Math.min(1f, s / 0.2f);      // cracks grow in the first fifth of life
                    float anneal = s < 0.6f ? 1f : (1f - s) / 0.4f; // then hold and fade
                    // a glow over the struck face
                    disc(out, pose, camPos, pos.m_82549_(normal.m_82490_(0.03)), u, v,
                            size * 0.55f, color, 0.45f * anneal);
                    List<List<Vec3>> network = cracks();
                    for (int c = 0; c < network.size(); c++) {
                        List<Vec3> line = truncate(network.get(c), shatter);
                        // Even-indexed crack lines are drawn thicker than odd ones.
                        float w = size * (c % 2 == 0 ? 0.14f : 0.09f);
                        flatRibbon(out, pose, camPos, line, normal, w * 3, w * 0.6f, color, color, 0.3f * anneal, 0); // outer glow
                        flatRibbon(out, pose, camPos, line, normal, w, w * 0.15f, core, color, anneal, 0.1f * anneal); // bright core
                    }
                    sparks(out, pose, camPos, pt, 8, 0.6f); // a few sparks
                    if (s < 0.25f) {
                        // brief central flash
                        disc(out, pose, camPos, pos.m_82549_(normal.m_82490_(0.2)), camLeft, camUp,
                                size * 0.6f * (1f - s * 4f), core, 0.7f);
                    }
                }
                case 10 -> {
                    disc(out, pose, camPos, pos.m_82549_(normal.m_82490_(0.03)), u, v,
                            size * 0.7f * inv, color, 0.5f * inv);
                    if (s < 0.3f) {
                        disc(out, pose, camPos, pos.m_82549_(normal.m_82490_(0.15)), camLeft, camUp,
                                size * 0.5f * (1f - s / 0.3f), core, 0.9f);
                    }
                    // Spark count is 20 + 12 per size, at most 60. Example: size 2 gives 44.
                    sparks(out, pose, camPos, pt, (int) Math.min(60, 20 + size * 12), 1f); // a wide spray
                }
                default -> {
                }
            }
        }

        /**
         * Sparks flying off the impact face. Positions are computed from elapsed time, so every frame
         * draws the same sparks.
         */
        private void sparks(VertexConsumer out, Matrix4f pose, Vec3 camPos, float pt, int count, float spread) {
            // Fixed seed per impact, so each spark keeps its direction, speed and life across
            // frames.
            Random r = new Random(seed * 17 + 3);
            float t = age + pt;
            // The square root dampens the size effect: size 4 gives twice the speed of size 1, and
            // sizes below 0.2 count as 0.2.
            double v0 = Math.sqrt(Math.max(0.2, size)); // bigger impact -> faster debris
            for (int i = 0; i < count; i++) {
                Vec3 d = normal.m_82490_(0.6 + 0.8 * r.nextDouble())
                        .m_82549_(u.m_82490_(r.nextGaussian() * 0.55))
                        .m_82549_(v.m_82490_(r.nextGaussian() * 0.55)).m_82541_();
                double speed = (0.10 + 0.30 * r.nextDouble()) * v0 * spread; // blocks per tick
                // Each spark lives 45% to 100% of the impact's ticks. Example: ticks 20 gives 9 to
                // 20 ticks, after which that spark is skipped.
                float life = ticks * (0.45f + 0.55f * r.nextFloat());        // staggered death ages
                if (t >= life) continue;
                float lf = t / life; // this spark's own progress
                Vec3 end = sparkAt(d, speed, t);
                // ~1.6-tick tracer behind the head (clamped to the spark's birth)
                Vec3 tail = sparkAt(d, speed, Math.max(0f, t - 1.6f));
                // Zero-length tracers are skipped because the ribbon needs a direction.
                if (end.m_82557_(tail) < 1.0E-6) continue;
                int sc = blend(core, color, lf); // white-hot -> host colour as it cools
                float w = size * 0.05f * (1f - lf * 0.5f) + 0.015f; // sparks thin out as they fade
                List<Vec3> tracer = List.of(tail, end);
                ribbon(out, pose, camPos, tracer, 0, w * 3, color, sc, 0, 0.35f * (1f - lf)); // glow
                ribbon(out, pose, camPos, tracer, 0, w, sc, core, 0, 1f - lf);                // bright core
            }
        }

        /** Spark position at time t: straight launch from just above the face, pulled down by gravity. */
        private Vec3 sparkAt(Vec3 d, double speed, float t) {
            // Example: the gravity term drops a spark 0.0175 * 100 = 1.75 blocks after 10 ticks.
            return pos.m_82549_(normal.m_82490_(0.05)).m_82549_(d.m_82490_(speed * t))
                    .m_82520_(0, -0.0175 * t * t, 0);
        }
    }

    /** Ribbon lying flat in the plane of a block face (flat quads, not billboards). */
    private static void flatRibbon(VertexConsumer out, Matrix4f pose, Vec3 camPos, List<Vec3> points,
                                   Vec3 normal, float wStart, float wEnd, int colorA, int colorB,
                                   float alphaStart, float alphaEnd) {
        int n = points.size();
        // At least two points and some visible alpha are needed; otherwise nothing is written.
        if (n < 2 || (alphaStart <= 0.001f && alphaEnd <= 0.001f)) return;
        double[] cum = new double[n];
        for (int i = 1; i < n; i++) cum[i] = cum[i - 1] + points.get(i - 1).m_82554_(points.get(i));
        double total = cum[n - 1];
        if (total < 0.0001) return;
        for (int i = 0; i + 1 < n; i++) {
            // in-plane width direction: across the crack, inside the block face
            Vec3 right = normal.m_82537_(points.get(i + 1).m_82546_(points.get(i)));
            // Segments parallel to the normal have no in-plane width direction and are skipped.
            if (right.m_82556_() < 1.0E-10) continue;
            right = right.m_82541_();
            float t0 = (float) (cum[i] / total), t1 = (float) (cum[i + 1] / total);
            Vec3 a0 = points.get(i).m_82546_(camPos), a1 = points.get(i + 1).m_82546_(camPos);
            Vec3 off0 = right.m_82490_((wStart + (wEnd - wStart) * t0) * 0.5);
            Vec3 off1 = right.m_82490_((wStart + (wEnd - wStart) * t1) * 0.5);
            int c0 = blend(colorA, colorB, t0), c1 = blend(colorA, colorB, t1);
            float a0v = alphaStart + (alphaEnd - alphaStart) * t0;
            float a1v = alphaStart + (alphaEnd - alphaStart) * t1;
            // Two quads per segment, each running from the bright centre line to a zero-alpha
            // edge, so the ribbon fades out on both sides.
            vertex(out, pose, a0.m_82546_(off0), c0, 0);
            vertex(out, pose, a0, c0, a0v);
            vertex(out, pose, a1, c1, a1v);
            vertex(out, pose, a1.m_82546_(off1), c1, 0);
            vertex(out, pose, a0, c0, a0v);
            vertex(out, pose, a0.m_82549_(off0), c0, 0);
            vertex(out, pose, a1.m_82549_(off1), c1, 0);
            vertex(out, pose, a1, c1, a1v);
        }
    }

    /** Filled disc in the plane of the two basis vectors, fading out toward the rim. */
    private static void disc(VertexConsumer out, Matrix4f pose, Vec3 camPos, Vec3 center,
                             Vec3 left, Vec3 up, float radius, int color, float alpha) {
        // Zero-size or invisible discs write nothing.
        if (radius <= 0.001f || alpha <= 0.001f) return;
        Vec3 c = center.m_82546_(camPos);
        int segs = 20;
        for (int i = 0; i < segs; i++) {
            double a1 = Math.PI * 2 * i / segs;
            double a2 = Math.PI * 2 * (i + 1) / segs;
            Vec3 p1 = c.m_82549_(left.m_82490_(Math.cos(a1) * radius)).m_82549_(up.m_82490_(Math.sin(a1) * radius));
            Vec3 p2 = c.m_82549_(left.m_82490_(Math.cos(a2) * radius)).m_82549_(up.m_82490_(Math.sin(a2) * radius));
            // The centre is written twice, so each wedge uses four vertices like every other shape
            // in this buffer and collapses to a triangle. Alpha runs from the centre value to 0 at
            // the rim.
            vertex(out, pose, c, color, alpha);
            vertex(out, pose, c, color, alpha);
            vertex(out, pose, p2, color, 0);
            vertex(out, pose, p1, color, 0);
        }
    }

    /** Ring with soft inner and outer edges in the plane of the two basis vectors. */
    private static void ring(VertexConsumer out, Matrix4f pose, Vec3 camPos, Vec3 center, Vec3 left, Vec3 up,
                             float outer, float widthWorld, int color, float alpha) {
        if (outer <= 0.001f || alpha <= 0.001f) return;
        Vec3 c = center.m_82546_(camPos);
        int segs = 32;
        // The band runs from outer - w/2 (never below 0) to outer + w/2. Alpha peaks at the outer
        // radius and falls to 0 at both the inner and the far edge.
        float inner = Math.max(0, outer - widthWorld * 0.5f), edge = outer + widthWorld * 0.5f;
        for (int i = 0; i < segs; i++) {
            double a1 = Math.PI * 2 * i / segs, a2 = Math.PI * 2 * (i + 1) / segs;
            Vec3 d1 = left.m_82490_(Math.cos(a1)).m_82549_(up.m_82490_(Math.sin(a1)));
            Vec3 d2 = left.m_82490_(Math.cos(a2)).m_82549_(up.m_82490_(Math.sin(a2)));
            vertex(out, pose, c.m_82549_(d1.m_82490_(inner)), color, 0);
            vertex(out, pose, c.m_82549_(d1.m_82490_(outer)), color, alpha);
            vertex(out, pose, c.m_82549_(d2.m_82490_(outer)), color, alpha);
            vertex(out, pose, c.m_82549_(d2.m_82490_(inner)), color, 0);
            vertex(out, pose, c.m_82549_(d1.m_82490_(outer)), color, alpha);
            vertex(out, pose, c.m_82549_(d1.m_82490_(edge)), color, 0);
            vertex(out, pose, c.m_82549_(d2.m_82490_(edge)), color, 0);
            vertex(out, pose, c.m_82549_(d2.m_82490_(outer)), color, alpha);
        }
    }

    // ========================================================================================
    //  Path helpers
    // ========================================================================================

    /** {@code segments+1} sample points on the plane perpendicular to {@code axis}, centred at {@code center}. */
    private static List<Vec3> circle(Vec3 center, Vec3 axis, double radius, int segments) {
        // The circle's plane basis comes from axis × UP, falling back to the X axis when the axis
        // is vertical.
        Vec3 left = axis.m_82537_(UP);
        if (left.m_82556_() < 1.0E-8) left = axis.m_82537_(new Vec3(1, 0, 0));
        left = left.m_82541_();
        Vec3 up = axis.m_82537_(left).m_82541_();
        List<Vec3> sample = new ArrayList<>(segments + 1);
        for (int index = 0; index <= segments; index++) {
            double angle = Math.PI * 2 * index / segments;
            sample.add(center.m_82549_(left.m_82490_(Math.cos(angle) * radius))
                    .m_82549_(up.m_82490_(Math.sin(angle) * radius)));
        }
        return sample;
    }

    /**
     * Sum of segment lengths. A single point or an empty list gives 0.
     */
    private static double length(List<Vec3> pts) {
        double total = 0;
        for (int i = 0; i + 1 < pts.size(); i++) total += pts.get(i).m_82554_(pts.get(i + 1));
        return total;
    }

    /**
     * Rotate each point around the local tangent. {@code turns} is rotations per block of path; the
     * radius follows the profile and eases to zero within 0.6 blocks of both ends. {@code flat}
     * collapses the twist to a one-axis wiggle = a waveform instead.
     */
    private static List<Vec3> twist(List<Vec3> pts, double radius, double turns, double phase,
                                    DoubleUnaryOperator shape, boolean flat) {
        int n = pts.size();
        double total = length(pts);
        List<Vec3> out = new ArrayList<>(n);
        double travelled = 0;
        for (int i = 0; i < n; i++) {
            if (i > 0) travelled += pts.get(i - 1).m_82554_(pts.get(i));
            // Central-difference tangent, one-sided at the ends. Zero tangents from repeated
            // points leave that point unmoved.
            Vec3 tangent = pts.get(Math.min(i + 1, n - 1)).m_82546_(pts.get(Math.max(i - 1, 0)));
            if (tangent.m_82556_() < 1.0E-10) {
                out.add(pts.get(i));
                continue;
            }
            tangent = tangent.m_82541_();
            Vec3 left = tangent.m_82537_(UP);
            if (left.m_82556_() < 1.0E-8) left = tangent.m_82537_(new Vec3(1, 0, 0));
            left = left.m_82541_();
            Vec3 up = tangent.m_82537_(left).m_82541_();
            double rawT = total < 1.0E-6 ? 0 : travelled / total;
            // Example: turns 1.4 advances the angle by about 8.8 radians per block. The end easing
            // halves the radius 0.3 blocks from either end.
            double a = phase + travelled * turns * Math.PI * 2;
            // exactly the ribbon profile, so the helix spine and its strands shrink together at both ends
            double rad = radius * shape.applyAsDouble(rawT) * Math.min(1.0, Math.min(travelled, total - travelled) / 0.6);
            Vec3 off = flat ? left.m_82490_(Math.sin(a) * rad)
                    : left.m_82490_(Math.cos(a) * rad).m_82549_(up.m_82490_(Math.sin(a) * rad));
            out.add(pts.get(i).m_82549_(off));
        }
        return out;
    }

    /** Split the path into dash segments: period {@code lambda}, duty 0.45, phase-shifted by {@code offset}. */
    private static List<List<Vec3>> dashes(List<Vec3> pts, double total, double lambda, double offset) {
        List<List<Vec3>> out = new ArrayList<>();
        List<Vec3> dash = null;
        double travelled = 0;
        for (int i = 0; i < pts.size(); i++) {
            if (i > 0) travelled += pts.get(i - 1).m_82554_(pts.get(i));
            // The double modulo keeps the phase in [0, lambda) for any offset. Example: lambda 2
            // keeps a point when its phase is below 0.9.
            double phase = ((travelled - offset) % lambda + lambda) % lambda;
            boolean on = phase < lambda * 0.45;
            if (on) {
                if (dash == null) {
                    dash = new ArrayList<>();
                    out.add(dash);
                }
                dash.add(pts.get(i));
            } else if (dash != null) {
                // Dashes that never gain a second point are dropped below, since a ribbon needs
                // two points.
                dash.add(pts.get(i)); // the dash ends on the first point past it
                dash = null;
            }
        }
        // Removing short dashes keeps every result drawable as a ribbon.
        out.removeIf(d -> d.size() < 2);
        return out;
    }

    /** Point at arc length {@code dist} along the polyline (clamped to the end). */
    private static Vec3 along(List<Vec3> pts, double dist) {
        double remain = dist;
        for (int i = 0; i + 1 < pts.size(); i++) {
            double segLen = pts.get(i).m_82554_(pts.get(i + 1));
            // Interpolates within the segment that contains dist. Callers keep dist between 0 and
            // the length, and anything past the end returns the last point.
            if (remain <= segLen) return segLen < 1.0E-9 ? pts.get(i) : pts.get(i).m_165921_(pts.get(i + 1), remain / segLen);
            remain -= segLen;
        }
        return pts.get(pts.size() - 1);
    }

    /** Subdivide so each output point is at most {@code step} from the next (linear, at most 64 per segment). */
    private static List<Vec3> densify(List<Vec3> pts, double step) {
        List<Vec3> out = new ArrayList<>();
        out.add(pts.get(0));
        for (int i = 0; i + 1 < pts.size(); i++) {
            Vec3 a = pts.get(i), b = pts.get(i + 1);
            // Example: a 1-block segment with step 0.25 adds 4 points. A zero-length segment still
            // adds one duplicate, and a very long one is capped at 64.
            int n = (int) Math.max(1, Math.min(64, Math.ceil(a.m_82554_(b) / step)));
            for (int j = 1; j <= n; j++) out.add(a.m_165921_(b, (double) j / n));
        }
        return out;
    }

    /** Offset every point sideways by {@code offset} blocks, scaled by the profile along the path. */
    private static List<Vec3> offsetPath(List<Vec3> pts, double offset,
                                         DoubleUnaryOperator shape) {
        int n = pts.size();
        double total = length(pts);
        List<Vec3> out = new ArrayList<>(n);
        double travelled = 0;
        for (int i = 0; i < n; i++) {
            if (i > 0) travelled += pts.get(i - 1).m_82554_(pts.get(i));
            Vec3 tangent = pts.get(Math.min(i + 1, n - 1)).m_82546_(pts.get(Math.max(i - 1, 0)));
            // Sideways is tangent × UP, with the X axis as fallback for vertical tangents. The
            // offset shrinks wherever the profile narrows.
            Vec3 left = tangent.m_82537_(UP);
            if (left.m_82556_() < 1.0E-8) left = tangent.m_82537_(new Vec3(1, 0, 0));
            double u = total < 1.0E-6 ? 0 : travelled / total;
            out.add(pts.get(i).m_82549_(left.m_82541_().m_82490_(offset * shape.applyAsDouble(u))));
        }
        return out;
    }

    /** Camera-facing ribbon whose width and alpha follow a profile along the path. */
    private static void ribbonShaped(VertexConsumer out, Matrix4f pose, Vec3 camPos, List<Vec3> points,
                                     float width, DoubleUnaryOperator shape,
                                     int colorA, int colorB, float alpha) {
        int n = points.size();
        if (n < 2 || alpha <= 0.001f) return;
        double total = length(points);
        if (total < 0.0001) return;
        double acc = 0;
        Vec3[] sides = new Vec3[n];
        double[] u = new double[n];
        for (int i = 0; i < n; i++) {
            if (i > 0) acc += points.get(i - 1).m_82554_(points.get(i));
            u[i] = acc / total;
            // Side vectors come from central-difference tangents, each facing the camera from its
            // own point.
            Vec3 tan = points.get(Math.min(i + 1, n - 1)).m_82546_(points.get(Math.max(i - 1, 0)));
            sides[i] = side(tan, points.get(i).m_82546_(camPos));
        }
        for (int i = 0; i + 1 < n; i++) {
            double s0 = shape.applyAsDouble(u[i]), s1 = shape.applyAsDouble(u[i + 1]);
            Vec3 a0 = points.get(i).m_82546_(camPos), a1 = points.get(i + 1).m_82546_(camPos);
            Vec3 off0 = sides[i].m_82490_(width * 0.5 * s0), off1 = sides[i + 1].m_82490_(width * 0.5 * s1);
            int c0 = blend(colorA, colorB, (float) u[i]), c1 = blend(colorA, colorB, (float) u[i + 1]);
            // Alpha keeps at least 35% where the profile is thinnest, so tapered ends dim but do
            // not vanish outright.
            float a0v = alpha * (float) (0.35 + 0.65 * s0), a1v = alpha * (float) (0.35 + 0.65 * s1);
            vertex(out, pose, a0.m_82546_(off0), c0, 0); vertex(out, pose, a0, c0, a0v);
            vertex(out, pose, a1, c1, a1v); vertex(out, pose, a1.m_82546_(off1), c1, 0);
            vertex(out, pose, a0, c0, a0v); vertex(out, pose, a0.m_82549_(off0), c0, 0);
            vertex(out, pose, a1.m_82549_(off1), c1, 0); vertex(out, pose, a1, c1, a1v);
        }
    }

    /** Keep the first {@code frac} of the path by arc length (segment clipped at the boundary). */
    private static List<Vec3> truncate(List<Vec3> pts, float frac) {
        // A full fraction returns the input list itself.
        if (frac >= 1f) return pts;
        double remain = length(pts) * frac;
        List<Vec3> out = new ArrayList<>();
        out.add(pts.get(0));
        for (int i = 0; i + 1 < pts.size() && remain > 0; i++) {
            Vec3 a = pts.get(i), b = pts.get(i + 1);
            double segLen = a.m_82554_(b);
            if (segLen >= remain) {
                out.add(a.m_82549_(b.m_82546_(a).m_82490_(remain / Math.max(1e-6, segLen))));
                break;
            }
            out.add(b);
            remain -= segLen;
        }
        // With frac 0 the result is the start point twice, a zero-length path that the ribbon
        // helpers skip.
        if (out.size() < 2) out.add(pts.get(0));
        return out;
    }

    /** Screen-facing side vector for a segment-ish direction. */
    private static Vec3 side(Vec3 dir, Vec3 toCamera) {
        // The side is perpendicular to both the path and the view ray. If those are parallel it
        // falls back to UP, then to the X axis.
        Vec3 s = dir.m_82537_(toCamera);
        if (s.m_82556_() < 1.0E-10) s = dir.m_82537_(UP);
        if (s.m_82556_() < 1.0E-10) s = new Vec3(1, 0, 0);
        return s.m_82541_();
    }

    /** Camera-facing ribbon through world-space points; width, colour and alpha ramp from start to end. */
    private static void ribbon(VertexConsumer out, Matrix4f pose, Vec3 camPos, List<Vec3> points,
                               float wStart, float wEnd, int colorA, int colorB, float alphaStart, float alphaEnd) {
        int n = points.size();
        if (n < 2 || (alphaStart <= 0.001f && alphaEnd <= 0.001f)) return;
        // cumulative arc length drives both the width ramp and the gradient coordinate
        double[] cum = new double[n];
        for (int i = 1; i < n; i++) cum[i] = cum[i - 1] + points.get(i - 1).m_82554_(points.get(i));
        double total = cum[n - 1];
        if (total < 0.0001) return;

        // Side vectors from averaged tangents, interpolated between samples.
        Vec3[] side = new Vec3[n];
        for (int i = 0; i < n; i++) {
            side[i] = side(points.get(Math.min(i + 1, n - 1)).m_82546_(points.get(Math.max(i - 1, 0))),
                    points.get(i).m_82546_(camPos));
        }
        for (int i = 0; i + 1 < n; i++) {
            // Long segments are split every 1.5 blocks, up to 24 pieces, so the ramps and the
            // interpolated side vectors stay smooth. Example: a 4-block segment gets 3 pieces.
            int substeps = (int) Math.max(1, Math.min(24, Math.ceil((cum[i + 1] - cum[i]) / 1.5)));
            for (int j = 0; j < substeps; j++) {
                double d0 = cum[i] + (cum[i + 1] - cum[i]) * j / substeps;
                double d1 = cum[i] + (cum[i + 1] - cum[i]) * (j + 1) / substeps;
                float t0 = (float) (d0 / total), t1 = (float) (d1 / total);
                Vec3 a0 = points.get(i).m_165921_(points.get(i + 1), (double) j / substeps).m_82546_(camPos);
                Vec3 a1 = points.get(i).m_165921_(points.get(i + 1), (double) (j + 1) / substeps).m_82546_(camPos);
                // Side vectors are interpolated between samples and renormalised, so the ribbon
                // turns gradually at bends.
                Vec3 s0 = side[i].m_165921_(side[i + 1], (double) j / substeps).m_82541_();
                Vec3 s1 = side[i].m_165921_(side[i + 1], (double) (j + 1) / substeps).m_82541_();
                Vec3 off0 = s0.m_82490_((wStart + (wEnd - wStart) * t0) * 0.5);
                Vec3 off1 = s1.m_82490_((wStart + (wEnd - wStart) * t1) * 0.5);
                int c0 = blend(colorA, colorB, t0), c1 = blend(colorA, colorB, t1);
                float aa0 = alphaStart + (alphaEnd - alphaStart) * t0;
                float aa1 = alphaStart + (alphaEnd - alphaStart) * t1;
                // Each piece is two quads, each from the bright centre line to a zero-alpha edge,
                // giving a soft edge on both sides.
                vertex(out, pose, a0.m_82546_(off0), c0, 0);
                vertex(out, pose, a0, c0, aa0);
                vertex(out, pose, a1, c1, aa1);
                vertex(out, pose, a1.m_82546_(off1), c1, 0);
                // the other half of the ribbon: bright centre line fading out to the opposite edge
                vertex(out, pose, a0, c0, aa0);
                vertex(out, pose, a0.m_82549_(off0), c0, 0);
                vertex(out, pose, a1.m_82549_(off1), c1, 0);
                vertex(out, pose, a1, c1, aa1);
            }
        }
    }

    /** Linear RGB blend from a to b; t is clamped to at most 1, and t <= 0 gives a. */
    private static int blend(int a, int b, float t) {
        // Example: 0xFF0000 to 0x0000FF at t 0.5 gives red 127 and blue 127, that is 0x7F007F. The
        // result drops any bits above the 24 colour bits.
        if (a == b || t <= 0) return a;
        float k = Math.min(1f, t);
        int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * k);
        int g = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * k);
        int bb = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * k);
        return (r << 16) | (g << 8) | bb;
    }

    /**
     * Unpacks 0xRRGGBB into 0-1 channels and takes alpha separately.
     */
    private static void vertex(VertexConsumer out, Matrix4f pose, Vec3 p, int color, float alpha) {
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        vertex(out, pose, p, r, g, b, alpha);
    }

    private static void vertex(VertexConsumer out, Matrix4f pose, Vec3 p, float r, float g, float b, float a) {
        out.m_252986_(pose, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(r, g, b, a)
                .m_5752_();
    }

    private static void texVertex(VertexConsumer out, Matrix4f pose, Vec3 p,
                                  float r, float g, float b, float a, float u, float v) {
        // Each textured vertex also gets a fixed packed light value and an upward normal.
        out.m_252986_(pose, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(r, g, b, a)
                .m_7421_(u, v)
                .m_85969_(0xF000F0)
                .m_5601_(0f, 1f, 0f)
                .m_5752_();
    }
}
