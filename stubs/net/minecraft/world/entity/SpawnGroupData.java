// Stand-in for net.minecraft.world.entity.SpawnGroupData (Minecraft), not the real code.
package net.minecraft.world.entity;

/** Data shared by a group of mobs spawned together. */
public interface SpawnGroupData {
}
