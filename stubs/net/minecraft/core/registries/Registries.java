// Stand-in for net.minecraft.core.registries.Registries (Minecraft), not the real code.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;

/** Keys of the game's registries. */
public final class Registries {
    private static final ResourceLocation ROOT = new ResourceLocation("minecraft", "root");

    /** The creative tabs' registry. */
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ =
            new ResourceKey<>(ROOT, BuiltInRegistries.f_279662_.getRegistryName());

    private Registries() {
    }
}
