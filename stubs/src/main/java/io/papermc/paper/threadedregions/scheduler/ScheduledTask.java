// Stand-in for the Paper API: a task given to the global region scheduler.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    void cancel();
}
