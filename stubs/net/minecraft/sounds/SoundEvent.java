// Stand-in for net.minecraft.sounds.SoundEvent (Minecraft), not the real code.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound the game can play, named by its id. */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /** A sound heard within a range that grows with its volume. */
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
