// Stand-in for net.minecraft.world.level.ServerLevelAccessor (Minecraft), not the real code.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

/** Access to a server world, as mobs get it when they finish spawning. */
public interface ServerLevelAccessor {
    ServerLevel m_6018_();
}
