// Stand-in for net.minecraft.world.entity.MobSpawnType (Minecraft), not the real code.
package net.minecraft.world.entity;

/** Why a mob spawned. */
public enum MobSpawnType {
    NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, BREEDING, MOB_SUMMONED, JOCKEY, EVENT, CONVERSION, REINFORCEMENT,
    TRIGGERED, BUCKET, SPAWN_EGG, COMMAND, DISPENSER, PATROL
}
