/*
 * Routes tasks to the right thread on both regular Bukkit servers and Folia, and decides once at
 * class load which path to take. On Bukkit, tasks go to the standard BukkitScheduler or run inline
 * when already on the main thread. On Folia, the global, async, region and entity schedulers are
 * reached by reflection, so the class works without compiling against Folia's API. init must be
 * called with the plugin first: until then, and while the plugin is disabled, each method either
 * runs the task inline, hands it to a fallback executor, or drops it. The supply methods wrap
 * these runners, so a Supplier's result or error arrives through a CompletableFuture.
 */
package org.bralevan.axostaff.util;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class SchedulerUtil {

    /**
     * Set by init and read by ready(); while it is null, the scheduling methods take their
     * not-ready path.
     */
    private static Plugin plugin;
    /**
     * Computed once when the class loads, so the Bukkit or Folia choice stays fixed for the life
     * of the server.
     */
    private static final boolean FOLIA = detectFolia();

    private SchedulerUtil() {
    }

    public static void init(final Plugin pluginInstance) {
        SchedulerUtil.plugin = pluginInstance;
    }

    public static boolean isFolia() {
        return FOLIA;
    }

    public static boolean isGlobalThread() {
        return Bukkit.isPrimaryThread();
    }

    public static boolean isOwnedByCurrentRegion(final Entity entity) {
        // Off Folia there are no regions, so owning the entity means being on the main server
        // thread.
        if (!FOLIA) {
            return Bukkit.isPrimaryThread();
        }
        try {
            return (Boolean) Bukkit.class.getMethod("isOwnedByCurrentRegion", Entity.class).invoke(null, entity);
        } catch (ReflectiveOperationException ignored) {
            // A failed lookup reports false, which makes runEntity and supplyEntity hand the task
            // to the entity's scheduler instead of running it inline.
            return false;
        }
    }

    public static void runAsync(final Runnable task) {
        if (!ready()) {
            // Before init or after disable, the task still runs off-thread on CompletableFuture's
            // default async executor rather than being dropped.
            CompletableFuture.runAsync(task);
            return;
        }
        if (FOLIA) {
            // Folia's async scheduler takes a Consumer of the scheduled task, so the Runnable is
            // adapted and that argument is ignored.
            invokeScheduler("getAsyncScheduler", "runNow", new Class[]{Plugin.class, Consumer.class},
                    new Object[]{plugin, (Consumer<Object>) ignored -> task.run()});
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
        }
    }

    public static void runSync(final Runnable task) {
        if (!ready()) {
            // With no usable plugin nothing can be scheduled, so the task runs right away on the
            // calling thread.
            task.run();
            return;
        }
        // When already on the main thread, the task runs inline instead of waiting for the next
        // tick.
        if (Bukkit.isPrimaryThread()) {
            task.run();
            return;
        }
        if (FOLIA) {
            invokeScheduler("getGlobalRegionScheduler", "execute", new Class[]{Plugin.class, Runnable.class}, new Object[]{plugin, task});
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    public static void runLaterSync(final Runnable task, final long delayTicks) {
        if (!ready()) {
            // Delayed tasks are silently dropped when the plugin is not ready.
            return;
        }
        // A delay below one tick, including zero or a negative value, is raised to one.
        final long delay = Math.max(1L, delayTicks);
        if (FOLIA) {
            invokeScheduler("getGlobalRegionScheduler", "runDelayed", new Class[]{Plugin.class, Consumer.class, long.class},
                    new Object[]{plugin, (Consumer<Object>) ignored -> task.run(), delay});
        } else {
            Bukkit.getScheduler().runTaskLater(plugin, task, delay);
        }
    }

    public static void runLaterAsync(final Runnable task, final long delayTicks) {
        if (!ready()) {
            return;
        }
        final long delay = Math.max(1L, delayTicks);
        if (FOLIA) {
            // Folia's async scheduler works in wall-clock time, so ticks are converted at 50 ms
            // each; for example, 40 ticks become 2000 ms.
            invokeScheduler("getAsyncScheduler", "runDelayed", new Class[]{Plugin.class, Consumer.class, long.class, TimeUnit.class},
                    new Object[]{plugin, (Consumer<Object>) ignored -> task.run(), delay * 50L, TimeUnit.MILLISECONDS});
        } else {
            Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, task, delay);
        }
    }

    /**
     * Returns the scheduler's task handle, either Folia's task object or a BukkitTask, for
     * cancelTask to accept; returns null when the plugin is not ready.
     */
    public static Object runRepeatingGlobal(final Runnable task, final long delayTicks, final long periodTicks) {
        if (!ready()) {
            return null;
        }
        final long delay = Math.max(1L, delayTicks);
        final long period = Math.max(1L, periodTicks);
        if (FOLIA) {
            return invokeScheduler("getGlobalRegionScheduler", "runAtFixedRate", new Class[]{Plugin.class, Consumer.class, long.class, long.class},
                    new Object[]{plugin, (Consumer<Object>) ignored -> task.run(), delay, period});
        }
        return Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
    }

    public static Object runRepeatingAsync(final Runnable task, final long delayTicks, final long periodTicks) {
        if (!ready()) {
            return null;
        }
        final long delay = Math.max(1L, delayTicks);
        final long period = Math.max(1L, periodTicks);
        if (FOLIA) {
            // Both the initial delay and the period are converted from ticks to milliseconds; for
            // example, a period of 20 becomes 1000 ms.
            return invokeScheduler("getAsyncScheduler", "runAtFixedRate", new Class[]{Plugin.class, Consumer.class, long.class, long.class, TimeUnit.class},
                    new Object[]{plugin, (Consumer<Object>) ignored -> task.run(), delay * 50L, period * 50L, TimeUnit.MILLISECONDS});
        }
        return Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, task, delay, period);
    }

    public static void runAt(final Location location, final Runnable task) {
        if (!ready()) {
            return;
        }
        // The region scheduler needs a world to find the region; with no world, or off Folia, the
        // task goes through runSync instead.
        if (FOLIA && location.getWorld() != null) {
            invokeScheduler("getRegionScheduler", "execute", new Class[]{Plugin.class, Location.class, Runnable.class},
                    new Object[]{plugin, location, task});
        } else {
            runSync(task);
        }
    }

    /**
     * Forwards to TextUtil on the calling thread, with no scheduling.
     */
    public static void sendActionBar(final Player player, final Component message) {
        TextUtil.sendActionBar(player, message);
    }

    public static void sendTitle(final Player player, final Component title, final Component subtitle) {
        TextUtil.sendTitle(player, title, subtitle);
    }

    public static void runEntity(final Entity entity, final Runnable task) {
        if (!ready()) {
            return;
        }
        // Off Folia the entity is not consulted: the task runs inline on the main thread or is
        // queued for the next tick.
        if (!FOLIA) {
            if (Bukkit.isPrimaryThread()) {
                task.run();
            } else {
                Bukkit.getScheduler().runTask(plugin, task);
            }
            return;
        }
        if (isOwnedByCurrentRegion(entity)) {
            task.run();
            return;
        }
        // The null argument is the retired callback, so if the entity is already removed the task
        // simply does not run; 1L is the delay in ticks.
        final Object scheduler = entityScheduler(entity);
        invoke(scheduler, "execute",
                new Class[]{Plugin.class, Runnable.class, Runnable.class, long.class},
                new Object[]{plugin, task, null, 1L});
    }

    /**
     * Players go to their own entity's scheduler; the console and other senders go to the global
     * path.
     */
    public static void runSender(final CommandSender sender, final Runnable task) {
        if (sender instanceof Player player) {
            runEntity(player, task);
        } else {
            runSync(task);
        }
    }

    public static void runEntityLater(final Entity entity, final Runnable task, final long delayTicks) {
        if (!ready()) {
            return;
        }
        final long delay = Math.max(1L, delayTicks);
        // Off Folia the entity is ignored and the task becomes a plain delayed main-thread task.
        if (!FOLIA) {
            Bukkit.getScheduler().runTaskLater(plugin, task, delay);
            return;
        }
        final Object scheduler = entityScheduler(entity);
        invoke(scheduler, "runDelayed",
                new Class[]{Plugin.class, Consumer.class, Runnable.class, long.class},
                new Object[]{plugin, (Consumer<Object>) ignored -> task.run(), null, delay});
    }

    public static <T> CompletableFuture<T> supplyEntity(final Entity entity, final Supplier<T> supplier) {
        final CompletableFuture<T> result = new CompletableFuture<>();
        // One action serves every path and completes the future with the supplier's value or its
        // thrown error.
        final Runnable action = () -> complete(result, supplier);
        if (!ready()) {
            // Where runEntity would drop the task, callers here get a failed future they can react
            // to.
            result.completeExceptionally(new IllegalStateException("Plugin is disabled"));
            return result;
        }
        if (FOLIA && !isOwnedByCurrentRegion(entity)) {
            final Object scheduler = entityScheduler(entity);
            // execute answers false, running neither callback, when the entity is already removed.
            if (Boolean.FALSE.equals(invoke(scheduler, "execute", new Class[]{Plugin.class, Runnable.class, Runnable.class, long.class},
                    new Object[]{plugin, action, (Runnable) () -> result.completeExceptionally(new IllegalStateException("Entity retired")), 1L}))) {
                result.completeExceptionally(new IllegalStateException("Entity retired"));
            }
        } else {
            // Off Folia, or when the current thread already owns the entity, runEntity either runs
            // the action inline or queues it on the main thread.
            runEntity(entity, action);
        }
        return result;
    }

    public static <T> CompletableFuture<T> supplyAsync(final Supplier<T> supplier) {
        final CompletableFuture<T> result = new CompletableFuture<>();
        // When the plugin is not ready, runAsync still executes the supplier on the fallback
        // executor, so the future still completes.
        runAsync(() -> complete(result, supplier));
        return result;
    }

    public static <T> CompletableFuture<T> supplySync(final Supplier<T> supplier) {
        final CompletableFuture<T> result = new CompletableFuture<>();
        // Completes inline when called on the main thread or before init.
        runSync(() -> complete(result, supplier));
        return result;
    }

    /**
     * Accepts a BukkitTask or any object with a public cancel(), also on a non-public class. Null
     * and reflection failures are ignored.
     */
    public static void cancelTask(final Object task) {
        if (task == null) {
            return;
        }
        if (task instanceof BukkitTask bukkitTask) {
            bukkitTask.cancel();
            return;
        }
        try {
            final Method cancel = task.getClass().getMethod("cancel");
            cancel.trySetAccessible();
            cancel.invoke(task);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static <T> void complete(final CompletableFuture<T> future, final Supplier<T> supplier) {
        try {
            // Catching Throwable keeps any failure, Errors included, inside the future instead of
            // letting it escape onto the scheduler's thread.
            future.complete(supplier.get());
        } catch (final Throwable error) {
            future.completeExceptionally(error);
        }
    }

    private static boolean ready() {
        return plugin != null && plugin.isEnabled();
    }

    private static boolean detectFolia() {
        try {
            // Passing false for initialization only checks that the Folia class exists, without
            // running its static setup.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer", false,
                    SchedulerUtil.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    private static Object entityScheduler(final Entity entity) {
        try {
            // getScheduler is called reflectively, so any lookup failure becomes an unchecked
            // IllegalStateException for the caller.
            return entity.getClass().getMethod("getScheduler").invoke(entity);
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Folia entity scheduler unavailable", error);
        }
    }

    private static Object invokeScheduler(final String getter, final String method, final Class<?>[] types, final Object[] args) {
        try {
            // The getter is a static method on Bukkit, hence the null receiver.
            final Object scheduler = Bukkit.class.getMethod(getter).invoke(null);
            return invoke(scheduler, method, types, args);
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Could not invoke Folia scheduler " + getter + "." + method, error);
        }
    }

    private static Object invoke(final Object target, final String method, final Class<?>[] types, final Object[] args) {
        try {
            // getMethod needs the exact parameter types, so long.class must match the scheduler's
            // primitive parameters; trySetAccessible covers implementation classes that are not
            // public. Exceptions thrown by the called method also arrive here wrapped and are
            // rethrown as IllegalStateException.
            final Method reflected = target.getClass().getMethod(method, types);
            reflected.trySetAccessible();
            return reflected.invoke(target, args);
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Could not invoke scheduler method " + method, error);
        }
    }
}
