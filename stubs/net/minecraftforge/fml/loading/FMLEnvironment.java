// Stand-in for net.minecraftforge.fml.loading.FMLEnvironment (Forge), not the real code.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** The side the game was started as; the loader sets it. */
public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
