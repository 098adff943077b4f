// Stand-in for net.minecraft.world.entity.MoverType (Minecraft), not the real code.
package net.minecraft.world.entity;

/** What makes an entity move. */
public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
