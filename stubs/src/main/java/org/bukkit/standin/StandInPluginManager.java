// Stand-in for the Paper server: the loaded plug-ins, listener registration and event dispatch.
package org.bukkit.standin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;

final class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    synchronized void add(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        server.disable((org.bukkit.plugin.java.JavaPlugin) plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Paper throws an IllegalPluginAccessException here; this stub throws an
        // IllegalStateException instead.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException(plugin.getName() + " is disabled; it cannot register listeners");
        }
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                plugin.getLogger().severe("@EventHandler " + method + " does not take exactly one event; skipped");
                continue;
            }
            handlerList(params[0]).register(new RegisteredListener(listener, method, handler.priority(), plugin, handler.ignoreCancelled()));
        }
    }

    /** The static getHandlerList() of the event class or of the nearest superclass that has one. */
    private static HandlerList handlerList(Class<?> eventClass) {
        for (Class<?> c = eventClass; c != null && c != Event.class; c = c.getSuperclass()) {
            try {
                Method getter = c.getDeclaredMethod("getHandlerList");
                getter.setAccessible(true);
                return (HandlerList) getter.invoke(null);
            } catch (NoSuchMethodException e) {
                // try the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot read the handler list of " + c.getName(), e);
            }
        }
        // Paper reports a missing handler list with an IllegalPluginAccessException, not an
        // IllegalStateException.
        throw new IllegalStateException(eventClass.getName() + " has no static getHandlerList()");
    }

    @Override
    public void callEvent(Event event) {
        if (event.isAsynchronous() == server.isPrimaryThread()) {
            // Thrown as on Paper; logged too, since a caller's future would otherwise swallow it unseen.
            IllegalStateException wrongThread = new IllegalStateException(event.getEventName() + " belongs "
                    + (event.isAsynchronous() ? "off" : "on") + " the main thread, not on " + Thread.currentThread().getName());
            server.logger().log(Level.SEVERE, wrongThread.getMessage(), wrongThread);
            throw wrongThread;
        }
        for (RegisteredListener registered : event.getHandlers().getRegisteredListeners()) {
            if (!registered.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registered.callEvent(event);
            } catch (Throwable error) {
                registered.getPlugin().getLogger().log(Level.SEVERE, registered.getPlugin().getName() + " failed handling "
                        + event.getEventName(), error);
            }
        }
    }
}
