/*
 * Loads config.yml and discord.yml, then builds the message and menu managers on top of them.
 * reload() refreshes all four in the same order and reports how long it took. The punishments,
 * reports, staff mode and database getters all return the one config.yml object, so their callers
 * read keys by full path in that file, such as "database.type".
 */
package org.bralevan.axostaff.config;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public class ConfigManager {

    private final Plugin plugin;
    private final ConfigFile mainConfig;
    private final ConfigFile discordConfig;

    private final MessageManager messageManager;
    private final MenuConfigManager menuConfigManager;

    public ConfigManager(Plugin plugin) {
        this.plugin = plugin;
        this.mainConfig = new ConfigFile(plugin, "config.yml");
        this.discordConfig = new ConfigFile(plugin, "discord.yml");

        // Load configs first
        mainConfig.load();
        discordConfig.load();

        // MessageManager reads general.language from the main config while it is being built, so
        // it must be created after mainConfig has loaded.
        this.messageManager = new MessageManager(plugin, this);
        this.menuConfigManager = new MenuConfigManager(plugin);
    }

    public long reload() {
        long start = System.currentTimeMillis();
        // The main config is reloaded before messageManager.reload(), so a changed language
        // setting takes effect in the same call.
        mainConfig.load();
        discordConfig.load();
        
        messageManager.reload();
        menuConfigManager.reload();
        
        // Wall-clock time in milliseconds across all four reloads.
        return System.currentTimeMillis() - start;
    }

    public FileConfiguration getMainConfig() {
        return mainConfig.getConfig();
    }

    public FileConfiguration getPunishmentsConfig() {
        return mainConfig.getConfig(); // Merged into config.yml
    }

    public FileConfiguration getReportsConfig() {
        return mainConfig.getConfig(); // Merged into config.yml
    }

    public FileConfiguration getStaffModeConfig() {
        return mainConfig.getConfig(); // Merged into config.yml
    }

    public FileConfiguration getDatabaseConfig() {
        return mainConfig.getConfig(); // Merged into config.yml
    }

    public FileConfiguration getDiscordConfig() {
        return discordConfig.getConfig();
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public MenuConfigManager getMenuConfigManager() {
        return menuConfigManager;
    }
}
