package com.example.myspellsaddon.entity.ai;

import com.example.myspellsaddon.spellmaker.SpellCastContext;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Runs tasks a number of server ticks later. Tasks run at the end of the server tick they fall due
 * in, earliest first and in scheduling order within a tick. A task that schedules another task
 * (even with delay 0) sees it run on a later tick, never in the same pass.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DelayedTaskScheduler {
    private static final Logger LOGGER = LogUtils.getLogger();

    private record Task(long due, long seq, Runnable task) {}

    /**
     * Tasks are ordered by due tick, then by seq, so tasks due in the same tick keep their
     * scheduling order.
     */
    private static final PriorityQueue<Task> QUEUE = new PriorityQueue<>((a, b) ->
            a.due() != b.due() ? Long.compare(a.due(), b.due()) : Long.compare(a.seq(), b.seq()));
    /** Server ticks ended so far. */
    private static long tick;
    /**
     * Strictly increasing, so no two tasks ever compare equal.
     */
    private static long seq;

    private DelayedTaskScheduler() {}

    /**
     * Runs {@code task} after {@code delayTicks} server ticks (0 = at the end of the current tick).
     * The current cast parameters are captured and set again when the task runs.
     */
    public static void schedule(Runnable task, int delayTicks) {
        // Negative delays count as 0. For example, at tick 10 a delay of 3 gives due 13, which
        // runs at the end of the third tick after the current one.
        QUEUE.add(new Task(tick + Math.max(0, delayTicks), seq++, SpellCastContext.wrap(task)));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is used, so due tasks run once per server tick, not twice.
        if (event.phase != TickEvent.Phase.END) return;
        // Due tasks are taken out first, so tasks they schedule wait for a later tick.
        List<Task> due = new ArrayList<>();
        while (!QUEUE.isEmpty() && QUEUE.peek().due() <= tick) due.add(QUEUE.poll());
        for (Task t : due) {
            // A failing task is logged and does not stop the rest of the batch.
            try {
                t.task().run();
            } catch (RuntimeException e) {
                LOGGER.error("Delayed task failed", e);
            }
        }
        // Counted after the run, so a task scheduling with delay 1 runs on the very next tick.
        tick++;
    }
}
