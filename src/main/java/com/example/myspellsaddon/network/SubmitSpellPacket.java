/*
 * Carries a spell's name, template id and parameter map from client to server, where handle passes
 * them to SpellLibrary.submit along with the sender's display name and replies in chat.
 */
package com.example.myspellsaddon.network;

import com.example.myspellsaddon.spellmaker.SpellLibrary;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * The Submit screen's send (client to server): puts a spell into the server's {@link SpellLibrary}
 * as pending, for an operator to approve, and tells the player.
 */
public class SubmitSpellPacket {
    private final String name;
    private final String templateId;
    private final Map<String, String> params;

    /**
     * Nulls become empty values, so encode always has strings and a map to write.
     */
    public SubmitSpellPacket(String name, String templateId, Map<String, String> params) {
        this.name = name != null ? name : "";
        this.templateId = templateId != null ? templateId : "";
        this.params = params != null ? params : Map.of();
    }

    /**
     * The field order and limits must match decode: name 256, template id 64, then the map through
     * ModNetwork.writeMap.
     */
    public static void encode(SubmitSpellPacket msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.name, 256);
        buf.m_130072_(msg.templateId, 64);
        ModNetwork.writeMap(buf, msg.params);
    }

    public static SubmitSpellPacket decode(FriendlyByteBuf buf) {
        return new SubmitSpellPacket(buf.m_130136_(256), buf.m_130136_(64), ModNetwork.readMap(buf));
    }

    public static void handle(SubmitSpellPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs later on the server's main thread, where the library and the player can be touched.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A packet with no template id is dropped without a reply, while a blank name is still
            // accepted.
            if (player == null || msg.templateId.isEmpty()) return;
            SpellLibrary.submit(msg.name, msg.templateId, msg.params, player.m_7755_().getString());
            player.m_213846_(Component.m_237113_("Submitted \"" + msg.name
                    + "\" to the Spell Library; an admin will review it."));
        });
        context.setPacketHandled(true);
    }
}
