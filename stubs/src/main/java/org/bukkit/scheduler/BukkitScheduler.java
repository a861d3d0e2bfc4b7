/* Stand-in for Paper's org.bukkit.scheduler.BukkitScheduler: tasks run by tick, when the console says
 * "tick N". Async tasks run on a worker thread, and the main thread waits for them, so runs repeat. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Scheduler async");
        t.setDaemon(true);
        return t;
    });
    private long currentTick;

    private final class Task implements BukkitTask {
        final Runnable runnable;
        final boolean isAsync;
        final long period;
        long due;
        boolean cancelled;

        Task(Runnable runnable, boolean isAsync, long delay, long period) {
            this.runnable = runnable; this.isAsync = isAsync; this.period = period;
            this.due = currentTick + Math.max(1, delay);
        }

        @Override public void cancel() { cancelled = true; }
        @Override public boolean isCancelled() { return cancelled; }
    }

    private BukkitTask add(Runnable r, boolean isAsync, long delay, long period) {
        Task t = new Task(r, isAsync, delay, period);
        synchronized (tasks) { tasks.add(t); }
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable r) { return add(r, false, 0, -1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable r, long delay) { return add(r, false, delay, -1); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable r, long delay, long period) { return add(r, false, delay, Math.max(1, period)); }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable r, long delay, long period) { return add(r, true, delay, Math.max(1, period)); }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable r) {
        Task t = new Task(r, true, 0, -1);
        // Runs now and waits up to 30 seconds, and the returned task is never queued, so
        // cancelling it does nothing; Bukkit returns at once.
        runAsync(r);
        return t;
    }

    private void runAsync(Runnable r) {
        if (Thread.currentThread().getName().equals("Scheduler async")) { r.run(); return; }
        try {
            async.submit(r).get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            System.out.println("[Server] WARN: async task failed: " + e);
        }
    }

    /** Advances one tick and runs every task due in it, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        synchronized (tasks) {
            for (Task t : tasks) if (!t.cancelled && t.due <= currentTick) due.add(t);
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            try {
                // Async tasks hold up this tick until they end, while Bukkit runs them beside the
                // main thread.
                if (t.isAsync) runAsync(t.runnable); else t.runnable.run();
            } catch (RuntimeException e) {
                System.out.println("[Server] WARN: task failed: " + e);
            }
            if (t.period > 0) t.due = currentTick + t.period; else t.cancelled = true;
        }
        synchronized (tasks) { tasks.removeIf(t -> t.cancelled); }
    }

    public long getCurrentTick() { return currentTick; }

    /**
     * Bukkit's cancelTasks takes a plugin and cancels only that plugin's tasks; this one cancels
     * all of them.
     */
    public void cancelTasks() {
        synchronized (tasks) { tasks.forEach(BukkitTask::cancel); tasks.clear(); }
    }
}
