// Stand-in for net.minecraft.world.effect.MobEffects (Minecraft), not the real code.
package net.minecraft.world.effect;

import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla effects the mod names or uses as default ids, registered under their vanilla ids. */
public class MobEffects {
    /**
     * Slowness carries no speed modifier here, unlike the game's.
     */
    public static final MobEffect f_19597_ = register("slowness", MobEffectCategory.HARMFUL, 0x5A6C81);
    public static final MobEffect f_19606_ = register("resistance", MobEffectCategory.BENEFICIAL, 0x99453A);
    public static final MobEffect f_19614_ = register("poison", MobEffectCategory.HARMFUL, 0x4E9331);
    public static final MobEffect f_19619_ = register("glowing", MobEffectCategory.NEUTRAL, 0x94A061);
    public static final MobEffect f_19620_ = register("levitation", MobEffectCategory.HARMFUL, 0xCEFFFF);

    private static MobEffect register(String id, MobEffectCategory category, int color) {
        MobEffect effect = new MobEffect(category, color);
        ForgeRegistries.MOB_EFFECTS.register("minecraft:" + id, effect);
        return effect;
    }
}
