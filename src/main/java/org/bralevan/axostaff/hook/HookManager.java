package org.bralevan.axostaff.hook;

import org.bralevan.axostaff.AxoStaff;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Owns the Discord, LuckPerms and PlaceholderAPI hooks. The services keep the hook objects they
 * were given, so a reload updates them in place.
 */
public class HookManager {

    private final AxoStaff plugin;
    private final DiscordHook discordHook = new DiscordHook();
    private final LuckPermsHook luckPermsHook = new LuckPermsHook();

    public HookManager(AxoStaff plugin) {
        this.plugin = plugin;
    }

    /**
     * The Discord settings are read from discord.yml, not from the main config passed in. The
     * LuckPerms hook checks the plugin on every call and needs no setup.
     */
    public void init(FileConfiguration mainConfig) {
        discordHook.reload(plugin.getConfigManager().getDiscordConfig());
        // The expansion class needs PlaceholderAPI's classes, so it is only built when the plugin
        // is there. Registered once; PlaceholderAPI keeps it across its own reloads (persist).
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PlaceholderAPIHook(plugin).init();
        }
    }

    /**
     * Runs after ConfigManager.reload, so discord.yml has been read again.
     */
    public void reload(FileConfiguration mainConfig) {
        discordHook.reload(plugin.getConfigManager().getDiscordConfig());
    }

    public DiscordHook getDiscordHook() {
        return discordHook;
    }

    public LuckPermsHook getLuckPermsHook() {
        return luckPermsHook;
    }
}
