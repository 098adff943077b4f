// Stand-in for io.redspace.ironsspellbooks.player.ClientSpellCastHelper (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.player;

import io.redspace.ironsspellbooks.render.animation.AnimationHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** Client side of casting: plays the cast animation on the casting player. */
public class ClientSpellCastHelper {
    public static void animatePlayerStart(Player player, ResourceLocation animation) {
        AnimationHelper.playPlayerAnimation(player, animation);
    }
}
