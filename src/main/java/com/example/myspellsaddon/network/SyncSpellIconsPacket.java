package com.example.myspellsaddon.network;

import com.example.myspellsaddon.client.SpellSlotIconRenderer;
import com.example.myspellsaddon.spellmaker.ClientSpellIconCache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Crafted spell icons (spell id to item id or picture name) sent to clients, which keep them in the
 * {@link ClientSpellIconCache} and draw them over each spell's own icon. An empty icon means none.
 */
public class SyncSpellIconsPacket {
    private final Map<String, String> icons;

    /** A sync of many icons at once, e.g. every stored icon for a joining player. */
    public SyncSpellIconsPacket(Map<String, String> icons) {
        this.icons = icons;
    }

    /** A sync of one spell's icon. */
    public static SyncSpellIconsPacket single(String spellId, String icon) {
        Map<String, String> icons = new HashMap<>();
        // A null icon is stored as "", which clients read as no icon, so the map never holds null.
        icons.put(spellId, icon == null ? "" : icon);
        return new SyncSpellIconsPacket(icons);
    }

    public static void encode(SyncSpellIconsPacket msg, FriendlyByteBuf buf) {
        ModNetwork.writeMap(buf, msg.icons);
    }

    public static SyncSpellIconsPacket decode(FriendlyByteBuf buf) {
        return new SyncSpellIconsPacket(ModNetwork.readMap(buf));
    }

    public static void handle(SyncSpellIconsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // Every entry goes into the cache before the slots are redrawn, empty ones included.
            ClientSpellIconCache.putAll(msg.icons);
            // An empty icon is skipped by applyIcon, which leaves the current texture in place.
            msg.icons.forEach(SpellSlotIconRenderer::applyIcon);
        }));
        c.setPacketHandled(true);
    }
}
