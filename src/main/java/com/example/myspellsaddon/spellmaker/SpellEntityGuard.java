package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.network.EntityPosePacket;
import com.example.myspellsaddon.network.ModNetwork;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Guards entities spawned by a crafted spell cast whose type matches one of the configured entity keys:
 * <ul>
 *   <li>non-living ones become invulnerable, living ones that join dead are healed to full;</li>
 *   <li>they take no damage during a short grace window after spawning, nor from projectiles,
 *       explosions, their caster or the caster's projectiles, nor from falling;</li>
 *   <li>a configured pitch/yaw/roll is applied and sent to tracking players.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpellEntityGuard {
    public static final String OWNER_TAG = "myspellsaddon_spell_owner";
    private static final String BORN_TAG = "myspellsaddon_spell_born";

    /** Persistent-data tag holding the configured pitch/yaw/roll. */
    public static final String POSE_TAG = "myspellsaddon_spell_pose";

    /** Ticks after spawning during which all non-bypassing damage is cancelled. */
    private static final int SPAWN_GRACE_TICKS = 20;

    /** The caster recorded on a spell entity, or {@code null}. */
    public static UUID ownerOf(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        return data.m_128403_(OWNER_TAG) ? data.m_128342_(OWNER_TAG) : null;
    }

    private SpellEntityGuard() {}

    /** Guards a newly spawned, non-player entity that joins during a crafted cast and whose type
     *  matches one of the configured entity keys. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onJoin(EntityJoinLevelEvent event) {
        // Reloaded entities and client-side joins are skipped; only fresh spawns during a cast are
        // guarded.
        if (event.getLevel().m_5776_() || event.isCanceled()
                || event.loadedFromDisk()) return;
        ParamValues values = SpellCastContext.current();
        // Entities joining outside any crafted cast are never guarded.
        if (values == null) return;
        Entity entity = event.getEntity();
        ResourceLocation typeId =
                ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (typeId == null || entity instanceof Player) return;
        String id = typeId.toString();
        for (String key : ENTITY_KEYS) {
            String configured = values.getString(key, "");
            // A configured id without a namespace is matched against the "minecraft" namespace;
            // for example "zombie" matches "minecraft:zombie".
            if (!configured.isEmpty() && (configured.equals(id)
                    || !configured.contains(":") && ("minecraft:" + configured).equals(id))) {
                // Only the first matching key is used, so its rotation keys decide the pose.
                guard(entity, values, key);
                return;
            }
        }
    }

    private static final String[] ENTITY_KEYS = {
            "entityVisual", "entityType", "boltEntity",
            "fiendEntity", "golemEntity", "mountEntity", "riderEntity",
            "primaryEntity", "secondaryEntity", "subSummonEntity", "summonerEntity",
            "totemEntity"};

    private static void guard(Entity entity, ParamValues values, String key) {
        CompoundTag data = entity.getPersistentData();
        UUID owner = SpellCastContext.casterOf(values);
        if (owner != null) data.m_128362_(OWNER_TAG, owner);
        // The spawn game time starts the grace window and also marks the entity as guarded for
        // onAttack and onFall.
        data.m_128356_(BORN_TAG, entity.m_9236_().m_46467_());
        if (!(entity instanceof LivingEntity)) entity.m_20331_(true);
        else if (((LivingEntity) entity).m_21223_() <= 0f) {
            // A living entity that joins dead is restored to full health.
            ((LivingEntity) entity).m_21153_(
                    ((LivingEntity) entity).m_21233_());
        }
        float pitch = values.getFloat(key + "RotPitch", 0f);
        float yaw   = values.getFloat(key + "RotYaw",   0f);
        float roll  = values.getFloat(key + "RotRoll",  0f);
        if (pitch != 0f || yaw != 0f || roll != 0f) {
            CompoundTag pose = new CompoundTag();
            pose.m_128350_("pitch", pitch);
            pose.m_128350_("yaw",   yaw);
            pose.m_128350_("roll",  roll);
            data.m_128365_(POSE_TAG, pose);
            // Non-living entities are rotated here; living ones get the pose via onStartTracking.
            if (!(entity instanceof LivingEntity)) {
                entity.m_146922_(entity.m_146908_() + yaw);
                // Pitch is clamped to the valid -90..90 range; for example a base of 80 plus 30
                // gives 90.
                entity.m_146926_(Mth.m_14036_(entity.m_146909_() + pitch, -90f, 90f));
                // Previous rotation is synced so the first rendered frame does not interpolate
                // from the old angle.
                entity.f_19859_ = entity.m_146908_();
                entity.f_19860_ = entity.m_146909_();
            }
        }
    }

    /** Cancels damage to a spell entity unless the source bypasses invulnerability. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttack(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        CompoundTag persistent = target.getPersistentData();
        if (!persistent.m_128441_(BORN_TAG)) return;
        DamageSource source = event.getSource();
        // Damage tagged as bypassing invulnerability always goes through, even during the grace
        // window.
        if (source.m_269533_(DamageTypeTags.f_268738_)) return;
        // Damage within 20 ticks of spawning is cancelled; for example spawned at tick 100, damage
        // at tick 119 is cancelled and at tick 120 is not.
        boolean inGraceWindow = target.m_9236_().m_46467_() - persistent.m_128454_(BORN_TAG) < SPAWN_GRACE_TICKS;
        UUID owner = ownerOf(target);
        if (inGraceWindow
                || source.m_269533_(DamageTypeTags.f_268549_)
                || source.m_276093_(DamageTypes.f_268612_)
                || source.m_276093_(DamageTypes.f_268613_)
                || source.m_276093_(DamageTypes.f_268576_)
                || ownedBy(source.m_7639_(), owner)
                || ownedBy(source.m_7640_(), owner)) {
            event.setCanceled(true);
        }
    }

    /** Spell entities take no fall damage. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity().getPersistentData().m_128441_(BORN_TAG)) event.setCanceled(true);
    }

    /** Sends a living spell entity's pose to each player that starts tracking it. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        Entity target = event.getTarget();
        if (!(target instanceof LivingEntity)
                || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (!target.getPersistentData().m_128441_(POSE_TAG)) return;
        CompoundTag pose = target.getPersistentData().m_128469_(POSE_TAG);
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new EntityPosePacket(target.m_19879_(),
                        pose.m_128457_("pitch"), pose.m_128457_("yaw"), pose.m_128457_("roll")));
    }

    private static boolean ownedBy(Entity source, UUID owner) {
        // Owned means the source is the caster, another entity tagged with the same caster, or a
        // projectile whose owner is the caster.
        return source != null && owner != null
                && (owner.equals(source.m_20148_()) || owner.equals(ownerOf(source))
                || source instanceof Projectile projectile
                && projectile.m_19749_() != null
                && owner.equals(projectile.m_19749_().m_20148_()));
    }

}
