/*
 * Thin wrappers over the Bukkit scheduler. Delays and periods are in ticks (20 per second). The
 * timers and the delayed task return the BukkitTask so callers can cancel it; runAtLocation runs
 * on the next tick of the main thread, which on Paper is the thread that owns every location.
 */
package com.dallavio.net.utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class SchedulerUtil {

    private SchedulerUtil() {}

    public static BukkitTask runAsync(Plugin plugin, Runnable task) {
        return Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
    }

    public static BukkitTask runAsyncTimer(Plugin plugin, Runnable task, long delay, long period) {
        return Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, task, delay, period);
    }

    public static BukkitTask runSyncTimer(Plugin plugin, Runnable task, long delay, long period) {
        return Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
    }

    public static BukkitTask runSyncLater(Plugin plugin, Runnable task, long delay) {
        return Bukkit.getScheduler().runTaskLater(plugin, task, delay);
    }

    public static BukkitTask runAtLocation(Plugin plugin, Location location, Runnable task) {
        return Bukkit.getScheduler().runTask(plugin, task);
    }
}
