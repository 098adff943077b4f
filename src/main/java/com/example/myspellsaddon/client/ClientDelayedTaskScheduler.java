package com.example.myspellsaddon.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runs client-side tasks after a number of client ticks (e.g. the later steps of a cast animation).
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientDelayedTaskScheduler {
    /**
     * The count is a one-element array, so it can be decreased although the record's fields are
     * final.
     */
    private record Task(Runnable action, int[] ticksLeft) {}

    private static final List<Task> TASKS = new ArrayList<>();

    private ClientDelayedTaskScheduler() {}

    /** Runs {@code task} after {@code ticks} client ticks (at least one). */
    public static void schedule(Runnable task, int ticks) {
        // Zero or negative delays become one. A task therefore runs at the end of the next client
        // tick at the earliest, never inside this call.
        TASKS.add(new Task(task, new int[]{Math.max(1, ticks)}));
    }

    /** Counts every task down once per client tick and runs the ones that are due. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts down, so each task loses exactly one per client tick.
        if (event.phase != TickEvent.Phase.END || TASKS.isEmpty()) return;
        List<Runnable> due = new ArrayList<>();
        for (Iterator<Task> it = TASKS.iterator(); it.hasNext(); ) {
            Task task = it.next();
            // A task is taken out before it runs, so it runs only once.
            if (--task.ticksLeft()[0] <= 0) {
                it.remove();
                due.add(task.action());
            }
        }
        // Run after the sweep, so a task may schedule further tasks.
        for (Runnable action : due) action.run();
    }
}
