// Stand-in for net.minecraft.world.damagesource.DamageTypes (Minecraft), not the real code.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla damage types the mod names. */
public class DamageTypes {
    public static final ResourceKey<DamageType> f_268612_ = key("in_wall");
    public static final ResourceKey<DamageType> f_268613_ = key("cramming");
    public static final ResourceKey<DamageType> f_268576_ = key("fly_into_wall");

    /** Stand-in helper: the key of a vanilla damage type by its path. */
    public static ResourceKey<DamageType> key(String path) {
        return new ResourceKey<>(new ResourceLocation("minecraft", "damage_type"), new ResourceLocation("minecraft", path));
    }
}
