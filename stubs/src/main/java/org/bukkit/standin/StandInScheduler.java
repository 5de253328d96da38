// Stand-in for the Paper server: Bukkit's scheduler and Paper's global region scheduler. Sync tasks run on the main
// thread when their tick comes; async tasks are handed to a thread pool when theirs comes. It counts the one-shot tasks
// due at once that have not finished, so the console can wait for them (awaitDueTasks).
package org.bukkit.standin;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandInScheduler implements BukkitScheduler, GlobalRegionScheduler {
    private final StandInServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger asyncThreads = new AtomicInteger();
    private final ExecutorService async = Executors.newCachedThreadPool(run -> {
        Thread thread = new Thread(run, "Stand-in async " + asyncThreads.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    /** One-shot tasks scheduled without delay that have not yet finished or been cancelled. */
    private int dueNow;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    final class Task implements BukkitTask, ScheduledTask {
        private final int id = ids.incrementAndGet();
        private final Plugin plugin;
        private final Consumer<Task> body;
        private final boolean sync;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;
        private boolean counted;

        Task(Plugin plugin, Consumer<Task> body, boolean sync, long nextRun, long period, boolean counted) {
            this.plugin = plugin;
            this.body = body;
            this.sync = sync;
            this.nextRun = nextRun;
            this.period = period;
            this.counted = counted;
        }

        /** Takes the task off the count of tasks due now, once. */
        private void settle() {
            synchronized (StandInScheduler.this) {
                if (counted) {
                    counted = false;
                    dueNow--;
                    StandInScheduler.this.notifyAll();
                }
            }
        }

        @Override public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (tasks) {
                tasks.remove(this);
            }
            settle();
        }

        void run() {
            try {
                body.accept(this);
            } catch (Throwable error) {
                plugin.getLogger().log(Level.WARNING, "A task of " + plugin.getName() + " failed", error);
            } finally {
                settle();
            }
        }
    }

    /** A delay below one tick runs at the next tick; a period of 0 means once. */
    private Task schedule(Plugin plugin, Consumer<Task> body, boolean sync, long delay, long period) {
        // CraftBukkit throws an IllegalPluginAccessException when a disabled plug-in schedules a
        // task; this stub throws an IllegalStateException instead.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException(plugin.getName() + " is disabled; it cannot schedule tasks");
        }
        boolean now = delay <= 0 && period == 0;
        if (now) {
            synchronized (this) {
                dueNow++;
            }
        }
        synchronized (tasks) {
            Task task = new Task(plugin, body, sync, currentTick + Math.max(1, delay), period, now);
            tasks.add(task);
            return task;
        }
    }

    /** Waits until every one-shot task scheduled without delay has finished (those it hands on too), or the time is up. */
    synchronized void awaitDueTasks(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (long left = millis; dueNow > 0 && left > 0; left = end - System.currentTimeMillis()) {
            wait(left);
        }
    }

    private static Consumer<Task> body(Runnable run) {
        return task -> run.run();
    }

    /** Called by the main thread once per tick: runs or hands off every task whose tick has come, in order. */
    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (tasks) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.nextRun <= currentTick) {
                    due.add(task);
                    if (task.period > 0) {
                        task.nextRun = currentTick + task.period;
                    } else {
                        tasks.remove(task);
                    }
                }
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.sync) {
                task.run();
            } else {
                async.execute(task::run);
            }
        }
    }

    long currentTick() {
        synchronized (tasks) {
            return currentTick;
        }
    }

    void shutdown() {
        synchronized (tasks) {
            tasks.forEach(t -> t.cancelled = true);
            tasks.forEach(Task::settle);
            tasks.clear();
        }
        async.shutdown();
        try {
            async.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // --- BukkitScheduler ---

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, body(task), true, 0, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, body(task), true, delay, 0); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Any period below 1 becomes 1 here, so a negative period repeats every tick; CraftBukkit
        // turns 0 into 1 but runs a task with a negative period only once.
        return schedule(plugin, body(task), true, delay, Math.max(1, period));
    }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, body(task), false, 0, 0); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, body(task), false, delay, 0);
    }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, body(task), false, delay, Math.max(1, period));
    }

    void cancelTasks(Plugin plugin) {
        synchronized (tasks) {
            new ArrayList<>(tasks).stream().filter(t -> t.plugin == plugin).forEach(Task::cancel);
        }
    }

    // --- GlobalRegionScheduler ---

    @Override public void execute(Plugin plugin, Runnable run) { schedule(plugin, body(run), true, 0, 0); }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        if (delayTicks < 1) {
            throw new IllegalArgumentException("The delay must be at least one tick");
        }
        return schedule(plugin, task::accept, true, delayTicks, 0);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        if (initialDelayTicks < 1 || periodTicks < 1) {
            throw new IllegalArgumentException("The delay and period must be at least one tick");
        }
        return schedule(plugin, task::accept, true, initialDelayTicks, periodTicks);
    }
}
