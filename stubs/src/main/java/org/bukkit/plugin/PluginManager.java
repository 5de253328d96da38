// Stand-in for the Paper API: the server's plug-ins and event dispatch.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin getPlugin(String name);

    /** Registers each method of the listener annotated with @EventHandler that takes one event. */
    void registerEvents(Listener listener, Plugin plugin);

    /**
     * Runs the event's handlers, lowest priority first. An asynchronous event may not be called on the main thread,
     * and any other event only on it (IllegalStateException).
     */
    void callEvent(Event event);

    /** Runs the plug-in's onDisable, cancels its tasks and unregisters its listeners; its commands then refuse. */
    void disablePlugin(Plugin plugin);
}
