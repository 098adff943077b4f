// Stand-in for net.minecraft.world.InteractionHand (Minecraft), not the real code.
package net.minecraft.world;

/** A hand: main first, then off. */
public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
