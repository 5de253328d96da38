package org.bralevan.axostaff.bootstrap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one instance per service class. Registering a class again replaces the earlier instance.
 */
public class ServiceRegistry {

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    /**
     * Returns null when nothing is registered under the class.
     */
    public <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }

    public void clear() {
        services.clear();
    }
}
