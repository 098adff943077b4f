// Stand-in for net.minecraft.client.renderer.texture.TextureManager (Minecraft), not the real code.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** The client's textures by location. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /** Registers a texture, replacing any earlier one at that location. */
    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        textures.put(location, texture);
    }

    /** The texture registered at a location, or null. */
    public AbstractTexture m_118506_(ResourceLocation location) {
        // Null here; the game loads one instead.
        return textures.get(location);
    }
}
