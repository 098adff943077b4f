// Stand-in for net.minecraft.world.level.Level (Minecraft), not the real code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A world: entities by id, blocks in a map (air, with stone below y = 0), game time and a random
 * source. Sounds played are recorded in {@link #playedSounds} for tests to read.
 */
public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = new ResourceKey<>(new ResourceLocation("minecraft", "dimension"),
            new ResourceLocation("minecraft", "overworld"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    /** Every sound played in this level, in order (stand-in record for tests). */
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final DifficultyInstance difficulty = new DifficultyInstance();
    private long gameTime;

    protected Level(boolean clientSide) {
        f_46443_ = clientSide;
    }

    /** A sound played at a point. */
    public record PlayedSound(SoundEvent sound, SoundSource source, double x, double y, double z, float volume,
                              float pitch) {
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public ResourceKey<Level> m_46472_() {
        // Every level is the overworld here; in Minecraft each level returns its own dimension
        // key.
        return f_46428_;
    }

    public long m_46467_() {
        return gameTime;
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        // The position is ignored here; Minecraft's regional difficulty depends on it.
        return difficulty;
    }

    /** Adds an entity; an {@code EntityJoinLevelEvent} that ends canceled keeps it out. */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        // Here a second entity with the same id replaces the first; Minecraft's server level
        // refuses a duplicate UUID.
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    /** Every entity in the world, in the order they joined. */
    public List<Entity> allEntities() {
        return new ArrayList<>(entities.values());
    }

    /** The entities of a class whose box touches the given box and that pass the filter. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    /** The entities whose box touches the given box, except one. */
    public List<Entity> m_45933_(Entity except, AABB box) {
        return m_6443_(Entity.class, box, e -> e != except);
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) return state;
        return (pos.m_123342_() < 0 ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_();
    }

    /** Puts a block into the world; the flags are accepted and ignored. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Always true here; Minecraft returns false outside the build height or when the state is
        // unchanged.
        blocks.put(pos, state);
        return true;
    }

    /** Casts a ray through the block grid and returns the first block face it meets, or a miss at the end. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_(), d = to.m_82546_(from);
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int sx = (int) Math.signum(d.f_82479_), sy = (int) Math.signum(d.f_82480_), sz = (int) Math.signum(d.f_82481_);
        double tx = crossing(from.f_82479_, x, sx, d.f_82479_), ty = crossing(from.f_82480_, y, sy, d.f_82480_);
        double tz = crossing(from.f_82481_, z, sz, d.f_82481_);
        double t = 0;
        Direction face = null;
        while (t <= 1) {
            BlockPos pos = new BlockPos(x, y, z);
            // Every stopping block acts as a full cube here; Minecraft clips against the block's
            // shape.
            if (ctx.stopsAt(m_8055_(pos))) {
                if (face == null) {
                    return new BlockHitResult(from, Direction.m_122372_(-d.f_82479_, -d.f_82480_, -d.f_82481_), pos, true);
                }
                return new BlockHitResult(from.m_82549_(d.m_82490_(t)), face, pos, false);
            }
            if (tx <= ty && tx <= tz) {
                t = tx;
                tx += Math.abs(1 / d.f_82479_);
                x += sx;
                face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty;
                ty += Math.abs(1 / d.f_82480_);
                y += sy;
                face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz;
                tz += Math.abs(1 / d.f_82481_);
                z += sz;
                face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.m_82426_(to, Direction.m_122372_(-d.f_82479_, -d.f_82480_, -d.f_82481_), BlockPos.m_274446_(to));
    }

    /** The ray fraction at which it first leaves cell {@code cell} along one axis. */
    private static double crossing(double start, int cell, int step, double delta) {
        if (step == 0) return Double.POSITIVE_INFINITY;
        return ((step > 0 ? cell + 1 : cell) - start) / delta;
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        // The excluded player is ignored here; a Minecraft server leaves that player out.
        playedSounds.add(new PlayedSound(sound, source, x, y, z, volume, pitch));
    }

    /**
     * One tick: game time moves on, every entity ticks (over a snapshot, so ones added now tick
     * from the next tick), players last through {@link #tickPlayer}; removed entities leave.
     */
    public void tickEntities() {
        gameTime++;
        List<Entity> snapshot = allEntities();
        for (Entity e : snapshot) {
            if (!(e instanceof Player) && !e.m_213877_()) e.m_8119_();
        }
        for (Entity e : snapshot) {
            if (e instanceof Player player && !player.m_213877_()) tickPlayer(player);
        }
        entities.values().removeIf(Entity::m_213877_);
    }

    /** One player's tick. */
    protected void tickPlayer(Player player) {
        player.m_8119_();
    }
}
