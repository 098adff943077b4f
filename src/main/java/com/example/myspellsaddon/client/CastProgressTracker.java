package com.example.myspellsaddon.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The client's current cast-progress bar: which spell and how far along it is. Counts down on
 * client ticks; a HUD reads it through the getters.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CastProgressTracker {
    private static String name = "";
    private static int total;
    private static int left;

    private CastProgressTracker() {}

    /** Starts (or restarts) the bar for a cast lasting {@code totalTicks} ticks. */
    public static void start(String spellName, int totalTicks) {
        name = spellName == null ? "" : spellName;
        total = Math.max(0, totalTicks);
        left = total;
    }

    /** Whether a bar is showing. */
    public static boolean isActive() {
        return left > 0;
    }

    /** The name of the spell being cast. */
    public static String spellName() {
        return name;
    }

    /** How far the cast is, from 0 (just started) to 1 (done). */
    public static float progress() {
        return total <= 0 ? 1f : 1f - (float) left / total;
    }

    /** Ticks left before the bar ends. */
    public static int ticksLeft() {
        return left;
    }

    /** Counts the bar down once per client tick. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END && left > 0) left--;
    }
}
