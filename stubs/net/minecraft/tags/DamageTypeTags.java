// Stand-in for net.minecraft.tags.DamageTypeTags (Minecraft), not the real code.
package net.minecraft.tags;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** The damage type tags the mod tests, with their vanilla members. */
public class DamageTypeTags {
    /** Damage that goes through invulnerability. */
    public static final TagKey<DamageType> f_268738_ = tag("bypasses_invulnerability", "out_of_world", "generic_kill");
    /** Fall damage. */
    public static final TagKey<DamageType> f_268549_ = tag("is_fall", "fall", "stalagmite");

    private static TagKey<DamageType> tag(String name, String... members) {
        return new TagKey<>(new ResourceLocation("minecraft", name), Arrays.stream(members)
                .map(m -> new ResourceLocation("minecraft", m)).collect(Collectors.toSet()));
    }
}
