package com.example.myspellsaddon.network;

import com.example.myspellsaddon.spellmaker.SpellLibrary;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * The Spell Library screen asking for a template's entries (client to server). The server answers
 * with a {@link SpellLibraryListPacket}: the approved entries, and for operators the pending ones too.
 */
public class SpellLibraryRequestPacket {
    private final String templateId;

    public SpellLibraryRequestPacket(String templateId) {
        // A null argument becomes "", so encode always has a string to write.
        this.templateId = templateId != null ? templateId : "";
    }

    public static void encode(SpellLibraryRequestPacket msg, FriendlyByteBuf buf) {
        // 64 is the same template-id cap used by SubmitSpellPacket and SpellLibraryListPacket.
        buf.m_130072_(msg.templateId, 64);
    }

    public static SpellLibraryRequestPacket decode(FriendlyByteBuf buf) {
        return new SpellLibraryRequestPacket(buf.m_130136_(64));
    }

    public static void handle(SpellLibraryRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // Pending entries are shown only to senders with permission level 2 or higher.
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new SpellLibraryListPacket(SpellLibrary.list(msg.templateId, player.m_20310_(2))));
        });
        context.setPacketHandled(true);
    }
}
