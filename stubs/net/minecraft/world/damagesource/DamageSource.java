// Stand-in for net.minecraft.world.damagesource.DamageSource (Minecraft), not the real code.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/** Where a hit comes from: its damage type, the entity that dealt it and the one that caused it. */
public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> type) {
        this(type, null, null);
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.equals(key);
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return tag.contains(type.m_135782_());
    }

    /** The entity responsible (the shooter of a projectile). */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** The entity that touched the target (the projectile itself). */
    public Entity m_7640_() {
        return directEntity;
    }
}
