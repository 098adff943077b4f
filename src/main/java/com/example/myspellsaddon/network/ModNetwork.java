package com.example.myspellsaddon.network;

import com.example.myspellsaddon.MySpellsAddon;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's network channel and the registration of every packet it carries.
 */
public final class ModNetwork {
    private static final String PROTOCOL_VERSION = "1";

    /** The channel all of the mod's packets travel on. */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MySpellsAddon.MODID, "main"),
            () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    private ModNetwork() {}

    /**
     * Registers every packet on {@link #CHANNEL}. Ids are fixed, so client and server agree;
     * 6 and 7 are kept for the crafting and template-saving packets (client to server).
     */
    public static void register() {
        CHANNEL.registerMessage(0, BeamPacket.class, BeamPacket::encode, BeamPacket::decode,
                BeamPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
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
    }
}
