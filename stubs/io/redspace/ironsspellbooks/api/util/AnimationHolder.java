// Stand-in for io.redspace.ironsspellbooks.api.util.AnimationHolder (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.util;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Names a player animation; an id without a namespace is in {@code irons_spellbooks}. */
public class AnimationHolder {
    private static final AnimationHolder NONE = new AnimationHolder(null, true);

    private final ResourceLocation animation;
    private final boolean playOnce;

    public AnimationHolder(String path, boolean playOnce) {
        this.animation = path == null ? null : path.contains(":") ? new ResourceLocation(path) : new ResourceLocation("irons_spellbooks", path);
        this.playOnce = playOnce;
    }

    /** A holder that plays nothing. */
    public static AnimationHolder none() {
        return NONE;
    }

    /** The animation a player plays, if any. */
    public Optional<ResourceLocation> getForPlayer() {
        return Optional.ofNullable(animation);
    }
}
