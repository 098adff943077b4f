// Stand-in for net.minecraft.world.effect.MobEffect (Minecraft), not the real code.
package net.minecraft.world.effect;

/** A kind of status effect; its category and colour are accepted and not kept. */
public class MobEffect {
    public MobEffect(MobEffectCategory category, int color) {
    }
}
