// Stand-in for net.minecraft.world.level.ServerLevelAccessor (Minecraft), not the real code.
package net.minecraft.world.level;

/** Access to a server world, as mobs get it when they finish spawning. */
public interface ServerLevelAccessor {
}
