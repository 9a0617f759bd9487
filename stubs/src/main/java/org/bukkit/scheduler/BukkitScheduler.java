// Stand-in for the Spigot server API's org.bukkit.scheduler.BukkitScheduler: repeating tasks run on the host's
// ticks when due, asynchronous ones on worker threads.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static class Task {
        final Runnable runnable;
        final long period;
        long next;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<Task>();
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Async worker");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger running = new AtomicInteger();
    private long currentTick;

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + delay, period));
        return tasks.size();
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        running.incrementAndGet();
        workers.execute(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                running.decrementAndGet();
            }
        });
    }

    /** Advances one tick, running the repeating tasks that are due. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<Task>(tasks)) {
            if (task.next > currentTick) continue;
            task.next += task.period;
            try {
                task.runnable.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /** Waits until no asynchronous task is running, including those they start. */
    public void awaitAsync() throws InterruptedException {
        while (running.get() > 0) Thread.sleep(5);
    }
}
