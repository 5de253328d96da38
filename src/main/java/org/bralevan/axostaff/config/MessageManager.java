/*
 * Resolves chat messages from a per-language YAML file in the data folder's lang directory, with a
 * fallback language's keys behind it, and turns them into Adventure components for players and the
 * console. reload() first copies the bundled language files out if they are absent. It then reads
 * general.language from the main config, normalizes it, loads that file with defaults attached and
 * caches the two prefixes. Every lookup goes through getRaw, which applies the per-path text edits
 * before TextUtil substitutes placeholders, and "prefix" is always supplied as one of them.
 */
package org.bralevan.axostaff.config;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bralevan.axostaff.util.TextUtil;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class MessageManager {

    /**
     * Used when no language is configured, when the requested file cannot be found, and as the
     * source of default keys.
     */
    private static final String DEFAULT_FALLBACK_LANG = "es_ES";
    private static final List<String> BUNDLED_LANGUAGES = List.of("es_ES", "en_US");

    private final Plugin plugin;
    private final ConfigManager configManager;

    /**
     * Null only until the first reload(); while it is null, getRaw returns its default.
     */
    private FileConfiguration activeConfig;
    private String currentLanguage = DEFAULT_FALLBACK_LANG;
    private String prefix = "";
    private String silentPrefix = "";

    public MessageManager(Plugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        reload();
    }

    public void reload() {
        saveDefaultBundledLanguages();

        String configuredLang = configManager != null
                ? configManager.getMainConfig().getString("general.language", DEFAULT_FALLBACK_LANG)
                : DEFAULT_FALLBACK_LANG;

        this.currentLanguage = normalizeLanguage(configuredLang);
        loadLanguage(currentLanguage);

        // Cache prefixes
        this.prefix = getRaw("prefix", "<gradient:#00C6FF:#0072FF><bold>AxoStaff</bold></gradient> <dark_gray>»</dark_gray> ");
        this.silentPrefix = getRaw("silent-prefix", "<dark_gray>[<red>SILENT</red>]</dark_gray> ");
    }

    private void saveDefaultBundledLanguages() {
        File langDir = new File(plugin.getDataFolder(), "lang");
        if (!langDir.exists()) {
            langDir.mkdirs();
        }

        for (String lang : BUNDLED_LANGUAGES) {
            File file = new File(langDir, lang + ".yml");
            if (!file.exists()) {
                try {
                    // Passing false keeps any copy already on disk. A language that is not
                    // packaged in the jar raises IllegalArgumentException, which is ignored so the
                    // rest still get copied.
                    plugin.saveResource("lang/" + lang + ".yml", false);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    private void loadLanguage(String lang) {
        File langDir = new File(plugin.getDataFolder(), "lang");
        File langFile = new File(langDir, lang + ".yml");

        if (!langFile.exists()) {
            // Attempt to recover from jar if missing
            try {
                plugin.saveResource("lang/" + lang + ".yml", false);
            } catch (Exception ignored) {
            }
        }

        // If recovery from the jar also failed, the fallback file is used instead. Only the local
        // lang changes, so currentLanguage still reports the requested name.
        if (!langFile.exists()) {
            plugin.getLogger().warning("[AxoStaff] Language file 'lang/" + lang + ".yml' not found. Falling back to '" + DEFAULT_FALLBACK_LANG + "'.");
            lang = DEFAULT_FALLBACK_LANG;
            langFile = new File(langDir, lang + ".yml");
        }

        this.activeConfig = YamlConfiguration.loadConfiguration(langFile);

        // Apply default configuration as fallback for missing keys
        File fallbackFile = new File(langDir, DEFAULT_FALLBACK_LANG + ".yml");
        // Defaults fill in keys missing from the active file. Another language takes them from the
        // fallback file on disk. The fallback language itself, or any language when that file is
        // absent, takes them from the copy packaged in the jar.
        if (fallbackFile.exists() && !lang.equals(DEFAULT_FALLBACK_LANG)) {
            FileConfiguration fallbackConfig = YamlConfiguration.loadConfiguration(fallbackFile);
            activeConfig.setDefaults(fallbackConfig);
        } else {
            InputStream stream = plugin.getResource("lang/" + DEFAULT_FALLBACK_LANG + ".yml");
            if (stream != null) {
                YamlConfiguration jarDefaults = YamlConfiguration.loadConfiguration(
                        new InputStreamReader(stream, StandardCharsets.UTF_8)
                );
                activeConfig.setDefaults(jarDefaults);
            }
        }

        plugin.getLogger().info("[AxoStaff] Loaded language: " + lang + " (lang/" + lang + ".yml)");
    }

    private String normalizeLanguage(String lang) {
        if (lang == null || lang.isBlank()) {
            return DEFAULT_FALLBACK_LANG;
        }

        // Example: " EN-us.yml " trims to "EN-us.yml", loses ".yml", lowercases to "en-us" and
        // maps to "en_US". Unmatched values such as "fr_FR" come back trimmed with their case
        // kept, so they must match the file name exactly.
        String trimmed = lang.trim();
        if (trimmed.endsWith(".yml")) {
            trimmed = trimmed.substring(0, trimmed.length() - 4);
        }

        return switch (trimmed.toLowerCase(Locale.ROOT)) {
            case "es", "es-es", "spanish", "esp" -> "es_ES";
            case "en", "en-us", "english", "ing" -> "en_US";
            default -> trimmed;
        };
    }

    public String getRaw(String path) {
        // Using the path as the default means a missing key shows up as its own path text instead
        // of null.
        return getRaw(path, path);
    }

    public String getRaw(String path, String def) {
        String raw = activeConfig != null ? activeConfig.getString(path, def) : def;

        // Removes the bracketed rank segment from the staff chat format, whichever file supplied
        // it.
        if ("staff-chat.format".equals(path)) {
            raw = raw.replace("<gray>[<gold>{rank}</gold>]</gray> ", "");
        }

        if (path.startsWith("punishment.")) {
            raw = removePunishmentIdLines(raw);
        }

        return raw;
    }

    private String removePunishmentIdLines(String raw) {
        if (raw == null) {
            return "";
        }

        // \R matches any line break, and the -1 limit keeps trailing empty lines; the join below
        // writes every break back as \n.
        String[] lines = raw.split("\\R", -1);
        List<String> filtered = new ArrayList<>();

        for (String line : lines) {
            // A line containing {id} is always dropped; the checks below only decide whether the
            // label line above it goes too.
            if (!line.contains("{id}")) {
                filtered.add(line);
                continue;
            }

            if (!filtered.isEmpty()) {
                int previousIndex = filtered.size() - 1;
                String previous = filtered.get(previousIndex).toLowerCase(Locale.ROOT);

                // Example: "Banned", "", "Punishment ID:", "{id}", "Reason: x" loses the {id}
                // line, the label line and the blank line before it, giving "Banned\nReason: x".
                if (previous.contains("id de sanción") || previous.contains("id de sancion") || previous.contains("punishment id")) {
                    filtered.remove(previousIndex);

                    if (!filtered.isEmpty() && filtered.get(filtered.size() - 1).isBlank()) {
                        filtered.remove(filtered.size() - 1);
                    }
                }
            }
        }

        return String.join("\n", filtered);
    }

    public String getRaw(String path, Map<String, String> placeholders) {
        String raw = getRaw(path);
        Map<String, String> allPlaceholders = new HashMap<>();
        // "prefix" is put in first so that a caller's placeholders can override it.
        allPlaceholders.put("prefix", prefix);
        if (placeholders != null) {
            allPlaceholders.putAll(placeholders);
        }
        return TextUtil.replace(raw, allPlaceholders);
    }

    public Component getComponent(String path) {
        return getComponent(path, null);
    }

    public Component getComponent(String path, Map<String, String> placeholders) {
        String raw = getRaw(path);
        Map<String, String> allPlaceholders = new HashMap<>();
        allPlaceholders.put("prefix", prefix);
        if (placeholders != null) {
            allPlaceholders.putAll(placeholders);
        }
        return TextUtil.parse(raw, allPlaceholders);
    }

    public void send(CommandSender sender, String path) {
        send(sender, path, null);
    }

    public void send(CommandSender sender, String path, Map<String, String> placeholders) {
        if (sender == null) return;
        Component component = getComponent(path, placeholders);
        // A result equal to Component.empty() is not sent at all.
        if (!component.equals(Component.empty())) {
            sender.sendMessage(component);
        }
    }

    public void broadcast(String path, Map<String, String> placeholders, boolean silent) {
        Map<String, String> allPlaceholders = new HashMap<>();
        allPlaceholders.put("prefix", prefix);
        if (placeholders != null) {
            allPlaceholders.putAll(placeholders);
        }

        if (silent) {
            // This is set after the caller's map is merged, so in silent mode the prefix is always
            // the silent marker followed by the normal prefix, replacing any value the caller
            // gave.
            allPlaceholders.put("prefix", silentPrefix + prefix);
            Component message = TextUtil.parse(getRaw(path), allPlaceholders);
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Silent broadcasts reach only players with this permission, plus the console; the
                // other branch sends to every online player.
                if (player.hasPermission("axostaff.notifications.silent")) {
                    player.sendMessage(message);
                }
            }
            Bukkit.getConsoleSender().sendMessage(message);
        } else {
            Component message = TextUtil.parse(getRaw(path), allPlaceholders);
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.sendMessage(message);
            }
            Bukkit.getConsoleSender().sendMessage(message);
        }
    }

    public String getPrefix() {
        return prefix;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }
}
