package com.example.myspellsaddon.network;

import com.example.myspellsaddon.spellmaker.ClientSpellNameCache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Crafted spell names (spell id to name) sent to clients, which keep them in the
 * {@link ClientSpellNameCache}. An empty name means the spell has no custom name.
 */
public class SyncSpellNamesPacket {
    private final Map<String, String> names;

    /** A sync of many names at once, e.g. every stored name for a joining player. */
    public SyncSpellNamesPacket(Map<String, String> names) {
        this.names = names;
    }

    /** A sync of one spell's name. */
    public static SyncSpellNamesPacket single(String spellId, String name) {
        Map<String, String> names = new HashMap<>();
        // A null name is stored as "", which clients read as no custom name, so the map never
        // holds null.
        names.put(spellId, name == null ? "" : name);
        return new SyncSpellNamesPacket(names);
    }

    public static void encode(SyncSpellNamesPacket msg, FriendlyByteBuf buf) {
        ModNetwork.writeMap(buf, msg.names);
    }

    public static SyncSpellNamesPacket decode(FriendlyByteBuf buf) {
        return new SyncSpellNamesPacket(ModNetwork.readMap(buf));
    }

    public static void handle(SyncSpellNamesPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientSpellNameCache.putAll(msg.names)));
        c.setPacketHandled(true);
    }
}
