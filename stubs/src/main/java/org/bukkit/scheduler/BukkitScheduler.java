// Stand-in for the Paper API (not the real server): main-thread tasks wait in a queue until the
// server runs them; repeating async tasks run on a timer, one tick being 50 ms.
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private record Queued(Plugin plugin, BukkitTask task, Runnable runnable) {
    }

    private final Queue<Queued> mainThread = new ConcurrentLinkedQueue<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler Async Timer");
        thread.setDaemon(true);
        return thread;
    });

    public BukkitTask runTask(Plugin plugin, Runnable runnable) {
        BukkitTask task = new BukkitTask();
        mainThread.add(new Queued(plugin, task, runnable));
        return task;
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask();
        task.setFuture(timer.scheduleAtFixedRate(runnable, delay * 50, Math.max(1, period) * 50, TimeUnit.MILLISECONDS));
        return task;
    }

    /**
     * Runs queued main-thread tasks, and the tasks they queue, until none is left.
     */
    public void runPending() {
        Queued queued;
        while ((queued = mainThread.poll()) != null) {
            if (queued.task().isCancelled()) continue;
            try {
                queued.runnable().run();
            } catch (RuntimeException e) {
                queued.plugin().getLogger().log(Level.SEVERE, "A task of "
                        + queued.plugin().getDescription().getName() + " generated an exception", e);
            }
        }
    }

    public void shutdown() { timer.shutdownNow(); }
}
