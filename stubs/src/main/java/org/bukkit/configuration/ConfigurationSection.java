/* Stand-in for Bukkit's ConfigurationSection: a tree of values addressed by dotted paths ("a.b.c"),
   with typed getters, as the plug-in reads and writes its YAML files. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class here, where Bukkit declares an interface that MemorySection implements; the path
 * separator is always a dot, while Bukkit lets the options change it.
 */
public class ConfigurationSection {

    protected final Map<String, Object> values = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;
    /** Answers paths missing here; only read on the root. */
    protected ConfigurationSection defaults;

    protected ConfigurationSection() {
        this.root = this;
        this.path = "";
    }

    private ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection section) {
                for (String key : section.getKeys(true)) keys.add(entry.getKey() + "." + key);
            }
        }
        return keys;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public Object get(String path) {
        return get(path, null);
    }

    /** The value here, else the root's defaults at the same full path, else def. */
    public Object get(String path, Object def) {
        // An empty path looks up the key "" here, whereas Bukkit returns the section itself. An
        // explicit def still falls back to the root's defaults first, and so do the typed getters
        // given a def; Bukkit returns that def without consulting the defaults.
        ConfigurationSection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1 && section != null; i++) {
            section = section.values.get(parts[i]) instanceof ConfigurationSection child ? child : null;
        }
        Object value = section != null ? section.values.get(parts[parts.length - 1]) : null;
        if (value == null && root.defaults != null) {
            value = root.defaults.get(this.path.isEmpty() ? path : this.path + "." + path);
        }
        return value != null ? value : def;
    }

    /** Creates the sections on the way; a null value removes the path. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path);
            else values.put(path, value);
            return;
        }
        String key = path.substring(0, dot);
        Object child = values.get(key);
        if (!(child instanceof ConfigurationSection)) {
            if (value == null) return;
            child = createSection(key);
        }
        ((ConfigurationSection) child).set(path.substring(dot + 1), value);
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        ConfigurationSection parent = dot < 0 ? this : getOrCreateSection(path.substring(0, dot));
        String key = path.substring(dot + 1);
        ConfigurationSection section = new ConfigurationSection(root, parent.path.isEmpty() ? key : parent.path + "." + key);
        parent.values.put(key, section);
        return section;
    }

    private ConfigurationSection getOrCreateSection(String path) {
        ConfigurationSection section = getConfigurationSection(path);
        return section != null ? section : createSection(path);
    }

    /** Fills this section from a parsed YAML map: nested maps become sections, keys become strings (a dotted key nests). */
    protected void fill(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> nested) createSection(key).fill(nested);
            else set(key, entry.getValue());
        }
    }

    /** This section as plain nested maps, for dumping. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection s ? s.toMap() : value));
        return map;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults hold a section at the path, this returns the defaults' own
        // section object, so writes to it change the defaults; Bukkit instead creates an empty
        // section at the path in this configuration.
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : String.valueOf(value);
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path) {
        return getLong(path, 0L);
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    /** Each non-null scalar of the list as text; empty when the path holds no list. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> raw) {
            for (Object item : raw) {
                if (item != null && !(item instanceof Map) && !(item instanceof List)) list.add(String.valueOf(item));
            }
        }
        return list;
    }

    /** The maps of the list; empty when the path holds no list. */
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> list = new ArrayList<>();
        if (get(path) instanceof List<?> raw) {
            for (Object item : raw) {
                if (item instanceof Map<?, ?> map) list.add(map);
            }
        }
        return list;
    }
}
