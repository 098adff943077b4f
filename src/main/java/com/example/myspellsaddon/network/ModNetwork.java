/*
 * Sets up the mod's single network channel, binds twelve packet classes to fixed ids with one
 * direction each, and provides a string-map codec that several packets share. register has to run
 * before any packet is sent or received, because CHANNEL only knows a packet after its
 * registerMessage call. On each login the joining ServerPlayer gets two full snapshots from
 * GlobalSpellRegistry for its level: names first, then icons, both sent to the same target.
 */
package com.example.myspellsaddon.network;

import com.example.myspellsaddon.MySpellsAddon;

import com.example.myspellsaddon.spellmaker.GlobalSpellRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's network channel, the registration of every packet it carries, and the login sync of
 * the custom spell names and icons.
 */
@Mod.EventBusSubscriber(modid = MySpellsAddon.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ModNetwork {
    /**
     * Sent as this side's version and compared with equals against the other side's version, so
     * both sides must carry the same string; changing it keeps sides that still have the old
     * string from connecting.
     */
    private static final String PROTOCOL_VERSION = "1";

    /** The channel all of the mod's packets travel on. */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MySpellsAddon.MODID, "main"),
            () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    private ModNetwork() {}

    /**
     * Registers every packet on {@link #CHANNEL}. Ids are fixed, so client and server agree.
     */
    public static void register() {
        // The ids run from 0 to 11 with no gaps, each used once, so a new packet takes 12. The
        // direction argument makes each packet valid one way only.
        CHANNEL.registerMessage(0, BeamPacket.class, BeamPacket::encode, BeamPacket::decode,
                BeamPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Ids 1, 6, 7, 8, 9 and 11 go from client to server; the other six go from server to
        // client.
        CHANNEL.registerMessage(1, BindClassCoreSpellPacket.class, BindClassCoreSpellPacket::encode,
                BindClassCoreSpellPacket::decode, BindClassCoreSpellPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(2, SyncSpellNamesPacket.class, SyncSpellNamesPacket::encode,
                SyncSpellNamesPacket::decode, SyncSpellNamesPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(3, SyncSpellIconsPacket.class, SyncSpellIconsPacket::encode,
                SyncSpellIconsPacket::decode, SyncSpellIconsPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(4, EntityPosePacket.class, EntityPosePacket::encode,
                EntityPosePacket::decode, EntityPosePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(5, ScriptTemplateSyncPacket.class, ScriptTemplateSyncPacket::encode,
                ScriptTemplateSyncPacket::decode, ScriptTemplateSyncPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(6, CraftSpellPacket.class, CraftSpellPacket::encode, CraftSpellPacket::decode,
                CraftSpellPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(7, ScriptTemplateSavePacket.class, ScriptTemplateSavePacket::encode,
                ScriptTemplateSavePacket::decode, ScriptTemplateSavePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(8, SubmitSpellPacket.class, SubmitSpellPacket::encode, SubmitSpellPacket::decode,
                SubmitSpellPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(9, SpellLibraryRequestPacket.class, SpellLibraryRequestPacket::encode,
                SpellLibraryRequestPacket::decode, SpellLibraryRequestPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Id 10 is the answer the server sends for id 9.
        CHANNEL.registerMessage(10, SpellLibraryListPacket.class, SpellLibraryListPacket::encode,
                SpellLibraryListPacket::decode, SpellLibraryListPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(11, SpellLibraryReviewPacket.class, SpellLibraryReviewPacket::encode,
                SpellLibraryReviewPacket::decode, SpellLibraryReviewPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /** Writes a string map: a var-int count, then each key (256 chars at most) and value (32767). */
    static void writeMap(FriendlyByteBuf buf, Map<String, String> map) {
        // The count comes first so readMap knows how many pairs follow, and each key is followed
        // directly by its value, in the map's iteration order. A key over 256 or a value over
        // 32767 chars makes the write fail rather than be cut short.
        buf.m_130130_(map.size());
        for (Map.Entry<String, String> e : map.entrySet()) {
            buf.m_130072_(e.getKey(), 256);
            buf.m_130072_(e.getValue(), 32767);
        }
    }

    /** Reads a map written by {@link #writeMap}. */
    static Map<String, String> readMap(FriendlyByteBuf buf) {
        // The limits must equal writeMap's. A count of zero or less skips the loop and returns an
        // empty HashMap, and a repeated key keeps its last value.
        int n = buf.m_130242_();
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < n; i++) {
            map.put(buf.m_130136_(256), buf.m_130136_(32767));
        }
        return map;
    }

    /** A player who joins gets every custom spell name and icon of the world. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only a ServerPlayer has a connection to send to and a ServerLevel to read from, so any
        // other entity returns here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        // Each packet carries a whole map, so a joining client gets every stored entry, and an
        // empty registry still sends a packet with a count of 0.
        PacketDistributor.PacketTarget target = PacketDistributor.PLAYER.with(() -> player);
        CHANNEL.send(target, new SyncSpellNamesPacket(GlobalSpellRegistry.allCustomNames(level)));
        CHANNEL.send(target, new SyncSpellIconsPacket(GlobalSpellRegistry.allSpellIcons(level)));
    }
}
