// Stand-in for io.redspace.ironsspellbooks.api.registry.SchoolRegistry (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.registry;

import net.minecraft.resources.ResourceLocation;

/** The ids of the spell schools. */
public class SchoolRegistry {
    public static final ResourceLocation NATURE_RESOURCE = new ResourceLocation("irons_spellbooks", "nature");
}
