// Stand-in for the Paper API: a task given to the scheduler.
package org.bukkit.scheduler;

public interface BukkitTask {
    boolean isCancelled();
    void cancel();
}
