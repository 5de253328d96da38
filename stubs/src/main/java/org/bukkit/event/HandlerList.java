// Stand-in for the Paper API: the handlers registered for one event type, kept in priority order.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    private volatile List<RegisteredListener> handlers = List.of();

    public HandlerList() {
        ALL.add(this);
    }

    public synchronized void register(RegisteredListener listener) {
        List<RegisteredListener> copy = new ArrayList<>(handlers);
        copy.add(listener);
        // A stable sort: equal priorities keep registration order.
        copy.sort(Comparator.comparing(RegisteredListener::getPriority));
        handlers = List.copyOf(copy);
    }

    public synchronized void unregister(Plugin plugin) {
        handlers = handlers.stream().filter(h -> h.getPlugin() != plugin).toList();
    }

    public List<RegisteredListener> getRegisteredListeners() {
        return handlers;
    }

    /** Drops every handler the plug-in registered, for all event types. */
    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL) {
            list.unregister(plugin);
        }
    }
}
