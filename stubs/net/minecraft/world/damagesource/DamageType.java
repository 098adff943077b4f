// Stand-in for net.minecraft.world.damagesource.DamageType (Minecraft), not the real code.
package net.minecraft.world.damagesource;

/** A kind of damage, named by its message id. */
public record DamageType(String msgId) {
}
