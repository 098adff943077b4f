/*
 * Carries a beam's geometry and styling from server to client as one network message. Three
 * constructors chain down to the full one, and the shorter ones fill the newer fields with fixed
 * defaults. The full constructor clamps many fields and turns null strings into empty ones. encode
 * writes every field in one fixed order, and decode reads them back in that order into the full
 * constructor, so the clamps run again on the receiving side. handle queues the beam onto
 * BeamRenderer only on a client.
 */
package com.example.myspellsaddon.network;

import com.example.myspellsaddon.client.BeamRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * A beam description sent to clients, which hand it to the BeamRenderer.
 */
public class BeamPacket {
    public final int style;
    /**
     * Stores the caller's list itself, not a copy, so changes made to it before encode alter what
     * is sent. Only the first 256 points go over the wire.
     */
    public final List<Vec3> points;
    public final int color;
    public final int coreColor;
    public final float width;
    public final float glow;
    public final float jitter;
    public final int branches;
    public final int ticks;
    public final String texture;
    public final long seed;
    public final float taper;
    public final int endColor;
    public final float pulse;
    public final float taperStart;
    public final int strands;
    public final int sparkles;
    public final String sparkleParticle;
    public final boolean sparkleTint;
    public final int count;
    public final float flowSpeed;
    public final int impact;
    public final float impactSize;
    public final int impactColor;
    public final int impactTicks;
    public final int sparkleColor;

    /** Legacy constructor — defaults sparkles to off so legacy callers are unchanged. */
    public BeamPacket(int style, List<Vec3> points, int color, int coreColor, float width, float glow,
                      float jitter, int branches, int ticks, String texture, long seed) {
        // Fills taper, pulse and taperStart with 0, strands with 1, sparkles with 0 and the
        // sparkle particle with an empty string. Callers of this form get no tapering and no
        // sparkles.
        this(style, points, color, coreColor, width, glow, jitter, branches, ticks, texture, seed,
                0.0f, -1, 0.0f, 0.0f, 1, 0, "", true);
    }

    /** Legacy constructor (no explicit stream count or impact burst). */
    public BeamPacket(int style, List<Vec3> points, int color, int coreColor, float width, float glow,
                      float jitter, int branches, int ticks, String texture, long seed,
                      float taper, int endColor, float pulse, float taperStart, int strands, int sparkles,
                      String sparkleParticle, boolean sparkleTint) {
        // Passes fixed values for count, flowSpeed, impact, impactSize, impactColor, impactTicks
        // and sparkleColor. The count and impact values of 0 sit at the low end of their clamp
        // ranges.
        this(style, points, color, coreColor, width, glow, jitter, branches, ticks, texture, seed,
                taper, endColor, pulse, taperStart, strands, sparkles, sparkleParticle, sparkleTint,
                0, 1.0f, 0, 1.5f, -1, 12, -1);
    }

    /** Full ctor. count, flowSpeed, impact, impactSize, impactTicks, taper, taperStart,
     *  strands, sparkles and pulse are clamped into fixed ranges; null strings become empty. */
    public BeamPacket(int style, List<Vec3> points, int color, int coreColor, float width, float glow,
                      float jitter, int branches, int ticks, String texture, long seed,
                      float taper, int endColor, float pulse, float taperStart, int strands, int sparkles,
                      String sparkleParticle, boolean sparkleTint,
                      int count, float flowSpeed, int impact, float impactSize, int impactColor, int impactTicks,
                      int sparkleColor) {
        this.sparkleColor = sparkleColor;
        // Each clamp has the form Math.max(low, Math.min(high, v)). For example, count 100 becomes
        // 64 and count -3 becomes 0.
        this.count = Math.max(0, Math.min(64, count));
        this.flowSpeed = Math.max(0f, Math.min(10f, flowSpeed));
        this.impact = Math.max(0, Math.min(31, impact));
        this.impactSize = Math.max(0.1f, Math.min(16f, impactSize));
        this.impactColor = impactColor;
        // The 2 to 200 range lets the legacy default of 12 pass unchanged.
        this.impactTicks = Math.max(2, Math.min(200, impactTicks));
        this.sparkleParticle = sparkleParticle != null ? sparkleParticle : "";
        this.sparkleTint = sparkleTint;
        this.taperStart = Math.max(0f, Math.min(1f, taperStart));
        // strands, sparkles, count and impact are later sent as single bytes. Their ceilings of 5,
        // 20, 64 and 31 keep them below 128, so they survive the signed readByte.
        this.strands = Math.max(1, Math.min(5, strands));
        this.sparkles = Math.max(0, Math.min(20, sparkles));
        this.taper = Math.max(0f, Math.min(1f, taper));
        this.endColor = endColor;
        this.pulse = Math.max(0f, Math.min(2f, pulse));
        // style, width, glow, jitter, branches, ticks and all the colours are stored as given,
        // with no range check.
        this.style = style;
        this.points = points;
        this.color = color;
        this.coreColor = coreColor;
        this.width = width;
        this.glow = glow;
        this.jitter = jitter;
        this.branches = branches;
        this.ticks = ticks;
        // A null texture becomes empty so that encode can always write it with its 256 limit.
        this.texture = texture != null ? texture : "";
        this.seed = seed;
    }

    public static void encode(BeamPacket p, FriendlyByteBuf buf) {
        buf.writeByte(p.style);
        // decode reads at most 256 points, so never send more
        int size = Math.min(256, p.points.size());
        // The count goes ahead of the points so decode knows how many coordinate triples follow.
        buf.m_130130_(size);
        for (int i = 0; i < size; i++) {
            Vec3 v = p.points.get(i);
            buf.writeDouble(v.f_82479_);
            buf.writeDouble(v.f_82480_);
            buf.writeDouble(v.f_82481_);
        }
        // Every write from here on must match the argument order of the constructor call in
        // decode. Adding or reordering a field here needs the same change there.
        buf.writeInt(p.color);
        buf.writeInt(p.coreColor);
        buf.writeFloat(p.width);
        buf.writeFloat(p.glow);
        buf.writeFloat(p.jitter);
        buf.writeByte(p.branches);
        buf.m_130130_(p.ticks);
        // The length limit of 256 matches the m_130136_(256) read in decode, and the same holds
        // for sparkleParticle below.
        buf.m_130072_(p.texture, 256);
        buf.writeLong(p.seed);
        buf.writeFloat(p.taper);
        buf.writeInt(p.endColor);
        buf.writeFloat(p.pulse);
        buf.writeFloat(p.taperStart);
        buf.writeByte(p.strands);
        buf.writeByte(p.sparkles);
        buf.m_130072_(p.sparkleParticle, 256);
        buf.writeBoolean(p.sparkleTint);
        buf.writeByte(p.count);
        buf.writeFloat(p.flowSpeed);
        buf.writeByte(p.impact);
        buf.writeFloat(p.impactSize);
        buf.writeInt(p.impactColor);
        buf.m_130130_(p.impactTicks);
        buf.writeInt(p.sparkleColor);
    }

    public static BeamPacket decode(FriendlyByteBuf buf) {
        int style = buf.readByte();
        // Capping the count read here also bounds the list's initial capacity when the size field
        // is larger than encode would write.
        int size = Math.min(256, buf.m_130242_());
        List<Vec3> points = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            points.add(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
        }
        // Java evaluates arguments left to right, so these reads happen in exactly the order
        // encode wrote the fields. The full constructor then applies its clamps and null handling
        // again.
        return new BeamPacket(style, points, buf.readInt(), buf.readInt(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readByte(), buf.m_130242_(), buf.m_130136_(256), buf.readLong(),
                buf.readFloat(), buf.readInt(), buf.readFloat(), buf.readFloat(), buf.readByte(), buf.readByte(),
                buf.m_130136_(256), buf.readBoolean(), buf.readByte(), buf.readFloat(),
                buf.readByte(), buf.readFloat(), buf.readInt(), buf.m_130242_(), buf.readInt());
    }

    public static void handle(BeamPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // enqueueWork defers the work to the main thread. DistExecutor runs BeamRenderer.add only
        // on the client dist, so a dedicated server that receives this packet does nothing with
        // it.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BeamRenderer.add(p)));
        // The packet is marked handled at once, even though the queued work runs later.
        c.setPacketHandled(true);
    }
}
