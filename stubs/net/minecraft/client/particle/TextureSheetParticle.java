// Stand-in for net.minecraft.client.particle.TextureSheetParticle (Minecraft), not the real code.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A square particle showing one sprite of the particle atlas. */
public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        super(level, x, y, z, dx, dy, dz);
    }

    /** Takes the set's sprite for the particle's age, unless it has been removed. */
    public void m_108339_(SpriteSet sprites) {
        if (!f_107220_) f_108321_ = sprites.m_5819_(f_107224_, f_107225_);
    }

    /** The sprite shown now (host/test read-out). */
    public TextureAtlasSprite sprite() {
        return f_108321_;
    }
}
