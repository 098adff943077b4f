// Stand-in for net.minecraft.world.level.Level (Minecraft), not the real code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;

/** A world: its entities by id. */
public abstract class Level {
    public final boolean f_46443_;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(boolean clientSide) {
        f_46443_ = clientSide;
    }

    /** Adds an entity to the world. */
    public boolean m_7967_(Entity entity) {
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

    /** Ticks every entity and drops the removed ones. */
    public void tickEntities() {
        for (Entity e : allEntities()) {
            if (!e.m_213877_()) e.m_8119_();
        }
        entities.values().removeIf(Entity::m_213877_);
    }
}
