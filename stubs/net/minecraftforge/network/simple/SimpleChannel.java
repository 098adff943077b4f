// Stand-in for net.minecraftforge.network.simple.SimpleChannel (Forge), not the real code.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A message channel between the integrated server and the one client in this JVM. Each message is
 * encoded into a fresh {@link FriendlyByteBuf}, decoded and handed to its handler at once.
 */
public class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(index, type, encoder, decoder, handler, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        for (Codec<?> c : codecs.values()) {
            if (c.index() == index) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        }
        codecs.put(type, new Codec<>(index, encoder, decoder, handler));
    }

    /** Server to client: a running client receives the message if its player is among the target's players. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        LocalPlayer local = FMLEnvironment.dist.isClient() ? Minecraft.m_91087_().f_91074_ : null;
        if (local != null && target.reaches(local.serverPlayer())) {
            deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null), Integer.MAX_VALUE);
        }
    }

    /**
     * Client to server: the handler runs with the client's server player as the sender. A message
     * over the game's 32767-byte client-to-server limit makes the server drop the player instead.
     */
    public <M> void sendToServer(M message) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (local == null) throw new IllegalStateException("No client player to send from");
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, local.serverPlayer()), 32767);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkEvent.Context context, int maxBytes) {
        Codec<M> codec = (Codec<M>) codecs.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encoder().accept(message, buf);
        // One byte more for the message index.
        if (buf.readableBytes() + 1 > maxBytes) throw new IllegalStateException("Disconnected: payload may not be larger than " + maxBytes + " bytes");
        M decoded = codec.decoder().apply(buf);
        codec.handler().accept(decoded, () -> context);
    }
}
