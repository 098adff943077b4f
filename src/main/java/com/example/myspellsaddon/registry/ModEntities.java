package com.example.myspellsaddon.registry;

import com.example.myspellsaddon.entity.CraftedBarrageProjectile;
import com.example.myspellsaddon.entity.CraftedBlockBoltProjectile;
import com.example.myspellsaddon.entity.CraftedBoltProjectile;
import com.example.myspellsaddon.entity.CraftedLaserPodProjectile;
import com.example.myspellsaddon.entity.SpellVisualProp;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's entity types under "myspellsaddon". ENTITY_TYPES must be registered on the mod event
 * bus before any of these resolve.
 */
public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "myspellsaddon");

    /**
     * The projectiles pass an update interval of 10 ticks. Only the prop uses 1.
     */
    public static final RegistryObject<EntityType<CraftedBarrageProjectile>> CRAFTED_BARRAGE =
            register("crafted_barrage", CraftedBarrageProjectile::new, 0.25f, 10);
    public static final RegistryObject<EntityType<CraftedLaserPodProjectile>> CRAFTED_LASER_POD =
            register("crafted_laser_pod", CraftedLaserPodProjectile::new, 0.5f, 10);
    public static final RegistryObject<EntityType<CraftedBoltProjectile>> CRAFTED_BOLT =
            register("crafted_bolt", CraftedBoltProjectile::new, 0.25f, 10);
    public static final RegistryObject<EntityType<CraftedBlockBoltProjectile>> CRAFTED_BLOCK_BOLT =
            register("crafted_block_bolt", CraftedBlockBoltProjectile::new, 0.5f, 10);
    /** Props are moved by code every tick, so they update every tick. */
    public static final RegistryObject<EntityType<SpellVisualProp>> SPELL_VISUAL_PROP =
            register("spell_visual_prop", SpellVisualProp::new, 0.5f, 1);

    /** A small misc-category type of square size {@code size}, tracked 4 chunks away. */
    private static <T extends Entity> RegistryObject<EntityType<T>> register(
            String name, EntityType.EntityFactory<T> factory, float size, int updateInterval) {
        // The name is used both as the registry path under "myspellsaddon" and for the builder. It
        // must be unique within ENTITY_TYPES.
        return ENTITY_TYPES.register(name, () -> EntityType.Builder.m_20704_(factory, MobCategory.MISC)
                .m_20699_(size, size).m_20702_(4).m_20717_(updateInterval).m_20712_(name));
    }
}
