// Stand-in for net.minecraft.server.packs.resources.IoSupplier (Minecraft), not the real code.
package net.minecraft.server.packs.resources;

import java.io.IOException;

/** Opens something that may fail with an IOException. */
@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
