// Stand-in for the Spigot server API's org.bukkit.scheduler.BukkitRunnable.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Hands itself to the scheduler as a repeating task, with no already-scheduled check and no task
 * returned, unlike Bukkit.
 */
public abstract class BukkitRunnable implements Runnable {
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, this, delay, period);
    }
}
