// Stand-in for the Paper API (not the real server): a scheduled task that can be cancelled.
package org.bukkit.scheduler;

import java.util.concurrent.Future;

public class BukkitTask {

    private volatile boolean cancelled;
    private volatile Future<?> future;

    void setFuture(Future<?> future) { this.future = future; }

    boolean isCancelled() { return cancelled; }

    public void cancel() {
        cancelled = true;
        if (future != null) future.cancel(false);
    }
}
