package com.example.myspellsaddon.network;

import com.example.myspellsaddon.spellmaker.script.ScriptTemplateDef;
import com.example.myspellsaddon.spellmaker.script.ScriptTemplates;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * The Template Coder's Save and Delete Saved buttons (client to server): saves a template from its
 * JSON, or deletes the template with the given id. Only operators may do either; the result is told
 * to the player and every player gets the new template list.
 */
public class ScriptTemplateSavePacket {
    /** Longest JSON that can be sent, in UTF-8 bytes: a client-to-server packet holds at most 32767 bytes. */
    public static final int MAX_JSON_BYTES = 32000;

    private final boolean delete;
    private final String jsonOrId;

    public ScriptTemplateSavePacket(boolean delete, String jsonOrId) {
        this.delete = delete;
        this.jsonOrId = jsonOrId != null ? jsonOrId : "";
    }

    public static void encode(ScriptTemplateSavePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.delete);
        buf.m_130072_(msg.jsonOrId, MAX_JSON_BYTES);
    }

    public static ScriptTemplateSavePacket decode(FriendlyByteBuf buf) {
        return new ScriptTemplateSavePacket(buf.readBoolean(), buf.m_130136_(MAX_JSON_BYTES));
    }

    public static void handle(ScriptTemplateSavePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // Only senders with permission level 2 or higher may change the server's templates.
            if (!player.m_20310_(2)) {
                player.m_213846_(Component.m_237113_("Only operators can save or delete templates."));
                return;
            }
            String error;
            try {
                error = msg.delete ? ScriptTemplates.delete(msg.jsonOrId)
                        : ScriptTemplates.save(ScriptTemplateDef.parse(msg.jsonOrId));
            } catch (Exception e) {
                error = "the JSON could not be read (" + e.getMessage() + ")";
            }
            player.m_213846_(Component.m_237113_(error == null
                    ? (msg.delete ? "Template deleted." : "Template saved.")
                    : "Template not " + (msg.delete ? "deleted" : "saved") + ": " + error));
            if (error == null) ScriptTemplates.broadcast();
        });
        context.setPacketHandled(true);
    }
}
