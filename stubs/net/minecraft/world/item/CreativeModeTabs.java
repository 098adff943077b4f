// Stand-in for net.minecraft.world.item.CreativeModeTabs (Minecraft), not the real code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

/** The client's creative tabs, kept in their registry. */
public final class CreativeModeTabs {
    private CreativeModeTabs() {
    }

    /** Builds every registered tab's contents, as the client does when it joins a world. */
    public static void rebuild() {
        for (CreativeModeTab tab : BuiltInRegistries.f_279662_.getValues()) tab.buildContents();
    }
}
