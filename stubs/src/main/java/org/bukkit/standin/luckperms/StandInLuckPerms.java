/* Stand-in for the LuckPerms plug-in: serves the real net.luckperms.api interfaces through proxies,
   answering a user's primary group and a group's weight from what the console's `lp` sets.
   State lasts one server run; only the members the plug-in calls answer, the rest throw. */
package org.bukkit.standin.luckperms;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;

public final class StandInLuckPerms {

    private static final String DEFAULT_GROUP = "default";
    private static final Map<UUID, String> PRIMARY_GROUPS = new ConcurrentHashMap<>();
    /** Known groups by lower-case name; "default" always exists, without weight until one is set. */
    private static final Map<String, OptionalInt> GROUPS = new ConcurrentHashMap<>(Map.of(DEFAULT_GROUP, OptionalInt.empty()));

    private static final UserManager USERS = proxy(UserManager.class, (method, args) -> switch (method) {
        // Every user is known, online or not.
        case "getUser" -> args[0] instanceof UUID uuid ? user(uuid) : unsupported(UserManager.class, method + "(String)");
        case "loadUser" -> CompletableFuture.completedFuture(user((UUID) args[0]));
        default -> unsupported(UserManager.class, method);
    });
    private static final GroupManager GROUP_MANAGER = proxy(GroupManager.class, (method, args) -> switch (method) {
        case "getGroup" -> group((String) args[0]);
        default -> unsupported(GroupManager.class, method);
    });
    private static final LuckPerms API = proxy(LuckPerms.class, (method, args) -> switch (method) {
        case "getUserManager" -> USERS;
        case "getGroupManager" -> GROUP_MANAGER;
        default -> unsupported(LuckPerms.class, method);
    });

    private StandInLuckPerms() {
    }

    /** Starts a run with no groups set and makes LuckPermsProvider.get() answer this stand-in. */
    public static void install() {
        reset();
        callProvider("register", new Class<?>[]{LuckPerms.class}, API);
    }

    public static void uninstall() {
        callProvider("unregister", new Class<?>[0]);
        reset();
    }

    /** Makes group, with that weight, the user's primary group. */
    public static void setPrimaryGroup(UUID uuid, String group, int weight) {
        String name = group.toLowerCase(Locale.ROOT);
        GROUPS.put(name, OptionalInt.of(weight));
        PRIMARY_GROUPS.put(uuid, name);
    }

    private static void reset() {
        PRIMARY_GROUPS.clear();
        GROUPS.clear();
        GROUPS.put(DEFAULT_GROUP, OptionalInt.empty());
    }

    private static User user(UUID uuid) {
        return proxy(User.class, (method, args) -> switch (method) {
            case "getPrimaryGroup" -> PRIMARY_GROUPS.getOrDefault(uuid, DEFAULT_GROUP);
            default -> unsupported(User.class, method);
        });
    }

    /** Null for a group nobody made. */
    private static Group group(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (!GROUPS.containsKey(key)) return null;
        return proxy(Group.class, (method, args) -> switch (method) {
            case "getName" -> key;
            case "getWeight" -> GROUPS.getOrDefault(key, OptionalInt.empty());
            default -> unsupported(Group.class, method);
        });
    }

    private interface Answer {
        Object answer(String method, Object[] args);
    }

    private static <T> T proxy(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> switch (method.getName()) {
            case "equals" -> self == args[0];
            case "hashCode" -> System.identityHashCode(self);
            case "toString" -> "StandIn" + type.getSimpleName();
            default -> answer.answer(method.getName(), args);
        }));
    }

    private static Object unsupported(Class<?> type, String method) {
        throw new UnsupportedOperationException("LuckPerms stand-in: " + type.getSimpleName() + "." + method);
    }

    private static void callProvider(String name, Class<?>[] types, Object... args) {
        try {
            Method method = LuckPermsProvider.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot " + name + " the LuckPerms stand-in", e);
        }
    }
}
