// Stand-in for net.minecraft.server.packs.resources.ResourceManager (Minecraft), not the real code.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

/** Reads resource files (models, textures …) by location. */
public interface ResourceManager {
    /** Opens a resource; a missing one throws an IOException. */
    InputStream m_215595_(ResourceLocation location) throws IOException;
}
