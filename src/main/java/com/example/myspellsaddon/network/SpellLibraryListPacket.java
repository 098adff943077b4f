package com.example.myspellsaddon.network;

import com.example.myspellsaddon.spellmaker.SpellLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * A template's Spell Library entries (server to client), the answer to a
 * {@link SpellLibraryRequestPacket}. On the client they go to {@link #listener}, which the open
 * Spell Library screen sets.
 */
public class SpellLibraryListPacket {
    /** Client side: gets each list that arrives; null when no screen is waiting for one. */
    public static Consumer<List<SpellLibrary.Entry>> listener;

    private final List<SpellLibrary.Entry> entries;

    public SpellLibraryListPacket(List<SpellLibrary.Entry> entries) {
        this.entries = entries;
    }

    /**
     * Field order and string caps (256 name, 64 template id, 256 submitter) must match decode
     * exactly. A change on one side needs the same change on the other.
     */
    public static void encode(SpellLibraryListPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entries.size());
        for (SpellLibrary.Entry e : msg.entries) {
            buf.writeInt(e.id());
            buf.m_130072_(e.name(), 256);
            buf.m_130072_(e.templateId(), 64);
            ModNetwork.writeMap(buf, e.params());
            buf.m_130072_(e.submitter(), 256);
            buf.writeBoolean(e.approved());
        }
    }

    public static SpellLibraryListPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<SpellLibrary.Entry> entries = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            entries.add(new SpellLibrary.Entry(buf.readInt(), buf.m_130136_(256), buf.m_130136_(64),
                    ModNetwork.readMap(buf), buf.m_130136_(256), buf.readBoolean()));
        }
        return new SpellLibraryListPacket(entries);
    }

    public static void handle(SpellLibraryListPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // With no screen listening, the list is dropped. A screen opened later has to send its
            // own request.
            if (listener != null) listener.accept(msg.entries);
        }));
        c.setPacketHandled(true);
    }
}
