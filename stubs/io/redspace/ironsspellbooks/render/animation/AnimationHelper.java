// Stand-in for io.redspace.ironsspellbooks.render.animation.AnimationHelper (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.render.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** Client side: which animation each player plays now (nothing is drawn). */
public class AnimationHelper {
    private static final Map<UUID, ResourceLocation> PLAYING = new HashMap<>();

    /** Stops the player's current animation. */
    public static synchronized void cancelPlayerAnimation(Player player) {
        PLAYING.remove(player.m_20148_());
    }

    /** Starts an animation on the player (called by {@code ClientSpellCastHelper}). */
    public static synchronized void playPlayerAnimation(Player player, ResourceLocation animation) {
        PLAYING.put(player.m_20148_(), animation);
    }

    /** Host entry point for tests: the animation the player plays now, or null. */
    public static synchronized ResourceLocation currentAnimation(Player player) {
        return PLAYING.get(player.m_20148_());
    }
}
