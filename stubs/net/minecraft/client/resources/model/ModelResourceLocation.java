// Stand-in for net.minecraft.client.resources.model.ModelResourceLocation (Minecraft), not the real code.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

/** The location of a baked model: an id plus a variant, {@code namespace:path#variant}. */
public class ModelResourceLocation extends ResourceLocation {
    private final String variant;

    public ModelResourceLocation(ResourceLocation id, String variant) {
        super(id.m_135827_(), id.m_135815_());
        // Kept as given; the game lowercases the variant.
        this.variant = variant;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModelResourceLocation m && super.equals(m) && m.variant.equals(variant);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + variant.hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + "#" + variant;
    }
}
