package com.example.myspellsaddon.network;

import com.example.myspellsaddon.spellmaker.SpellLibrary;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * An operator's approve or reject of a pending Spell Library entry (client to server). Approving
 * makes the entry visible to everyone; rejecting removes it. Other senders change nothing.
 */
public class SpellLibraryReviewPacket {
    private final int entryId;
    private final boolean approve;

    public SpellLibraryReviewPacket(int entryId, boolean approve) {
        this.entryId = entryId;
        this.approve = approve;
    }

    public static void encode(SpellLibraryReviewPacket msg, FriendlyByteBuf buf) {
        // A full int, matching the id SpellLibraryListPacket writes for each entry.
        buf.writeInt(msg.entryId);
        buf.writeBoolean(msg.approve);
    }

    public static SpellLibraryReviewPacket decode(FriendlyByteBuf buf) {
        return new SpellLibraryReviewPacket(buf.readInt(), buf.readBoolean());
    }

    public static void handle(SpellLibraryReviewPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Only senders with permission level 2 or higher may review.
            if (player == null || !player.m_20310_(2)) return;
            SpellLibrary.Entry entry = SpellLibrary.review(msg.entryId, msg.approve);
            // A null from review tells the operator nothing.
            if (entry != null) {
                player.m_213846_(Component.m_237113_((msg.approve ? "Approved \"" : "Rejected \"")
                        + entry.name() + "\"."));
            }
        });
        context.setPacketHandled(true);
    }
}
