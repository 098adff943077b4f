// Stand-in for net.minecraft.world.entity.EntityType (Minecraft), not the real code.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of entity: its factory and its size. The vanilla types register under their vanilla ids. */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> f_20532_ = vanilla("player", null, 0.6f, 1.8f);
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Zombie::new, 0.6f, 1.95f);
    /**
     * Pigs and parrots are plain mobs here, with none of the game's own behaviour.
     */
    public static final EntityType<Mob> f_20510_ = vanilla("pig", (t, l) -> new Mob(t, l) {
    }, 0.9f, 0.9f);
    public static final EntityType<Mob> f_20508_ = vanilla("parrot", (t, l) -> new Mob(t, l) {
    }, 0.5f, 0.9f);
    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt", LightningBolt::new, 0f, 0f);
    public static final EntityType<EvokerFangs> f_20569_ = vanilla("evoker_fangs", EvokerFangs::new, 0.5f, 0.8f);
    public static final EntityType<FallingBlockEntity> f_20450_ =
            vanilla("falling_block", FallingBlockEntity::new, 0.98f, 0.98f);
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item", ItemEntity::new, 0.25f, 0.25f);
    public static final EntityType<Snowball> f_20477_ = vanilla("snowball", Snowball::new, 0.25f, 0.25f);

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory, float w, float h) {
        EntityType<T> type = new EntityType<>(factory, w, h);
        ForgeRegistries.ENTITY_TYPES.register("minecraft:" + id, type);
        return type;
    }

    /** Makes a new entity of this type, or null when it has no factory. */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    public float m_20678_() {
        return width;
    }

    public float m_20679_() {
        return height;
    }

    /** The type's name, {@code entity.<namespace>.<path>}, as a translatable text. */
    public MutableComponent m_20676_() {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return Component.m_237115_(id == null ? "entity.unknown" : "entity." + id.m_135827_() + "." + id.m_135815_());
    }

    /** Builds an entity of a type. */
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    /** Builds an entity type, as mods do for their own entities. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6f;
        private float height = 1.8f;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The category is ignored here; the game keeps it on the type.
         */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> m_20699_(float w, float h) {
            width = w;
            height = h;
            return this;
        }

        /** The client tracking range; accepted and not kept. */
        public Builder<T> m_20702_(int chunks) {
            return this;
        }

        /** The client update interval; accepted and not kept. */
        public Builder<T> m_20717_(int ticks) {
            return this;
        }

        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, width, height);
        }
    }
}
