// Stand-in for net.minecraft.server.level.ServerLevel (Minecraft), not the real code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * The server's world. Particles sent are recorded in {@link #sentParticles} for tests to read and
 * handed on to the client's particle engine, as the particle packet does.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    /** Every particle send, in order (stand-in record for tests). */
    public final List<SentParticles> sentParticles = new ArrayList<>();
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Random particleRandom = new Random();

    /** A level whose data storage starts from the tags saved by the world's last run (empty for a new world). */
    public ServerLevel(MinecraftServer server, Map<String, CompoundTag> savedData) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(savedData);
    }

    /** One {@code sendParticles} call. */
    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count, double dx,
                                double dy, double dz, double speed) {
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    /** Adds the entity; each player then starts tracking it, and a joining player tracks every entity. */
    @Override
    public boolean m_7967_(Entity entity) {
        if (!super.m_7967_(entity)) return false;
        // Every player starts tracking every entity here; Minecraft starts tracking only within
        // the entity's tracking range.
        for (Entity other : allEntities()) {
            if (other == entity) continue;
            if (other instanceof ServerPlayer p) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, entity));
            if (entity instanceof ServerPlayer p) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, other));
        }
        return true;
    }

    public List<ServerPlayer> m_6907_() {
        return server.getPlayerList();
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /**
     * Sends particles to the players; returns how many players got them. The client reads the
     * options back from their bytes and spawns {@code count} particles spread by the offsets,
     * with random motion scaled by {@code speed}; a count of 0 spawns one moving by the offsets times the speed.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx,
                                                   double dy, double dz, double speed) {
        sentParticles.add(new SentParticles(particle, x, y, z, count, dx, dy, dz, speed));
        if (!m_6907_().isEmpty() && Minecraft.m_91087_().f_91073_ != null) {
            spawnOnClient(particle, x, y, z, count, dx, dy, dz, speed);
        }
        // Counts every player; Minecraft counts only the players near enough to be sent the
        // particles.
        return m_6907_().size();
    }

    private <T extends ParticleOptions> void spawnOnClient(T particle, double x, double y, double z, int count,
                                                           double dx, double dy, double dz, double speed) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        particle.m_7711_(buf);
        @SuppressWarnings("unchecked")
        ParticleType<T> type = (ParticleType<T>) particle.m_6012_();
        T received = type.m_123743_().m_6507_(type, buf);
        ParticleEngine engine = Minecraft.m_91087_().f_91061_;
        if (count == 0) engine.m_107370_(received, x, y, z, dx * speed, dy * speed, dz * speed);
        for (int i = 0; i < count; i++) {
            engine.m_107370_(received, x + particleRandom.nextGaussian() * dx, y + particleRandom.nextGaussian() * dy,
                    z + particleRandom.nextGaussian() * dz, particleRandom.nextGaussian() * speed,
                    particleRandom.nextGaussian() * speed, particleRandom.nextGaussian() * speed);
        }
    }

    /** A player's tick, with the player tick events around it. */
    @Override
    protected void tickPlayer(Player player) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
        super.tickPlayer(player);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
    }
}
