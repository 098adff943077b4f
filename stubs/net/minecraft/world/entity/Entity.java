// Stand-in for net.minecraft.world.entity.Entity (Minecraft), not the real code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Anything in the world: id, UUID, type, position (and last tick's), motion, rotation, a box from
 * the type's size, Forge's persistent data, removal, riding and a few flags.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid = UUID.randomUUID();
    private final List<Entity> passengers = new ArrayList<>();
    private Level level;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Entity vehicle;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private boolean silent;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private int ticksFrozen;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public float f_19859_;
    public float f_19860_;
    public float f_19789_;
    public boolean f_19794_;
    public boolean f_19812_;
    public boolean f_19862_;
    public boolean f_19864_;
    public int f_19797_;
    public int f_19802_;
    protected final SynchedEntityData f_19804_ = new SynchedEntityData();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        m_8097_();
    }

    /** Why an entity left the world. */
    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Level m_9236_() {
        return level;
    }

    /** Forge's per-entity data that mods may write to. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public Component m_7755_() {
        return type.m_20676_();
    }

    // ----- position, motion, rotation -----

    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_());
    }

    /** The eye height above the feet. */
    public float m_20192_() {
        return type.m_20679_() * 0.85f;
    }

    public double m_20188_() {
        return m_20186_() + m_20192_();
    }

    public Vec3 m_146892_() {
        return new Vec3(m_20185_(), m_20188_(), m_20189_());
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    /** Places the entity and its last-tick position at a point, with a rotation. */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        m_146922_(yaw);
        m_146926_(pitch);
        f_19859_ = yaw;
        f_19860_ = pitch;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yaw) {
        yRot = yaw;
    }

    public void m_146926_(float pitch) {
        xRot = pitch;
    }

    /** The unit vector the entity looks along (yaw 0 faces +z, pitch 90 faces down). */
    public Vec3 m_20154_() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public AABB m_20191_() {
        double hw = type.m_20678_() / 2.0;
        return new AABB(position.f_82479_ - hw, position.f_82480_, position.f_82481_ - hw,
                position.f_82479_ + hw, position.f_82480_ + type.m_20679_(), position.f_82481_ + hw);
    }

    public float m_20205_() {
        return type.m_20678_();
    }

    public float m_20206_() {
        return type.m_20679_();
    }

    public double m_20238_(Vec3 pos) {
        return position.m_82557_(pos);
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.m_20182_());
    }

    /**
     * Moves by a motion, stopped by blocks with collision: first along y (landing sets onGround),
     * then sideways (a wall sets horizontalCollision). The entity's feet are the point that collides.
     */
    public void m_6478_(MoverType mover, Vec3 motion) {
        if (f_19794_) {
            m_146884_(position.m_82549_(motion));
            return;
        }
        onGround = false;
        f_19862_ = false;
        Vec3 pos = position;
        if (motion.f_82480_ != 0) {
            BlockHitResult hit = clip(pos, pos.m_82520_(0, motion.f_82480_, 0));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                pos = new Vec3(pos.f_82479_, hit.m_82450_().f_82480_, pos.f_82481_);
                onGround = motion.f_82480_ < 0;
                deltaMovement = new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
            } else {
                pos = pos.m_82520_(0, motion.f_82480_, 0);
            }
        } else {
            BlockHitResult below = clip(pos, pos.m_82520_(0, -1.0E-3, 0));
            onGround = below.m_6662_() == HitResult.Type.BLOCK;
        }
        if (motion.f_82479_ != 0 || motion.f_82481_ != 0) {
            BlockHitResult hit = clip(pos, pos.m_82520_(motion.f_82479_, 0, motion.f_82481_));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                pos = hit.m_82450_();
                f_19862_ = true;
                Direction face = hit.m_82434_();
                deltaMovement = face.m_122436_().m_123341_() != 0
                        ? new Vec3(0, deltaMovement.f_82480_, deltaMovement.f_82481_)
                        : new Vec3(deltaMovement.f_82479_, deltaMovement.f_82480_, 0);
            } else {
                pos = pos.m_82520_(motion.f_82479_, 0, motion.f_82481_);
            }
        }
        m_146884_(pos);
    }

    private BlockHitResult clip(Vec3 from, Vec3 to) {
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    }

    public boolean m_20096_() {
        return onGround;
    }

    // ----- flags -----

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean value) {
        noGravity = value;
    }

    public boolean m_20147_() {
        return invulnerable;
    }

    public void m_20331_(boolean value) {
        invulnerable = value;
    }

    public void m_6842_(boolean value) {
        invisible = value;
    }

    public void m_20225_(boolean value) {
        silent = value;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20254_(int seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    public int m_146888_() {
        return ticksFrozen;
    }

    public void m_146917_(int ticks) {
        ticksFrozen = ticks;
    }

    public int m_146891_() {
        return 140;
    }

    // ----- damage -----

    public DamageSources m_269291_() {
        return new DamageSources();
    }

    /** Hurts the entity; plain entities take no damage. */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    // ----- riding -----

    /** Gets on a vehicle (leaving the current one first when forced); the vehicle then carries it each tick. */
    public boolean m_7998_(Entity newVehicle, boolean force) {
        if (newVehicle == this || newVehicle == vehicle || vehicle != null && !force) return false;
        m_8127_();
        vehicle = newVehicle;
        newVehicle.passengers.add(this);
        return true;
    }

    /** Makes every passenger get off. */
    public void m_20153_() {
        for (Entity p : m_20197_()) p.m_8127_();
    }

    public void m_8127_() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    public Entity m_20202_() {
        return vehicle;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    // ----- removal and ticking -----

    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        m_8127_();
        m_20153_();
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    /** Whether the other entity is on this one's team; there are no scoreboard teams here, so none is. */
    public boolean m_7307_(Entity other) {
        return false;
    }

    /** Defines the subclass's synched data; abstract in the game, called once from the constructor. */
    protected void m_8097_() {
    }

    /** Reads the subclass's saved data; abstract in the game. */
    protected void m_7378_(CompoundTag tag) {
    }

    /** Writes the subclass's saved data; abstract in the game. */
    protected void m_7380_(CompoundTag tag) {
    }

    /** Saves the entity as its chunk does when it unloads: position, motion, no-gravity and its own data. */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("X", position.f_82479_);
        tag.m_128347_("Y", position.f_82480_);
        tag.m_128347_("Z", position.f_82481_);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128379_("NoGravity", noGravity);
        m_7380_(tag);
        return tag;
    }

    /** Loads what {@link #m_20240_} saved into a freshly made entity, as a chunk does when it loads. */
    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        noGravity = tag.m_128471_("NoGravity");
        m_7378_(tag);
    }

    /** One game tick: keeps last tick's position and rotation, follows the vehicle, counts down fire. */
    public void m_8119_() {
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        if (vehicle != null) {
            if (vehicle.m_213877_()) m_8127_();
            else m_146884_(vehicle.m_20182_().m_82520_(0, vehicle.m_20206_() * 0.75, 0));
        }
        if (remainingFireTicks > 0) remainingFireTicks--;
    }
}
