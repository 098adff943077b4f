package com.example.myspellsaddon.network;

import com.example.myspellsaddon.spellmaker.SpellEntityGuard;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * A spell entity's configured pose (pitch, yaw and roll offsets in degrees) sent to a player that
 * starts tracking it; the client turns its copy of the entity by the offsets.
 */
public class EntityPosePacket {
    private final int entityId;
    private final float pitch;
    private final float yaw;
    private final float roll;

    public EntityPosePacket(int entityId, float pitch, float yaw, float roll) {
        this.entityId = entityId;
        this.pitch = pitch;
        this.yaw = yaw;
        this.roll = roll;
    }

    public static void encode(EntityPosePacket msg, FriendlyByteBuf buf) {
        // Entity id as a var-int, then three floats. decode reads them in the same order.
        buf.m_130130_(msg.entityId);
        buf.writeFloat(msg.pitch);
        buf.writeFloat(msg.yaw);
        buf.writeFloat(msg.roll);
    }

    public static EntityPosePacket decode(FriendlyByteBuf buf) {
        return new EntityPosePacket(buf.m_130242_(), buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(EntityPosePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // Queued onto the main thread. DistExecutor keeps the client half from running on a
        // dedicated server.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSide.apply(msg)));
        c.setPacketHandled(true);
    }

    /** Client-only half, kept apart so a server never loads the client classes. */
    private static final class ClientSide {
        static void apply(EntityPosePacket msg) {
            Minecraft mc = Minecraft.m_91087_();
            // With no client world, or no entity with this id, the pose is dropped and not
            // retried.
            if (mc.f_91073_ == null) return;
            Entity entity = mc.f_91073_.m_6815_(msg.entityId);
            if (entity == null) return;
            // The same turn the server gives non-living spell entities: yaw added, pitch clamped.
            entity.m_146922_(entity.m_146908_() + msg.yaw);
            entity.m_146926_(Mth.m_14036_(entity.m_146909_() + msg.pitch, -90f, 90f));
            // The previous-tick rotation is set to match, so interpolation does not swing from the
            // old angle.
            entity.f_19859_ = entity.m_146908_();
            entity.f_19860_ = entity.m_146909_();
            if (entity instanceof LivingEntity living) {
                // Body and head yaw follow the new yaw, so a living entity faces one way.
                living.m_5618_(entity.m_146908_());
                living.m_5616_(entity.m_146908_());
            }
            // The whole pose, roll included, is kept on the entity as the server keeps it.
            CompoundTag pose = new CompoundTag();
            pose.m_128350_("pitch", msg.pitch);
            pose.m_128350_("yaw", msg.yaw);
            pose.m_128350_("roll", msg.roll);
            entity.getPersistentData().m_128365_(SpellEntityGuard.POSE_TAG, pose);
        }
    }
}
