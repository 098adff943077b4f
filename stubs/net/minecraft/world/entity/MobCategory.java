// Stand-in for net.minecraft.world.entity.MobCategory (Minecraft), not the real code.
package net.minecraft.world.entity;

/** The spawn group of an entity type. */
public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC
}
