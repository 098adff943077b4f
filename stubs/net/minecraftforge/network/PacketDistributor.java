// Stand-in for net.minecraftforge.network.PacketDistributor (Forge), not the real code.
package net.minecraftforge.network;

import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Chooses which players a server-to-client message reaches. */
public class PacketDistributor<T> {
    /** Every player. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((arg, p) -> true);
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((arg, p) -> arg == p);
    /** Players in the point's dimension within its radius. */
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>((t, p) ->
            Objects.equals(p.m_9236_().m_46472_(), t.dim)
                    && p.m_20182_().m_82557_(new Vec3(t.x, t.y, t.z)) < t.r * t.r);

    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) {
        this.reaches = reaches;
    }

    public PacketTarget noArg() {
        return new PacketTarget(p -> reaches.test(null, p));
    }

    public PacketTarget with(Supplier<T> arg) {
        // The supplier is read once, when the target is made, whereas Forge's targets read it at
        // send time.
        T value = arg.get();
        return new PacketTarget(p -> reaches.test(value, p));
    }

    /** The chosen receivers of one message. */
    public static final class PacketTarget {
        private final Predicate<ServerPlayer> reaches;

        PacketTarget(Predicate<ServerPlayer> reaches) {
            this.reaches = reaches;
        }

        /** Whether the message reaches this player. */
        public boolean reaches(ServerPlayer player) {
            return reaches.test(player);
        }
    }

    /** A point and radius in a dimension. */
    public static final class TargetPoint {
        public final double x;
        public final double y;
        public final double z;
        public final double r;
        public final ResourceKey<Level> dim;

        /**
         * This stub has no constructor that takes a player to exclude, so NEAR reaches every
         * player in range, unlike Forge.
         */
        public TargetPoint(double x, double y, double z, double r, ResourceKey<Level> dim) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.r = r;
            this.dim = dim;
        }

        public static Supplier<TargetPoint> p(double x, double y, double z, double r, ResourceKey<Level> dim) {
            TargetPoint point = new TargetPoint(x, y, z, r, dim);
            return () -> point;
        }
    }
}
