package com.example.myspellsaddon.network;

import com.example.myspellsaddon.spellmaker.script.ScriptTemplates;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * The server's full list of scripted templates (one JSON string each) sent to clients, which
 * replace their own scripted templates with it.
 */
public class ScriptTemplateSyncPacket {
    /** Longest JSON per template, in chars: the size of a whole server-to-client packet (1 MiB). */
    static final int MAX_JSON_CHARS = 1 << 20;

    private final List<String> jsons;

    public ScriptTemplateSyncPacket(List<String> jsons) {
        this.jsons = jsons;
    }

    public static void encode(ScriptTemplateSyncPacket msg, FriendlyByteBuf buf) {
        // This count is what decode's loop reads back, so one string must follow for each counted
        // entry.
        buf.m_130130_(msg.jsons.size());
        // Template JSON can be longer than the usual 32767-char string limit.
        for (String json : msg.jsons) buf.m_130072_(json, MAX_JSON_CHARS);
    }

    public static ScriptTemplateSyncPacket decode(FriendlyByteBuf buf) {
        // A count of 0 gives an empty list, which is still handed to applySync.
        int n = buf.m_130242_();
        List<String> jsons = new ArrayList<>(n);
        for (int i = 0; i < n; i++) jsons.add(buf.m_130136_(MAX_JSON_CHARS));
        return new ScriptTemplateSyncPacket(jsons);
    }

    public static void handle(ScriptTemplateSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // applySync runs only on a client dist. Anywhere else the packet changes nothing.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ScriptTemplates.applySync(msg.jsons)));
        c.setPacketHandled(true);
    }
}
