// Stand-in for net.minecraft.client.particle.SpriteSet (Minecraft), not the real code.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** The sprites a particle type's description lists, in order. */
public interface SpriteSet {
    /** The sprite for a particle at age {@code age} of {@code lifetime}: first to last over its life. */
    TextureAtlasSprite m_5819_(int age, int lifetime);
}
