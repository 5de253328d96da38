/*
 * Holds report settings read from the reports config, plus a per-player map of when each player
 * last reported. The constructor calls reload, so a new instance is usable at once. Cooldown
 * checks add the configured seconds to the stored instant and compare the result with now.
 */
package org.bralevan.axostaff.report;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bralevan.axostaff.config.ConfigManager;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Manages report settings and cooldowns in-memory.
 */
public class ReportManager {

    private final ConfigManager configManager;
    private final Map<UUID, Instant> cooldowns = new ConcurrentHashMap<>();

    private List<String> reasons = new ArrayList<>();
    private int cooldownSeconds;
    private int maxOpenReports;

    public ReportManager(ConfigManager configManager) {
        this.configManager = configManager;
        reload();
    }

    public void reload() {
        FileConfiguration config = configManager.getReportsConfig();
        // Each setting tries the nested "reports." key first, then the top-level key, then a
        // built-in default (60 seconds, 3 open reports).
        cooldownSeconds = config.getInt("reports.cooldown", config.getInt("cooldown", 60));
        maxOpenReports = config.getInt("reports.max-open-reports-per-player", config.getInt("max-open-reports-per-player", 3));

        List<String> loadedReasons = config.getStringList("reports.reasons");
        if (loadedReasons.isEmpty()) {
            loadedReasons = config.getStringList("reasons");
        }
        // If neither key yields any reasons, the shared default reasons list is used.
        this.reasons = loadedReasons.isEmpty()
                ? ReportReason.DEFAULT_REASONS
                : loadedReasons;
    }

    public boolean isOnCooldown(UUID uuid) {
        if (!cooldowns.containsKey(uuid)) return false;
        Instant cooldownEnd = cooldowns.get(uuid).plusSeconds(cooldownSeconds);
        // Expired entries are removed only here, so the map shrinks only when someone's cooldown
        // is checked.
        if (Instant.now().isAfter(cooldownEnd)) {
            cooldowns.remove(uuid);
            return false;
        }
        return true;
    }

    public long getRemainingCooldown(UUID uuid) {
        if (!cooldowns.containsKey(uuid)) return 0;
        Instant cooldownEnd = cooldowns.get(uuid).plusSeconds(cooldownSeconds);
        // Example: a report made at t with a 60-second cooldown, checked at t+45, gives 15; past
        // the end the negative value clamps to 0.
        long remaining = Duration.between(Instant.now(), cooldownEnd).getSeconds();
        return Math.max(0, remaining);
    }

    public void setCooldown(UUID uuid) {
        cooldowns.put(uuid, Instant.now());
    }

    public List<String> getReasons() { return reasons; }
    public int getMaxOpenReports() { return maxOpenReports; }
}
