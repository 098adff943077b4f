// Stand-in for net.minecraft.core.registries.BuiltInRegistries (Minecraft), not the real code.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

/** The game's own registries that Forge's registry holder does not name: the creative tabs. */
public final class BuiltInRegistries {
    public static final IForgeRegistry<CreativeModeTab> f_279662_ =
            ForgeRegistries.create(new ResourceLocation("minecraft", "creative_mode_tab"));

    private BuiltInRegistries() {
    }
}
