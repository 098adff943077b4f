// Stand-in for net.minecraft.world.entity.EntityType (Minecraft), not the real code.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A kind of entity: its factory and its size. */
public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = new EntityType<>(null, 0.6f, 1.8f);

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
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

    /** Builds an entity of a type. */
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }
}
