// Stand-in for net.minecraft.world.DifficultyInstance (Minecraft), not the real code.
package net.minecraft.world;

/** How hard the game is at a place; the stand-in world has one fixed difficulty. */
public class DifficultyInstance {
}
