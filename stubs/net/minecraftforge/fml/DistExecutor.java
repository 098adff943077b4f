// Stand-in for net.minecraftforge.fml.DistExecutor (Forge), not the real code.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Runs code only on one physical side. */
public class DistExecutor {
    /** Runs the supplied runnable when the game runs as {@code dist}. */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (FMLEnvironment.dist == dist) toRun.get().run();
    }
}
