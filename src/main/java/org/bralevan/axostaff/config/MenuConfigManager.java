/*
 * Keeps one loaded file per menu under the data folder's menus directory, keyed by its bare name,
 * and hands out each file's configuration by that name.
 */
package org.bralevan.axostaff.config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public class MenuConfigManager {

    private final Plugin plugin;
    private final Map<String, ConfigFile> menuFiles = new HashMap<>();

    public MenuConfigManager(Plugin plugin) {
        this.plugin = plugin;
        loadMenus();
    }

    public void loadMenus() {
        File menusDir = new File(plugin.getDataFolder(), "menus");
        if (!menusDir.exists()) {
            menusDir.mkdirs();
        }

        String[] defaultMenus = {
            "menus/main.yml",
            "menus/player.yml",
            "menus/punishments.yml",
            "menus/history.yml",
            "menus/alts.yml",
            "menus/reports.yml",
            "menus/confirmation.yml"
        };

        // Each path is loaded and keyed without its folder and extension, so "menus/alts.yml"
        // becomes "alts". If this runs again, put() replaces the entry with the same name.
        for (String menuPath : defaultMenus) {
            ConfigFile file = new ConfigFile(plugin, menuPath);
            file.load();
            String name = menuPath.replace("menus/", "").replace(".yml", "");
            menuFiles.put(name, file);
        }
    }

    /**
     * Reloads only the files already in the map, so no new menus are picked up here.
     */
    public void reload() {
        for (ConfigFile file : menuFiles.values()) {
            file.load();
        }
    }

    public FileConfiguration getMenuConfig(String name) {
        ConfigFile file = menuFiles.get(name);
        // An unknown name yields null rather than an empty configuration, so callers must check
        // for it.
        return file != null ? file.getConfig() : null;
    }
}
