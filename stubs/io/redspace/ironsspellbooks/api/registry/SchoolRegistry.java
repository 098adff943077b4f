// Stand-in for io.redspace.ironsspellbooks.api.registry.SchoolRegistry (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.registry;

import net.minecraft.resources.ResourceLocation;

/** The ids of the spell schools. */
public class SchoolRegistry {
    public static final ResourceLocation FIRE_RESOURCE = id("fire");
    public static final ResourceLocation ICE_RESOURCE = id("ice");
    public static final ResourceLocation LIGHTNING_RESOURCE = id("lightning");
    public static final ResourceLocation HOLY_RESOURCE = id("holy");
    public static final ResourceLocation ENDER_RESOURCE = id("ender");
    public static final ResourceLocation BLOOD_RESOURCE = id("blood");
    public static final ResourceLocation EVOCATION_RESOURCE = id("evocation");
    public static final ResourceLocation NATURE_RESOURCE = id("nature");
    public static final ResourceLocation ELDRITCH_RESOURCE = id("eldritch");

    private static ResourceLocation id(String path) {
        return new ResourceLocation("irons_spellbooks", path);
    }
}
