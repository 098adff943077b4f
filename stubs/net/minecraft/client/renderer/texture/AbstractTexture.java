// Stand-in for net.minecraft.client.renderer.texture.AbstractTexture (Minecraft), not the real code.
package net.minecraft.client.renderer.texture;

/** A texture the texture manager can hold. */
public abstract class AbstractTexture {
}
