package org.bralevan.axostaff.config;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * One YAML file in the data folder, seeded from the bundled resource of the same path.
 */
public class ConfigFile {

    private final Plugin plugin;
    private final String path;
    private FileConfiguration config = new YamlConfiguration();

    public ConfigFile(Plugin plugin, String path) {
        this.plugin = plugin;
        this.path = path;
    }

    /**
     * A file the user already has is never overwritten. When neither the data folder nor the jar
     * holds the file, the config is left empty.
     */
    public void load() {
        File file = new File(plugin.getDataFolder(), path);
        if (!file.exists()) {
            try {
                plugin.saveResource(path, false);
            } catch (IllegalArgumentException ignored) {
            }
        }
        config = file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
    }

    public FileConfiguration getConfig() {
        return config;
    }
}
